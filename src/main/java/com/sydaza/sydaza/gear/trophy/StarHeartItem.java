package com.sydaza.sydaza.gear.trophy;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The <b>Cœur d'étoile</b> curio.
 *
 * <p>While equipped it grants the wearer a steady +2 armour
 * toughness, and a <b>projectile striking its wearer is swallowed by
 * a stored fragment</b> (the hit is cancelled in a flare). Up to
 * <b>{@value #MAX_FRAGMENTS} fragments</b> can be stored; a spent one
 * re-condenses every {@value #REFORM_TICKS} ticks.
 */
public class StarHeartItem extends Item implements ICurioItem {

	/** Fragments the heart stores. */
	public static final int MAX_FRAGMENTS = 3;
	/** One fragment re-condenses every 15 seconds. */
	public static final int REFORM_TICKS = 300;
	/** Flat armour-toughness bonus while worn. */
	public static final double TOUGHNESS = 2.0;

	private static final int BAR_COLOR = 0xFFD97A;

	public StarHeartItem() {
		super(new Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
	}

	/** Stored fragments, clamped to {@code [0, MAX_FRAGMENTS]}. */
	public static int fragments(ItemStack stack) {
		// A missing component reads as full, so a new heart starts with 3 fragments. The clamp
		// pulls stray stored values into range, for example 5 becomes 3.
		return Mth.clamp(stack.getOrDefault(TrophyGear.STAR_FRAGMENTS.get(), MAX_FRAGMENTS),
				0, MAX_FRAGMENTS);
	}

	/** The worn heart, or {@link ItemStack#EMPTY} when not slotted. */
	static ItemStack worn(LivingEntity entity) {
		// Gives only the first matching curio. An entity without a Curios inventory gets EMPTY.
		return CuriosApi.getCuriosInventory(entity)
				.flatMap(handler -> handler.findFirstCurio(TrophyGear.STAR_HEART.get()))
				.map(SlotResult::stack)
				.orElse(ItemStack.EMPTY);
	}

	/**
	 * Swallows one projectile with a fragment. Returns {@code true}
	 * (and spends one) when a fragment was available to absorb it.
	 */
	static boolean absorb(LivingEntity wearer, ItemStack heart) {
		int left = fragments(heart);
		// With no fragment left the hit is not absorbed and goes through.
		if (left <= 0) {
			return false;
		}
		// The fragment is spent even when the flare below is skipped off a server level.
		heart.set(TrophyGear.STAR_FRAGMENTS.get(), left - 1);
		if (wearer.level() instanceof ServerLevel level) {
			double y = wearer.getY() + wearer.getBbHeight() * 0.6;
			level.sendParticles(ParticleTypes.END_ROD, wearer.getX(), y, wearer.getZ(),
					14, 0.35, 0.35, 0.35, 0.08);
			level.sendParticles(ParticleTypes.FIREWORK, wearer.getX(), y, wearer.getZ(),
					6, 0.2, 0.2, 0.2, 0.05);
			level.playSound(null, wearer.getX(), y, wearer.getZ(),
					SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0f, 1.5f);
		}
		return true;
	}

	@Override
	public void curioTick(SlotContext slotContext, ItemStack stack) {
		LivingEntity wearer = slotContext.entity();
		Level level = wearer.level();
		int left = fragments(stack);
		// The client only draws. Its fragment count comes from the network-synced component.
		if (level.isClientSide) {
			// One orbiting spark per stored fragment.
			for (int i = 0; i < left; i++) {
				// Sparks sit 120° apart, which suits MAX_FRAGMENTS of 3. The orbit turns 0.14 rad
				// per tick.
				float angle = wearer.tickCount * 0.14f + i * Mth.TWO_PI / 3f;
				// Each spark bobs ±0.18 blocks, with a phase offset per fragment.
				double y = wearer.getY() + wearer.getBbHeight() * 0.55
						+ Mth.sin(wearer.tickCount * 0.09f + i * 2f) * 0.18;
				level.addParticle(ParticleTypes.ELECTRIC_SPARK,
						wearer.getX() + Mth.cos(angle) * 0.85, y,
						wearer.getZ() + Mth.sin(angle) * 0.85, 0.0, 0.0, 0.0);
			}
			return;
		}
		// Regrowth follows the wearer's tickCount, not the time since a fragment was spent. The
		// next fragment therefore returns 1 to 300 ticks after use, at most one every 300 ticks.
		if (left < MAX_FRAGMENTS && wearer.tickCount % REFORM_TICKS == 0) {
			stack.set(TrophyGear.STAR_FRAGMENTS.get(), left + 1);
			level.playSound(null, wearer.getX(), wearer.getY() + 1.0, wearer.getZ(),
					SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
		}
	}

	@Override
	public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
			SlotContext slotContext, ResourceLocation id, ItemStack stack) {
		// A new map on every call. The modifier id is the one Curios passes in for this slot.
		Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
		modifiers.put(Attributes.ARMOR_TOUGHNESS,
				new AttributeModifier(id, TOUGHNESS, AttributeModifier.Operation.ADD_VALUE));
		return modifiers;
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		// The bar is hidden only at full charge.
		return fragments(stack) < MAX_FRAGMENTS;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		// 13 pixels is a full bar. 1 fragment gives round(4.33) = 4, 2 gives 9, 3 gives 13.
		return Math.round(13f * fragments(stack) / MAX_FRAGMENTS);
	}

	@Override
	public int getBarColor(ItemStack stack) {
		return BAR_COLOR;
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		// Always shows the enchantment glint.
		return true;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.sydaza.coeur_d_etoile").withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.translatable("tooltip.sydaza.coeur_d_etoile.fragments",
				fragments(stack), MAX_FRAGMENTS).withStyle(ChatFormatting.YELLOW));
		tooltip.add(Component.translatable("tooltip.sydaza.coeur_d_etoile.neutral").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.translatable("tooltip.sydaza.curio_slot.charm").withStyle(ChatFormatting.GRAY));
	}
}
