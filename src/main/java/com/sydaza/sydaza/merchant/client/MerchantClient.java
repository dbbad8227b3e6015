/*
 * Registers, on the client only, one CreatureRenderer for each of the two merchant entity types
 * when the mod bus fires renderer registration. Each renderer gets a name string, a float and a
 * predicate that is true while that entity is not dozing, or not in transit.
 */
package com.sydaza.sydaza.merchant.client;

import com.sydaza.sydaza.creatures.client.CreatureRenderer;
import com.sydaza.sydaza.merchant.LampisteEntity;
import com.sydaza.sydaza.merchant.MerchantEntities;
import com.sydaza.sydaza.merchant.StellarTravelerEntity;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MerchantClient {

    private MerchantClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The cast cannot fail because this factory is bound only to the Lampiste entity type; the
        // same holds for the traveller below.
        event.registerEntityRenderer(MerchantEntities.LAMPISTE.get(), ctx -> new CreatureRenderer<>(ctx, "lampiste", 0.5f,
                e -> !((LampisteEntity) e).isDozing()));
        event.registerEntityRenderer(MerchantEntities.STELLAR_TRAVELER.get(), ctx -> new CreatureRenderer<>(ctx, "voyageur_stellaire", 0.55f,
                e -> !((StellarTravelerEntity) e).inTransit()));
    }
}
