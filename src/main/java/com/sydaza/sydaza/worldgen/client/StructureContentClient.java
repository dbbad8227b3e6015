/*
 * Registers a client-only "angle" item property for the meteor compass so that its model turns
 * toward the position MeteorCompassItem.target reads from each stack.
 */
package com.sydaza.sydaza.worldgen.client;

import com.sydaza.sydaza.worldgen.MeteorCompassItem;
import com.sydaza.sydaza.worldgen.StructureContent;

import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Listens on the mod event bus and is loaded only on the client, where item model properties
 * exist.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class StructureContentClient {
    /**
     * Only the static handler is used, so instances are blocked.
     */
    private StructureContentClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup runs in parallel, so enqueueWork defers registration to the main thread;
        // the vanilla "angle" name lets compass-style model overrides pick the needle frame.
        event.enqueueWork(() -> ItemProperties.register(
                StructureContent.BOUSSOLE_METEORIQUE.get(),
                ResourceLocation.withDefaultNamespace("angle"),
                new CompassItemPropertyFunction((level, stack, entity) -> MeteorCompassItem.target(stack))
        ));
    }
}
