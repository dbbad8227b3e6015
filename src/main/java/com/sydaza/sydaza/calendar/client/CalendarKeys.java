/*
 * Registers the J key on the mod bus, then polls it on every client tick to send the server one
 * calendar request per press. Nothing here opens a screen; that happens when the server's reply
 * arrives.
 */
package com.sydaza.sydaza.calendar.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.sydaza.sydaza.calendar.CalendarRequestPayload;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

/** Touche du calendrier (j) : ouvre le calendrier, et le referme quand il est ouvert. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CalendarKeys {

    /**
     * IN_GAME means the key only counts while no screen is open, so typing J in a text field
     * queues nothing.
     */
    public static final KeyMapping OPEN_CALENDAR = new KeyMapping(
            "key.sydaza.open_calendar",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_J,
            "key.categories.sydaza");

    private CalendarKeys() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CALENDAR);
    }

    /** Polling on the game bus; the calendar opens when the server's snapshot arrives. */
    @EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class Presses {
        private Presses() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Drains every press counted since the last tick: two quick presses send two requests.
            while (OPEN_CALENDAR.consumeClick()) {
                PacketDistributor.sendToServer(CalendarRequestPayload.INSTANCE);
            }
        }
    }
}
