/*
 * On each client tick after the game updates, every pending press of the vein filter menu key
 * sends one sync request to the server. The queued presses are drained in a loop, so none carry
 * over to a later tick.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.RequestVeinFilterSyncPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Listens for the vein filter menu key and asks the server to sync the vein filter. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientVeinFilterMenuKeyHandler {

    private ClientVeinFilterMenuKeyHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick returns true once per queued press, so two presses within one tick send two
        // requests.
        while (ClientKeyBindings.OPEN_VEIN_FILTER_MENU.consumeClick()) {
            PacketDistributor.sendToServer(RequestVeinFilterSyncPayload.INSTANCE);
        }
    }
}
