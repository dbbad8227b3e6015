/*
 * Client-only mod-bus hooks. They register FermentingBarrelScreen for the barrel menu type and
 * FishDisplayRenderer for the aquarium and fish pond block entity types, so both block types share
 * the same swimming-fish rendering.
 */
package com.sydaza.sydaza.food.client;

import com.sydaza.sydaza.food.FoodRegistries;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class FoodClientEvents {
    private FoodClientEvents() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(FoodRegistries.BARREL_MENU.get(),
                FermentingBarrelScreen::new);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(FoodRegistries.AQUARIUM.get(), FishDisplayRenderer::new);
        event.registerBlockEntityRenderer(FoodRegistries.FISH_POND.get(), FishDisplayRenderer::new);
    }
}
