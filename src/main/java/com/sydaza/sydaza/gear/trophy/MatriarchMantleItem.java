package com.sydaza.sydaza.gear.trophy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * <b>Manteau de la Matriarche</b> — trophy chestplate that
 * <b>roars back</b>: struck below 40% health, it fires at most once
 * every 90 seconds with a shockwave that hurls back and briefly
 * <b>weakens</b> every foe within 6 blocks.
 */
public class MatriarchMantleItem extends ArmorItem {

	/** Health fraction below which the mantle's roar wakes. */
	public static final float ROAR_HEALTH = 0.4f;
	/** Roar shockwave radius. */
	public static final double ROAR_RADIUS = 6.0;
	/** Roar recharge — 90 seconds. */
	public static final int ROAR_COOLDOWN = 1800;
	/** Duration in ticks of the <b>Faiblesse</b> (Weakness) the roar deals. */
	public static final int WEAKNESS_TICKS = 120;
	private static final double ROAR_PUSH = 1.4;

	public MatriarchMantleItem(Holder<ArmorMaterial> material, Properties properties) {
		super(material, ArmorItem.Type.CHESTPLATE, properties);
	}

	/** Fires the mantle's roar for {@code player} when wounded. */
	static void maybeRoar(ServerPlayer player, ItemStack chest) {
		// Wakes only while alive, at or below 40% of max health and off cooldown. With 20 max
		// health the limit is 8.0: 8.0 roars, 8.5 does not.
		if (!player.isAlive()
				|| player.getHealth() > player.getMaxHealth() * ROAR_HEALTH
				|| player.getCooldowns().isOnCooldown(chest.getItem())) {
			return;
		}
		// Cooldown is keyed by the item, so every mantle stack the player holds shares it. It is
		// set before the effects, so later damage in the same tick cannot roar again. 1800 ticks
		// is 90 s at 20 ticks per second.
		player.getCooldowns().addCooldown(chest.getItem(), ROAR_COOLDOWN);
		ServerLevel level = player.serverLevel();
		// The inflated box is a cube; comparing squared distance to 36 trims it to a 6-block
		// sphere.
		double r2 = ROAR_RADIUS * ROAR_RADIUS;
		for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(ROAR_RADIUS),
				e -> TrophyGearEvents.isFoe(player, e) && e.distanceToSqr(player) <= r2)) {
			// knockback pushes away from the given direction, so passing foe-to-player hurls each
			// foe outward.
			foe.knockback(ROAR_PUSH, player.getX() - foe.getX(), player.getZ() - foe.getZ());
			// Marks the new velocity for sending to clients so the shove shows at once.
			foe.hurtMarked = true;
			foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, 0), player);
		}
		// A stylised bestial roar — two growls, then a cloud ring and crits.
		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.POLAR_BEAR_WARNING, SoundSource.PLAYERS, 1.6f, 0.6f);
		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.7f, 1.3f);
		// 28 puffs, about 12.9° apart. Count 0 makes sendParticles use (cos, 0.05, sin) as a
		// velocity scaled by 0.45, so the ring flies outward.
		for (int i = 0; i < 28; i++) {
			float angle = i * Mth.TWO_PI / 28f;
			double cos = Mth.cos(angle);
			double sin = Mth.sin(angle);
			level.sendParticles(ParticleTypes.CLOUD,
					player.getX() + cos * 0.8, player.getY() + 0.4, player.getZ() + sin * 0.8,
					0, cos, 0.05, sin, 0.45);
		}
		level.sendParticles(ParticleTypes.CRIT,
				player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.6, 0.5, 0.6, 0.3);
		// true puts the message on the action bar, not in chat.
		player.displayClientMessage(Component
				.translatable("message.sydaza.matriarch_roar").withStyle(ChatFormatting.GOLD), true);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		tooltip.add(Component.translatable("tooltip.sydaza.manteau_de_la_matriarche")
				.withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.translatable("tooltip.sydaza.manteau_de_la_matriarche.fur")
				.withStyle(ChatFormatting.GRAY));
	}
}
