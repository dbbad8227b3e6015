package com.sydaza.sydaza.ui;

import com.sydaza.sydaza.calendar.CalendarHooks;
import com.sydaza.sydaza.client.ClientToasts;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/**
 * Sydaza's server-to-client toast channel: one payload type, one kind enum, a send entry
 * per category, received by {@code ClientToasts}. Messages go to one player, or — for
 * colony-scoped events — to every player near a colony.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class ToastSender {

    private ToastSender() {}

    /** Colony-scoped events reach players within this many blocks of the colony center. */
    private static final double RANGE = 100.0;

    /** What a toast says — each kind maps to a translated title; details arrive pre-built. */
    public enum Kind {
        /**
         * Ordinals are what go on the wire, so reordering or inserting constants changes what
         * receivers decode; appending keeps existing numbers.
         */
        QUEST_MAIN, QUEST_SIDE, COLONY_LEVEL, RAID_START, RAID_WAVE, RAID_VICTORY, RAID_DEFEAT, PRESTIGE;

        public String key() {
            // QUEST_MAIN gives "toast.sydaza.quest_main"; Locale.ROOT keeps the lowercasing
            // the same under every default locale.
            return "toast.sydaza." + name().toLowerCase(Locale.ROOT);
        }

        public static @Nullable Kind byOrdinal(int ordinal) {
            // Returns null instead of throwing for a number outside the enum, as can arrive from
            // the wire.
            return ordinal < 0 || ordinal >= values().length ? null : values()[ordinal];
        }
    }

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The version string is compared between the two sides, so change it whenever the payload
        // layout changes.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(ToastPayload.TYPE, ToastPayload.STREAM_CODEC,
                (payload, context) -> ClientToasts.show(payload));
    }

    // ---- one player ----------------------------------------------------------------------

    /** A player-scoped toast with a fully-built detail line. */
    public static void send(ServerPlayer player, Kind kind, @Nullable Faction people,
                            Component title, Component detail) {
        PacketDistributor.sendToPlayer(player,
                new ToastPayload(kind.ordinal(), people == null ? -1 : people.ordinal(), title, detail));
    }

    /** A player-scoped toast — standard title and allegiance from the kind and the player. */
    public static void send(ServerPlayer player, Kind kind, Component detail) {
        send(player, kind, FactionData.allegiance(player), Component.translatable(kind.key()), detail);
    }

    // ---- a colony and everyone near it ---------------------------------------------------

    /** A colony milestone (a tier earned) — every nearby player gets the toast. */
    public static void send(ServerLevel level, ColonySavedData.Colony colony, Kind kind) {
        // COLONY_LEVEL also passes the colony's level number as a second argument; every other
        // kind gets only the faction name.
        Component detail = switch (kind) {
            case COLONY_LEVEL -> Component.translatable("toast.sydaza.colony_level.detail",
                    Component.translatable(colony.faction.translationKey()), colony.level);
            default -> Component.translatable(kind.key() + ".detail",
                    Component.translatable(colony.faction.translationKey()));
        };
        near(level, colony, kind, detail);
        // Milestones carry no wave progress, so the calendar gets 0 for both current and total.
        CalendarHooks.colony(level, colony, kind, 0, 0);
    }

    /** A raid moment — every nearby player gets the toast, with wave progress. */
    public static void send(ServerLevel level, ColonySavedData.Colony colony, Kind kind,
                            int current, int total) {
        Component detail = Component.translatable(kind.key() + ".detail", current, total);
        near(level, colony, kind, detail);
        CalendarHooks.colony(level, colony, kind, current, total);
    }

    private static void near(ServerLevel level, ColonySavedData.Colony colony, Kind kind,
                             Component detail) {
        // Nothing is sent unless the colony is in this level; only this level's players are
        // scanned after that.
        if (!colony.isIn(level)) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            // Compares squared distances: 100 squared is 10000, so no square root is needed, and a
            // player at exactly 100 blocks is included.
            if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ())
                    <= RANGE * RANGE) {
                // Nearby players get the colony's faction, not the personal allegiance that the
                // three-argument send would use.
                send(player, kind, colony.faction, Component.translatable(kind.key()), detail);
            }
        }
    }
}
