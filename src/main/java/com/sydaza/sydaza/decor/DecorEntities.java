package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Entites du mobilier decoratif.
 */
public final class DecorEntities {
    /** Siege invisible servant de monture aux meubles sur lesquels on s'assoit. */
    public static final DeferredHolder<EntityType<?>, EntityType<DecorSeatEntity>> SEAT =
            ModEntities.ENTITY_TYPES.register("siege_de_mobilier", () -> EntityType.Builder
                    .<DecorSeatEntity>of(DecorSeatEntity::new, MobCategory.MISC)
                    .sized(0f, 0f)
                    .noSave().noSummon()
                    .clientTrackingRange(10).updateInterval(20)
                    .build("siege_de_mobilier"));

    /**
     * Wagonnet a filon : minecart-coffre qui ramasse les minerais pres de la voie
     * et fore ceux qu'il croise en roulant.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OreCartEntity>> ORE_CART =
            ModEntities.ENTITY_TYPES.register("wagonnet_de_minerai", () -> EntityType.Builder
                    .<OreCartEntity>of(OreCartEntity::new, MobCategory.MISC)
                    .sized(0.98f, 0.7f)
                    .passengerAttachments(0.1875f)
                    .clientTrackingRange(8)
                    .build("wagonnet_de_minerai"));

    /**
     * Holds only the static registrations above and is never instantiated.
     */
    private DecorEntities() {}

    /**
     * Empty on purpose: calling it loads the class, so the SEAT and ORE_CART registrations above
     * run.
     */
    public static void init() {}
}
