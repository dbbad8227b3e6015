/*
 * Registers two merchant entity types on the shared ModEntities deferred register and gives them
 * attributes on the mod event bus. Registration is queued when the static fields initialise, so
 * the class must be loaded first; init() exists only to force that load. onAttributes calls get()
 * on both holders, so it relies on the register having fired before the attribute creation event.
 */
package com.sydaza.sydaza.merchant;

import com.sydaza.sydaza.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Entités marchandes. */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class MerchantEntities {

    /**
     * The builder lambda runs only when the register fires, so no LampisteEntity is constructed
     * here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LampisteEntity>> LAMPISTE =
            ModEntities.ENTITY_TYPES.register("lampiste", () -> EntityType.Builder
                    .of(LampisteEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.95f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(10)
                    .build("lampiste"));

    /**
     * Same pattern as LAMPISTE, but with a larger hitbox and immunity to fire.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StellarTravelerEntity>> STELLAR_TRAVELER =
            ModEntities.ENTITY_TYPES.register("voyageur_stellaire", () -> EntityType.Builder
                    .of(StellarTravelerEntity::new, MobCategory.MISC)
                    .sized(0.7f, 2.1f)
                    .eyeHeight(1.8f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("voyageur_stellaire"));

    private MerchantEntities() {}

    /** Force le chargement de la classe, et donc l'enregistrement des deux types. */
    static void init() {
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Each type gets its own freshly built supplier from its entity class's createAttributes
        // builder.
        event.put(LAMPISTE.get(), LampisteEntity.createAttributes().build());
        event.put(STELLAR_TRAVELER.get(), StellarTravelerEntity.createAttributes().build());
    }
}
