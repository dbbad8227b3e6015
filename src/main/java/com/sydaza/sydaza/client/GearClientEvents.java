/*
 * Registers client-side rendering for the mod's entities and gear on the mod event bus: entity
 * renderers, the Headlamp model layer and Curios renderer, and item properties for the Spore Bow
 * and Ember Crossbow. The three properties reuse vanilla's names pull, pulling and charged, so
 * item models can switch on them the way vanilla bow and crossbow models do. Each property is
 * computed per stack from the entity holding it and returns 0 when no entity is given.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.entity.ModEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CrossbowItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Client-side registration plus the item properties the bow and crossbow need (custom items get
 * no vanilla pull/pulling/charged, so they are registered here).
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class GearClientEvents {
    private GearClientEvents() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The seat and the firefly use NoopRenderer, so they draw nothing.
        event.registerEntityRenderer(ModEntities.SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.NOMAD.get(), NomadRenderer::new);
        event.registerEntityRenderer(ModEntities.CAVE_GUARDIAN.get(), CaveGuardianRenderer::new);
        // The lava bobber is drawn as its item sprite.
        event.registerEntityRenderer(ModEntities.LAVA_BOBBER.get(), context ->
                new ThrownItemRenderer<>(context, 0.7F, true));
        event.registerEntityRenderer(ModEntities.CAVE_BEAR.get(), CaveBearRenderer::new);
        event.registerEntityRenderer(ModEntities.FIREFLY.get(), NoopRenderer::new);
    }

    /**
     * The model layer used by the Headlamp's Curios renderer.
     */
    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HeadlampRenderer.LAYER, HeadlampRenderer::createLayer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The Headlamp is rendered on the wearer through Curios.
        CuriosRendererRegistry.register(ModGear.HEADLAMP.get(), HeadlampRenderer::new);
        // enqueueWork runs these registrations on the main thread, since setup events fire in
        // parallel.
        event.enqueueWork(() -> {
            // The names sit in the minecraft namespace so models can refer to them by their plain
            // vanilla names.
            ResourceLocation pull = ResourceLocation.withDefaultNamespace("pull");
            ResourceLocation pulling = ResourceLocation.withDefaultNamespace("pulling");
            ResourceLocation charged = ResourceLocation.withDefaultNamespace("charged");
            // Spore Bow: vanilla bow pull fraction, plus a pulling flag for the held pose.
            ItemProperties.register(ModGear.SPORE_BOW.get(), pull, (stack, level, entity, seed) -> {
                // Zero unless this exact stack is the one being drawn.
                if (entity == null || entity.getUseItem() != stack) {
                    return 0.0F;
                }
                // Ticks held divided by 20: 10 ticks gives 0.5, and the value reaches 1 after 20
                // ticks.
                return (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / 20.0F;
            });
            ItemProperties.register(ModGear.SPORE_BOW.get(), pulling, (stack, level, entity, seed) ->
                    entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);

            // Ember Crossbow: vanilla crossbow pull progress and charged state.
            ItemProperties.register(ModGear.EMBER_CROSSBOW.get(), pull, (stack, level, entity, seed) -> {
                // A charged crossbow shows no pull.
                if (entity == null || CrossbowItem.isCharged(stack)) {
                    return 0.0F;
                }
                // Pull is the share of the charge duration elapsed; with a 25-tick charge, 12
                // ticks held gives 0.48.
                return (float) (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks())
                        / CrossbowItem.getChargeDuration(stack, entity);
            });
            ItemProperties.register(ModGear.EMBER_CROSSBOW.get(), pulling, (stack, level, entity, seed) ->
                    entity != null && entity.isUsingItem() && entity.getUseItem() == stack
                            && !CrossbowItem.isCharged(stack) ? 1.0F : 0.0F);
            // Charged depends only on the stack, not on whether it is being used.
            ItemProperties.register(ModGear.EMBER_CROSSBOW.get(), charged, (stack, level, entity, seed) ->
                    entity != null && CrossbowItem.isCharged(stack) ? 1.0F : 0.0F);
        });
    }
}
