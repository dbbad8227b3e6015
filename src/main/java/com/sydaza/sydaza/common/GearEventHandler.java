package com.sydaza.sydaza.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Game events for the gear.
 *
 * <p>An arrow tagged as a spore arrow bursts into a spore cloud on impact.
 * A lit headlamp's light block is removed once its wearer no longer has it
 * equipped, logs out, or the server stops.</p>
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class GearEventHandler {
	
	private GearEventHandler() {
	}
	
	/** A spore arrow bursts into a shrinking cloud of slowness and poison. */
	@SubscribeEvent
	public static void onImpact(ProjectileImpactEvent event) {
		if (!(event.getProjectile() instanceof AbstractArrow arrow)
				|| !arrow.getTags().contains("sydaza_spore_arrow")
				|| !(arrow.level() instanceof ServerLevel level)) {
			return;
		}
		// The tag is dropped first, so a later impact of the same arrow spawns no second cloud.
		arrow.removeTag("sydaza_spore_arrow");
		
		Vec3 at = event.getRayTraceResult().getLocation();
		AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z);
		if (arrow.getOwner() instanceof LivingEntity owner) {
			cloud.setOwner(owner);
		}
		// The radius shrinks by 0.025 a tick, so 2.5 reaches 0 after the 100-tick duration.
		cloud.setRadius(2.5F);
		cloud.setDuration(100);
		cloud.setRadiusPerTick(-0.025F);
		cloud.setParticle(ParticleTypes.SPORE_BLOSSOM_AIR);
		cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
		cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
		level.addFreshEntity(cloud);
	}
	
	/** Once a second, removes a lit headlamp's light if the player no longer
	 *  has the headlamp equipped. */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
			return;
		}
		// Only players with a recorded light pay for the Curios lookup.
		if (!HeadlampItem.isLit(player.getUUID())) {
			return;
		}
		boolean wearing = CuriosApi.getCuriosInventory(player)
				.map(inv -> inv.isEquipped(ModGear.HEADLAMP.get())).orElse(false);
		if (!wearing) {
			// This covers any light left behind when the headlamp stops being equipped without an
			// unequip call, at most about a second late.
			HeadlampItem.clear(player);
		}
	}
	
	/** A player logging out takes their headlamp light with them. */
	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			HeadlampItem.clear(player);
		}
	}
	
	/** Leave the world with every headlamp's light block removed. */
	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		// This removes every recorded light, including those of players still online.
		HeadlampItem.clearAll(event.getServer());
	}
}
