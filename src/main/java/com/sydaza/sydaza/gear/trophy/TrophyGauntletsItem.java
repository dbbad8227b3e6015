package com.sydaza.sydaza.gear.trophy;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.decor.DecorParticles;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * <b>Gantelets trophées</b> — <b>Gantelets du colosse</b> (Mycilian)
 * and <b>Gantelets de l'enclume</b> (Igneen), distinct per
 * {@link #faction}. A curio where <b>each landed critical raises a
 * shockwave</b> round the struck foe — {@value #SHOCK_RADIUS} blocks,
 * {@value #SHOCK_SHARE}× attack damage as a second blow plus a little
 * knock-up. Mycilian gauntlets burst in spore-glow and <b>poison</b>;
 * Igneen ones ring with embers and set foes on <b>fire</b>.
 */
public class TrophyGauntletsItem extends Item implements ICurioItem {

	/** The shockwave's damage as a share of the wearer's attack damage. */
	public static final float SHOCK_SHARE = 0.5f;
	/** Shockwave radius, blocks. */
	public static final double SHOCK_RADIUS = 3.5;
	/** Ticks of {@link MobEffects#POISON} a Mycilian shockwave lays. */
	public static final int TOUCH_TICKS = 60;

	/**
	 * Fixed per item. Each registered gauntlet carries one faction, and that faction picks its
	 * effects, particles and sound.
	 */
	private final Faction faction;

	public TrophyGauntletsItem(Faction faction) {
		super(new Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant());
		this.faction = faction;
	}

	public Faction faction() {
		return faction;
	}

	/** Rings this gauntlet's shockwave round a freshly-struck {@code struck}. */
	void shockwave(Player player, LivingEntity struck) {
		// The cast needs a server level. The only caller returns early on the client.
		ServerLevel level = (ServerLevel) player.level();
		// Based on the attack-damage attribute, not the blow actually dealt, so crit and enchant
		// bonuses are left out. 10 attack damage gives a 5-damage shockwave.
		float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * SHOCK_SHARE;
		double r2 = SHOCK_RADIUS * SHOCK_RADIUS;
		// The struck foe is skipped because it already took the hit. Comparing against 12.25
		// (3.5²) trims the cube to a sphere.
		for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
				struck.getBoundingBox().inflate(SHOCK_RADIUS),
				e -> e != struck && TrophyGearEvents.isFoe(player, e)
						&& e.distanceToSqr(struck) <= r2)) {
			// Knock-up and the poison or fire apply only when the hurt actually lands, so foes
			// that resist or are invulnerable get nothing.
			if (foe.hurt(player.damageSources().playerAttack(player), damage)) {
				foe.push(0, 0.3, 0);
				foe.hurtMarked = true;
				// Any faction other than MYCILIAN gets the fire branch.
				if (faction == Faction.MYCILIAN) {
					foe.addEffect(new MobEffectInstance(MobEffects.POISON, TOUCH_TICKS, 0), player);
				} else {
					// Three seconds of fire.
					foe.igniteForSeconds(3f);
				}
			}
		}
		double y = struck.getY() + 0.15;
		// 32 particles, 11.25° apart. Count 0 sends each one outward at speed 0.35.
		for (int i = 0; i < 32; i++) {
			float angle = i * Mth.TWO_PI / 32f;
			double cos = Mth.cos(angle);
			double sin = Mth.sin(angle);
			SimpleParticleType ring = faction == Faction.MYCILIAN
					? DecorParticles.SPORE_GLOW.get()
					: DecorParticles.EMBER_SPARK.get();
			level.sendParticles(ring, struck.getX() + cos * 0.6, y, struck.getZ() + sin * 0.6,
					0, cos, 0.02, sin, 0.35);
		}
		// Spread is 1.4 blocks on x and z (SHOCK_RADIUS × 0.4).
		level.sendParticles(faction == Faction.MYCILIAN ? ParticleTypes.GLOW : ParticleTypes.FLAME,
				struck.getX(), y, struck.getZ(), 14, SHOCK_RADIUS * 0.4, 0.1, SHOCK_RADIUS * 0.4, 0.02);
		if (faction == Faction.MYCILIAN) {
			level.playSound(null, struck.getX(), struck.getY(), struck.getZ(),
					SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.9f, 0.7f);
		} else {
			level.playSound(null, struck.getX(), struck.getY(), struck.getZ(),
					SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7f, 0.8f);
		}
	}

	/** The first worn trophy gauntlets of either faction, or null when none is slotted. */
	@Nullable
	static TrophyGauntletsItem worn(LivingEntity entity) {
		// Stops at the first gauntlet found. With both factions slotted, only one of them fires.
		return CuriosApi.getCuriosInventory(entity)
				.flatMap(handler -> handler.findFirstCurio(stack -> stack.getItem() instanceof TrophyGauntletsItem))
				.map(SlotResult::stack)
				.map(stack -> (TrophyGauntletsItem) stack.getItem())
				.orElse(null);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.sydaza.gantelets_trophees")
				.withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.translatable(faction == Faction.MYCILIAN
				? "tooltip.sydaza.gantelets_du_colosse" : "tooltip.sydaza.gantelets_de_l_enclume")
				.withStyle(faction == Faction.MYCILIAN ? ChatFormatting.DARK_AQUA : ChatFormatting.RED));
		tooltip.add(Component.translatable("tooltip.sydaza.curio_slot.hands").withStyle(ChatFormatting.GRAY));
	}
}
