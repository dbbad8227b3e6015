/*
 * Registers both diplomacy packets on the mod event bus under protocol version "1". Action packets
 * from clients are forwarded to DiplomacyMenu.handle with the sender, anchor and action number.
 * Status packets to clients go to SocialClient.handleStatus, which opens or refreshes the screen.
 */
package com.sydaza.sydaza.colony.social.net;

import com.sydaza.sydaza.colony.social.DiplomacyMenu;
import com.sydaza.sydaza.colony.social.client.SocialClient;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the diplomacy payloads. */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class SocialPayloads {

    private SocialPayloads() {}

    @SubscribeEvent
    public static void onRegister(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(
                DiplomacyActionPayload.TYPE,
                DiplomacyActionPayload.STREAM_CODEC,
                (DiplomacyActionPayload payload, IPayloadContext context) -> {
                    // The menu logic is called only when the sender is a ServerPlayer; any other
                    // context is ignored.
                    if (context.player() instanceof ServerPlayer player) {
                        DiplomacyMenu.handle(player, payload.anchor(), payload.action());
                    }
                });

        // The status handler passes the payload straight to the screen router and does not use the
        // context.
        registrar.playToClient(
                DiplomacyStatusPayload.TYPE,
                DiplomacyStatusPayload.STREAM_CODEC,
                (DiplomacyStatusPayload payload, IPayloadContext context) ->
                        SocialClient.handleStatus(payload));
    }
}
