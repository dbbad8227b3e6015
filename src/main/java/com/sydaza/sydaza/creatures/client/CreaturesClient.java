/*
 * Registers, on the client's mod event bus, the client-side pieces for the creatures. It sets up
 * one renderer per creature entity type, a sprite-set provider for the firefly spark particle, and
 * a reload listener that empties the glow-texture existence cache in OptionalGlowLayer. The bus
 * calls the three handlers separately. Each renderer factory passes CreatureRenderer a model name,
 * a float size and a per-entity predicate.
 */
package com.sydaza.sydaza.creatures.client;

import com.sydaza.sydaza.creatures.CreatureBlocks;
import com.sydaza.sydaza.creatures.CreatureEntities;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Client-side registration of creature renderers, particles, and client resources. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CreaturesClient {

    private CreaturesClient() {}

    /**
     * Each lambda is a factory that the event calls with a renderer context, so every entity type
     * gets its own CreatureRenderer instance.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CreatureEntities.SPORELIN.get(),
                ctx -> new CreatureRenderer<>(ctx, "sporelin", 0.3f, animal -> true));
        event.registerEntityRenderer(CreatureEntities.RAMPANT_FONGIQUE.get(),
                ctx -> new CreatureRenderer<>(ctx, "rampant_fongique", 0.6f, animal -> true));
        // The predicate is false while the snail's isHiding() is true and true otherwise.
        event.registerEntityRenderer(CreatureEntities.ESCARGOT_LUMINEUX.get(),
                ctx -> new CreatureRenderer<>(ctx, "escargot_lumineux", 0.3f, animal -> !animal.isHiding()));
        event.registerEntityRenderer(CreatureEntities.SALAMANDRE_DE_LAVE.get(),
                ctx -> new CreatureRenderer<>(ctx, "salamandre_de_lave", 0.45f, animal -> true));
        event.registerEntityRenderer(CreatureEntities.GOLEM_DE_SCORIES.get(),
                ctx -> new CreatureRenderer<>(ctx, "golem_de_scories", 0.9f, animal -> true));

        event.registerEntityRenderer(CreatureEntities.SCARABEE_DE_BRAISE.get(),
                ctx -> new CreatureRenderer<>(ctx, "scarabee_de_braise", 0.4f, animal -> true));
        event.registerEntityRenderer(CreatureEntities.TAUPE_GEANTE.get(),
                ctx -> new CreatureRenderer<>(ctx, "taupe_geante", 0.55f, animal -> true));
        // The predicate is tied to the resting state: false while isResting() returns true.
        event.registerEntityRenderer(CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(),
                ctx -> new CreatureRenderer<>(ctx, "chauve_souris_des_trefonds", 0.4f,
                        animal -> !animal.isResting()));
        // This creature is the only one here whose predicate is constant false, so it never holds
        // for any instance.
        event.registerEntityRenderer(CreatureEntities.ANGUILLE_AVEUGLE.get(),
                ctx -> new CreatureRenderer<>(ctx, "anguille_aveugle", 0.3f, animal -> false));
        // The predicate turns false while the mimic reports isDisguised().
        event.registerEntityRenderer(CreatureEntities.CHAMPIGNON_MIMIQUE.get(),
                ctx -> new CreatureRenderer<>(ctx, "champignon_mimique", 0.5f,
                        animal -> !animal.isDisguised()));
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // The event hands the loaded sprite set for FIREFLY_SPARK to the Provider constructor, and
        // the Provider then gives that set to every spark it creates.
        event.registerSpriteSet(CreatureBlocks.FIREFLY_SPARK.get(), FireflySparkParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The cast chooses the functional interface for the lambda. On each client resource
        // reload, cached texture-existence answers are dropped, so a glow texture that a resource
        // pack adds or removes is looked up again.
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                OptionalGlowLayer.clearCache());
    }
}
