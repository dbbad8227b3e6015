/*
 * Each client tick drains the queued presses of the journal and skills keys: a journal press sends
 * a colony-status request to the server, and a skills press goes through
 * ClientPayloadHandler.requestSkills, which also stamps the request time. The screens only open
 * later, when the server's reply reaches ClientPayloadHandler.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.RequestColonyStatusPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Polling des touches côté client : I ouvre le journal (demande de l'état), K demande les compétences. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientJournalKeyHandler {

    private ClientJournalKeyHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick yields true once per queued press, so this loop sends one request per
        // press, even when several presses land in the same tick.
        while (ClientKeyBindings.OPEN_JOURNAL.consumeClick()) {
            PacketDistributor.sendToServer(RequestColonyStatusPayload.INSTANCE);
        }
        while (ClientKeyBindings.OPEN_SKILLS.consumeClick()) {
            ClientPayloadHandler.requestSkills();
        }
    }
}
