/*
 * Registers this mod's client-side rendering hooks for the gear items on the mod event bus, each
 * handler reacting to one client loading event. The grappling hook gets its entity renderer and
 * baked standalone model, the cape and goggles renderers get their model layers and their Curios
 * renderers, and the drill gets an item decoration. Both shields share one custom item renderer
 * and get a "blocking" item property. That property registration is queued onto the main thread
 * during client setup.
 */
package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.gear.GearEntities;
import com.sydaza.sydaza.gear.GearItems;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Client-only setup for the gear category: entity renderers, model layers, the shields'
 * custom renderer and blocking pose, the drill's item decoration and the Curios renderers.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class GearClientSetup {

    /**
     * Shared by both shields; stays null until the first getCustomRenderer call creates it, and is
     * then reused for every later call.
     */
    private static PeopleShieldRenderer shieldRenderer;

    private GearClientSetup() {}

    /**
     * Builds the grappling hook entity's renderer through the GrapplingHookRenderer constructor.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GearEntities.GRAPPLING_HOOK.get(), GrapplingHookRenderer::new);
    }

    /** Registers the model layers used by the cape and goggles renderers. */
    @SubscribeEvent
    public static void onRegisterLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CapeRenderer.LAYER, CapeRenderer::createLayer);
        event.registerLayerDefinition(GogglesRenderer.LAYER, GogglesRenderer::createLayer);
    }

    /** Registers the grappling hook's standalone model so that it gets baked. */
    @SubscribeEvent
    public static void onRegisterAdditionalModels(final ModelEvent.RegisterAdditional event) {
        event.register(GrapplingHookRenderer.HOOK_MODEL);
    }

    /** Renders both shields with one shared custom renderer, created on first use. */
    @SubscribeEvent
    public static void onRegisterClientExtensions(final RegisterClientExtensionsEvent event) {
        // A single handler instance serves both shield items, so both resolve to the same renderer
        // object.
        IClientItemExtensions handler = new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Creation waits until a renderer is first requested rather than happening during
                // registration.
                if (shieldRenderer == null) {
                    shieldRenderer = new PeopleShieldRenderer();
                }
                return shieldRenderer;
            }
        };
        event.registerItem(handler, GearItems.MYCILIAN_SHIELD.get(), GearItems.IGNEEN_SHIELD.get());
    }

    /** Adds the drill's charge decoration. */
    @SubscribeEvent
    public static void onRegisterItemDecorations(final RegisterItemDecorationsEvent event) {
        event.register(GearItems.DRILL.get(), new DrillChargeDecorator());
    }

    /**
     * Curios renderer factories are registered directly, while the item property registration goes
     * through enqueueWork so it runs on the main thread.
     */
    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        CuriosRendererRegistry.register(GearItems.MYCILIAN_CAPE.get(), CapeRenderer::new);
        CuriosRendererRegistry.register(GearItems.IGNEEN_CAPE.get(), CapeRenderer::new);
        CuriosRendererRegistry.register(GearItems.GOGGLES.get(), GogglesRenderer::new);
        event.enqueueWork(() -> {
            // Uses the vanilla-namespaced "blocking" property, the name shield item models switch
            // on for their raised pose.
            ResourceLocation blocking = ResourceLocation.withDefaultNamespace("blocking");
            for (Item shield : new Item[]{GearItems.MYCILIAN_SHIELD.get(), GearItems.IGNEEN_SHIELD.get()}) {
                // Yields 1.0 only while the entity is actively using this exact stack instance
                // (reference comparison), else 0.0; a null entity, as for an unheld stack, gives
                // 0.0.
                ItemProperties.register(shield, blocking, (stack, level, entity, seed) ->
                        entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);
            }
        });
    }
}
