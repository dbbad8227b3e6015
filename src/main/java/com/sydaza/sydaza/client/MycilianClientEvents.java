/*
 * Registers client renderers on the mod bus. Every entity type in the MYCILIANS, IGNEEN_COLONISTS
 * and IGNEENS maps is bound to that group's shared renderer class, and the spore queen and forge
 * lord each get their own.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.entity.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Côté client : enregistre les renderers des Myciliens, des Igneens, de la reine et du seigneur de la forge. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MycilianClientEvents {

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each map value is a holder resolved with get() here, at registration time.
        ModEntities.MYCILIANS.values().forEach(type ->
                event.registerEntityRenderer(type.get(), MycilianRenderer::new));
        ModEntities.IGNEEN_COLONISTS.values().forEach(type ->
                event.registerEntityRenderer(type.get(), IgneenColonistRenderer::new));
        event.registerEntityRenderer(ModEntities.SPORE_QUEEN.get(), SporeQueenRenderer::new);
        event.registerEntityRenderer(ModEntities.FORGE_LORD.get(), ForgeLordRenderer::new);
        ModEntities.IGNEENS.values().forEach(type ->
                event.registerEntityRenderer(type.get(), IgneenRenderer::new));
    }

    private MycilianClientEvents() {}
}
