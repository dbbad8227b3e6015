package com.sydaza.sydaza.gear.trophy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

/**
 * Behaviour for the trophy gear — the Cœur d'étoile's projectile
 * ward, La Matriarche's last-stand roar and the gauntlets' crit
 * shockwave. All are server-side gameplay on an equipped item; the
 * mantle's checks live in {@link MatriarchMantleItem#maybeRoar}.
 */
@EventBusSubscriber(modid = "sydaza")
public final class TrophyGearEvents {

	private TrophyGearEvents() {}

	/**
	 * A worn Star Heart catches an incoming projectile in its star
	 * fragment — the shot is swallowed before it can land. No
	 * fragment left simply lets the blow through.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		// Runs at HIGH priority so the shot is cancelled before normal-priority handlers act on
		// it.
		LivingEntity entity = event.getEntity();
		// Hits of zero damage or less are ignored so they never spend a fragment.
		if (entity.level().isClientSide || event.getAmount() <= 0f) {
			return;
		}
		// Only damage tagged as projectile is caught. Melee and other sources pass through.
		if (!event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
			return;
		}
		ItemStack heart = StarHeartItem.worn(entity);
		if (!heart.isEmpty() && StarHeartItem.absorb(entity, heart)) {
			// Cancelling drops the whole hit, whatever its amount.
			event.setCanceled(true);
		}
	}

	/** Real damage taken by a player wearing the mantle may wake its roar. */
	@SubscribeEvent
	public static void onDamaged(LivingDamageEvent.Post event) {
		// Post runs after damage is applied, so maybeRoar reads the already-reduced health. A hit
		// fully absorbed to zero does not count.
		if (!(event.getEntity() instanceof ServerPlayer player) || event.getNewDamage() <= 0f) {
			return;
		}
		// Only a mantle in the chest armour slot counts.
		ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
		if (chest.getItem() instanceof MatriarchMantleItem) {
			MatriarchMantleItem.maybeRoar(player, chest);
		}
	}

	/**
	 * Each critical strike at near-full attack strength with trophy
	 * gauntlets slotted raises the {@link TrophyGauntletsItem}'s
	 * shockwave round the living foe hit.
	 */
	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onCriticalHit(CriticalHitEvent event) {
		Player player = event.getEntity();
		// Reads isCriticalHit at LOW priority, after other handlers may have changed it.
		if (player.level().isClientSide || !event.isCriticalHit()) {
			return;
		}
		// Needs at least 90% attack strength, so spammed swings do not trigger the shockwave.
		// Non-living targets are skipped.
		if (!(event.getTarget() instanceof LivingEntity struck) || player.getAttackStrengthScale(0.5f) < 0.9f) {
			return;
		}
		TrophyGauntletsItem gauntlets = TrophyGauntletsItem.worn(player);
		if (gauntlets != null) {
			gauntlets.shockwave(player, struck);
		}
	}

	/**
	 * A living foe of {@code wearer}: a mob targeting the wearer or a
	 * hostile one. Players, armour stands, allies and the wearer's
	 * pets never count.
	 */
	static boolean isFoe(LivingEntity wearer, LivingEntity entity) {
		if (entity == wearer || !entity.isAlive() || entity instanceof Player || entity instanceof ArmorStand) {
			return false;
		}
		if (entity.isAlliedTo(wearer)) {
			return false;
		}
		// getOwnerUUID may be null; calling equals on the wearer's UUID then just returns false.
		if (entity instanceof OwnableEntity pet && wearer.getUUID().equals(pet.getOwnerUUID())) {
			return false;
		}
		// Anything hunting the wearer is a foe; otherwise only the naturally hostile.
		if (entity instanceof Mob mob && mob.getTarget() == wearer) {
			return true;
		}
		return entity instanceof Enemy;
	}
}
