package com.sydaza.sydaza.food;

import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.world.biome.ModBiomes;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * The ember delta's scorching air: unprotected entities breathing it get
 * searing suffocation. Fire immunity, the inner burn, the heat ward, a heat
 * mask or a native body protect against it.
 */
public final class HeatHaze {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private HeatHaze() {}

    /** The biome whose air burns. */
    public static final ResourceKey<Biome> EMBER_DELTA = ModBiomes.DELTA_DE_BRAISE;

    /** Duration of each suffocation application: five seconds. */
    public static final int SUFFOCATION_TICKS = 100;

    /** Whether the entity's eyes are in the ember delta. */
    public static boolean isInHeat(Entity entity) {
        // The biome is sampled at the eyes, not the feet. An entity whose head is outside the
        // delta isn't in the heat. BlockPos.containing floors the coordinates.
        return entity.level().getBiome(BlockPos.containing(entity.getEyePosition())).is(EMBER_DELTA);
    }

    /** A heat mask worn on the head or in a Curios slot. */
    public static boolean hasMask(LivingEntity entity) {
        // The helmet slot is checked first, which skips the Curios lookup when a mask is worn
        // there.
        if (entity.getItemBySlot(EquipmentSlot.HEAD).is(FoodTags.HEAT_MASKS)) {
            return true;
        }
        // getCuriosInventory gives an empty Optional when the entity has no Curios inventory, and
        // that counts as no mask.
        return CuriosApi.getCuriosInventory(entity)
            .map(handler -> handler.isEquipped(stack -> stack.is(FoodTags.HEAT_MASKS)))
            .orElse(false);
    }

    /** Natives of the heat: Igneens, forge lords, fire-immune entities and the HEAT_IMMUNE tag. */
    public static boolean isAtHome(LivingEntity entity) {
        return entity instanceof IgneenEntity
            || entity instanceof ForgeLordEntity
            || entity.fireImmune()
            || entity.getType().is(FoodTags.HEAT_IMMUNE);
    }

    /** The inner burn, the heat ward, a mask, or a native body. */
    public static boolean isProtected(LivingEntity entity) {
        // The two effect checks are cheapest, so they run first. hasMask may go through Curios.
        return entity.hasEffect(ModEffects.INNER_BURN)
            || entity.hasEffect(ModEffects.HEAT_WARD)
            || hasMask(entity)
            || isAtHome(entity);
    }

    /** Applies searing suffocation to an unprotected, non-spectator entity, server side only. */
    public static void breathe(LivingEntity entity) {
        // Only the server applies the effect. Spectators and protected entities never get it.
        if (entity.level().isClientSide || isProtected(entity) || entity.isSpectator()) {
            return;
        }
        // Amplifier 0, ambient and visible. Each call refreshes the 100-tick timer, so the effect
        // ends about five seconds after the last call.
        entity.addEffect(new MobEffectInstance(ModEffects.SEARING_SUFFOCATION, SUFFOCATION_TICKS, 0, true, true));
    }
}
