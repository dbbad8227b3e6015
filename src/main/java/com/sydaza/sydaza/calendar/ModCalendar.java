/*
 * Registers the calendar item once and binds the three calendar packets on the mod event bus.
 * NewRegistryEvent triggers item registration at highest priority. The payload event binds the
 * request handler on the server, and the sync and toast handlers on the client. Open requests are
 * rate-limited per player, using server tick counts stored in a map keyed by UUID.
 */
package com.sydaza.sydaza.calendar;

import com.sydaza.sydaza.calendar.client.CalendarClient;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.NewRegistryEvent;

/**
 * The calendar wiring: registers the {@link CalendarItem} and the three payloads, plugging into the
 * mod's existing {@link com.sydaza.sydaza.common.ModItems} /
 * {@link com.sydaza.sydaza.common.ModCreativeTabs} hooks.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class ModCalendar {

    /**
     * Set by init so any later call returns early and the item is not registered a second time.
     */
    private static boolean done;

    private static DeferredHolder<Item, CalendarItem> calendar;

    /** Server-side anti-spam: minimum ticks between two open requests from the same player. */
    private static final int REQUEST_DELAY = 10;
    private static final Map<UUID, Integer> LAST_REQUEST = new HashMap<>();

    private ModCalendar() {
    }

    /**
     * Registers the calendar item and places it in the creative tab; runs only once.
     */
    public static synchronized void init() {
        if (done) return;
        done = true;
        calendar = ModItems.ITEMS.register("calendrier", () -> new CalendarItem(
                new Item.Properties().stacksTo(1)));
        ModCreativeTabs.place(calendar, "divers");
    }

    /**
     * Returns null until init has run.
     */
    public static DeferredHolder<Item, CalendarItem> item() {
        return calendar;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNewRegistry(NewRegistryEvent event) {
        init();
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Version "1" for these payloads; both sides register them under the same version string.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(CalendarRequestPayload.TYPE, CalendarRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player sender = context.player();
                    if (!(sender instanceof ServerPlayer player)) return;
                    int now = player.server.getTickCount();
                    Integer last = LAST_REQUEST.get(player.getUUID());
                    // Ignores the request if fewer than 10 ticks passed since the last accepted
                    // one: with last 100, now 105 is dropped and now 110 passes. The now >= last
                    // check lets a request through when the stored tick is ahead of the current
                    // one.
                    if (last != null && now >= last && now - last < REQUEST_DELAY) return;
                    // Only accepted requests update the stamp, so repeated spam inside the window
                    // does not push it forward.
                    LAST_REQUEST.put(player.getUUID(), now);
                    Calendar.open(player);
                });
        registrar.playToClient(CalendarSyncPayload.TYPE, CalendarSyncPayload.STREAM_CODEC,
                (payload, context) -> CalendarClient.open(payload));
        registrar.playToClient(CalendarToastPayload.TYPE, CalendarToastPayload.STREAM_CODEC,
                (payload, context) -> CalendarClient.toast(payload));
    }
}
