package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Entity types used by the equipment. */
public final class GearEntities {
    /**
     * Hitbox of 0.3 blocks, tracked within 6 chunks and synced every tick; noSave keeps hooks out
     * of chunk saves, so none survive an unload or restart.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GrapplingHookEntity>> GRAPPLING_HOOK =
            ModEntities.ENTITY_TYPES.register("crochet_de_grappin", () -> EntityType.Builder.<GrapplingHookEntity>of(
                            GrapplingHookEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(6)
                    .updateInterval(1)
                    .noSave()
                    .build("crochet_de_grappin"));

    private GearEntities() {}

    // Loading the class is enough: the holder is registered through the deferred register.
    static void init() {}
}
