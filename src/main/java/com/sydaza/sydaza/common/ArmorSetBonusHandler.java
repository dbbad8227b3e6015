package com.sydaza.sydaza.common;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Set bonuses of the Mycilian armour, plus the shared grant/revoke helpers
 * used by the other set handlers.
 *
 * <p>Two pieces lend night vision, a full set adds haste.  Every 40 ticks the
 * effects are renewed while the bonus applies and removed once it no longer
 * does.  Effects are granted at amplifier 0, ambient and without particles;
 * a stronger or longer effect from another source is never overwritten or
 * removed.
 */
@EventBusSubscriber(modid = "sydaza")
public final class ArmorSetBonusHandler {
	
	private ArmorSetBonusHandler() {
	}
	
	private static final EquipmentSlot[] ARMOR_SLOTS = {
		EquipmentSlot.HEAD,
		EquipmentSlot.CHEST,
		EquipmentSlot.LEGS,
		EquipmentSlot.FEET
	};
	
	/** Duration of each night-vision grant; renewed every 40 ticks while
	 *  the bonus applies. */
	public static final int NIGHT_VISION_TICKS = 400;
	private static final int HASTE_TICKS = 100;
	
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		// Server side only, once every 40 ticks. Both grant durations (400 and 100) outlast that
		// interval, so a kept bonus never lapses between checks.
		if (player.level().isClientSide || player.tickCount % 40 != 0) {
			return;
		}
		
		// Pieces are counted once per check, and both effects are decided from that count.
		int pieces = pieces(player);
		if (pieces >= 2) {
			grant(player, MobEffects.NIGHT_VISION, NIGHT_VISION_TICKS, true);
		} else if (!wears(player, ModGear.EMBLEM_MYCILIAN.get())) {
			// Wearers of the Mycilian emblem keep their night vision.
			revoke(player, MobEffects.NIGHT_VISION, NIGHT_VISION_TICKS);
		}
		if (pieces >= 4) {
			grant(player, MobEffects.DIG_SPEED, HASTE_TICKS, true);
		} else {
			// Revoking only removes an effect shaped like our own grant, so haste from a beacon or
			// potion survives losing the set.
			revoke(player, MobEffects.DIG_SPEED, HASTE_TICKS);
		}
	}
	
	/** How many Mycilian armour pieces the entity wears. */
	public static int pieces(LivingEntity entity) {
		int count = 0;
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			if (entity.getItemBySlot(slot).getItem() instanceof MycilianArmorItem) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Grants {@code effect} for {@code ticks} without stomping anything:
	 * a stronger, infinite or longer effect of the same kind that this
	 * handler did not grant is left untouched.  A previous grant of our own
	 * is always renewed.
	 */
	public static void grant(LivingEntity entity, Holder<MobEffect> effect, int ticks, boolean showIcon) {
		MobEffectInstance active = entity.getEffect(effect);
		// Our grants are recognised only by their shape. A foreign effect with the same shape
		// (amplifier 0, ambient, no particles, at most `ticks` long) also counts as ours and gets
		// renewed or revoked.
		boolean ours = active != null && isFromGear(active, ticks);
		// A weaker foreign effect that ends sooner is replaced by our grant.
		if (active != null && !ours
				&& (active.getAmplifier() > 0 || active.isInfiniteDuration()
						|| active.getDuration() > ticks)) {
			return;
		}
		// Ambient and without particles, which is how our own grants are recognised later.
		entity.addEffect(new MobEffectInstance(effect, ticks, 0, true, false, showIcon));
	}
	
	/** Strips an effect only while it is one this handler grants. */
	public static void revoke(LivingEntity entity, Holder<MobEffect> effect, int ticks) {
		MobEffectInstance active = entity.getEffect(effect);
		if (active != null && isFromGear(active, ticks)) {
			entity.removeEffect(effect);
		}
	}
	
	/**
	 * Whether the effect looks like a grant of this handler: ambient, without
	 * particles, amplifier 0, finite and no longer than the grant window.
	 */
	private static boolean isFromGear(MobEffectInstance instance, int ticks) {
		// Our grant starts at exactly `ticks` and only counts down, so it always passes the
		// duration test.
		return instance.isAmbient() && !instance.isVisible()
				&& instance.getAmplifier() == 0
				&& !instance.isInfiniteDuration() && instance.getDuration() <= ticks;
	}
	
	/**
	 * True when the entity has {@code wanted} equipped in a Curios slot.
	 */
	public static boolean wears(LivingEntity entity, Item wanted) {
		// An entity without a Curios inventory counts as not wearing it.
		return CuriosApi.getCuriosInventory(entity).map(inv -> inv.isEquipped(wanted)).orElse(false);
	}
}
