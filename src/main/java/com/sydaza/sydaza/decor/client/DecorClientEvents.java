/*
 * Registers the decor client visuals on the mod event bus: renderers for entities and block
 * entities, one particle provider per glow particle, standalone lamp body models and two wood
 * types. Some of these registrations feed each other. HangingLampRenderer fetches the body models
 * added in onRegisterModels, and GlowMoteParticle takes its style from the provider built in
 * onRegisterParticles.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.DecorBlockEntities;
import com.sydaza.sydaza.decor.DecorBlocks;
import com.sydaza.sydaza.decor.DecorEntities;
import com.sydaza.sydaza.decor.DecorParticles;
import com.sydaza.sydaza.decor.DecorWood;
import com.sydaza.sydaza.decor.HangingLampBlock;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Mod-bus client wiring: entity and block entity renderers, particle
 *  sprites, the additional hanging lamp body models and the wood types.
 *  Subscribers run on the client side only. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT,
        bus = EventBusSubscriber.Bus.MOD)
public final class DecorClientEvents {

    /**
     * Holder for static event handlers only; never instantiated.
     */
    private DecorClientEvents() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The seat entity gets NoopRenderer, so nothing is drawn for it.
        event.registerEntityRenderer(DecorEntities.SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(DecorEntities.ORE_CART.get(), OreCartRenderer::new);
        event.registerBlockEntityRenderer(DecorBlockEntities.SHELF.get(), ShelfRenderer::new);
        event.registerBlockEntityRenderer(DecorBlockEntities.DISPLAY_CASE.get(), DisplayCaseRenderer::new);
        event.registerBlockEntityRenderer(DecorBlockEntities.HERO_STATUE.get(), HeroStatueRenderer::new);
        event.registerBlockEntityRenderer(DecorBlockEntities.HANGING_LAMP.get(), HangingLampRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // All three particle types share GlowMoteParticle; the Style given to each provider picks
        // its colour, lifetime, size and per-tick behaviour.
        event.registerSpriteSet(DecorParticles.FIREFLY_GLOW.get(),
                sprites -> new GlowMoteParticle.Provider(sprites, GlowMoteParticle.Style.FIREFLY));
        event.registerSpriteSet(DecorParticles.SPORE_GLOW.get(),
                sprites -> new GlowMoteParticle.Provider(sprites, GlowMoteParticle.Style.SPORE));
        event.registerSpriteSet(DecorParticles.EMBER_SPARK.get(),
                sprites -> new GlowMoteParticle.Provider(sprites, GlowMoteParticle.Style.EMBER));
    }

    /** The lamp body models aren't part of any block state, so they are
     *  registered here for HangingLampRenderer to look up by location. */
    @SubscribeEvent
    public static void onRegisterModels(ModelEvent.RegisterAdditional event) {
        // The cast assumes both lamp blocks are HangingLampBlock instances; any other block here
        // throws ClassCastException during model registration. A lamp whose body model is not
        // registered here is not baked as a standalone model, so HangingLampRenderer's lookup by
        // that location will not find it.
        event.register(ModelResourceLocation.standalone(
                ((HangingLampBlock) DecorBlocks.SPORE_LAMP.get()).bodyModel()));
        event.register(ModelResourceLocation.standalone(
                ((HangingLampBlock) DecorBlocks.EMBER_LAMP.get()).bodyModel()));
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the wood-type registration to the main client thread after parallel
        // setup, so the Sheets calls do not run on a setup worker thread.
        event.enqueueWork(() -> {
            Sheets.addWoodType(DecorWood.MUSHROOM);
            Sheets.addWoodType(DecorWood.CHARRED);
        });
    }
}
