/*
 * Wires the trophy gauntlet renderer into the client on the mod event bus. The model layer
 * definition is registered first, then during client setup both gauntlet items are bound to
 * TrophyGauntletsRenderer through the Curios renderer registry.
 */
package com.sydaza.sydaza.gear.trophy.client;

import com.sydaza.sydaza.gear.trophy.TrophyGear;

import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** Client-side plumbing for the trophy gauntlet curio renderer — registered on the mod event bus. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TrophyGearClient {
    private TrophyGearClient() {}

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers the mesh factory under the LAYER key so the renderer's model can be baked from
        // it.
        event.registerLayerDefinition(TrophyGauntletsRenderer.LAYER, TrophyGauntletsRenderer::createLayer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The constructor reference serves as a renderer factory for Curios, and both items share
        // the same renderer class.
        CuriosRendererRegistry.register(TrophyGear.COLOSSUS_GAUNTLETS.get(), TrophyGauntletsRenderer::new);
        CuriosRendererRegistry.register(TrophyGear.ANVIL_GAUNTLETS.get(), TrophyGauntletsRenderer::new);
    }
}
