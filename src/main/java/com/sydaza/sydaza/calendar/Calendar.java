package com.sydaza.sydaza.calendar;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.social.Festivals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The calendar's front door: build an {@link Event}, record it, and toast it to players.
 * {@link #record} and {@link #toast} are also usable apart. Storage lives in
 * {@link CalendarData}.
 */
public final class Calendar {
    private Calendar() {}

    /** Open-ended: ends when {@link #finish} settles it, not on the clock. */
    public static final long OPEN = CalendarData.OPEN;

    /** One day in ticks. */
    public static final long DAY = 24000L;

    /** CalendarData key of the day's festival; while an active entry holds it, the scheduled
     *  festival line is not added to the snapshot. */
    public static final String FESTIVAL_KEY = "festival";

    /** Now, on the calendar's clock (the overworld's game time). */
    public static long now(ServerLevel level) {
        // This is always overworld time, whatever level is passed, so entries from every dimension
        // share one clock.
        return level.getServer().overworld().getGameTime();
    }

    /**
     * Record an event with a given interval. No toasts; see {@link #event}.
     */
    public static void record(ServerLevel level, CalendarType type, Component detail,
                              @Nullable BlockPos pos, long start, long end) {
        // duration stays OPEN, so the absolute end given here is what gets stored.
        event(type).detail(detail).at(level, pos).from(start).until(end).record(level);
    }

    /**
     * An instant event: start and end are the same moment.
     */
    public static Event note(CalendarType type) {
        return new Event(type).instant();
    }

    /** Build an event, then {@link Event#record} it and fan it out. Unless set otherwise it
     *  starts now and stays open. */
    public static Event event(CalendarType type) {
        return new Event(type);
    }

    /** Change the detail of an active entry, in place. No-op if no active entry has the key. */
    public static void update(ServerLevel level, String key, Component detail) {
        // Only active entries are searched. Archived entries have no key and cannot be updated.
        CalendarData data = CalendarData.get(level.getServer());
        CalendarData.Entry entry = data.find(key);
        if (entry != null) {
            entry.detail = detail;
            data.setDirty();
        }
    }

    /**
     * Settle an active entry by key: end it now and archive it, optionally replacing its detail
     * with the outcome. No-op if no active entry has the key. Sends no toasts.
     */
    public static void finish(ServerLevel level, String key, @Nullable Component outcome) {
        CalendarData.get(level.getServer()).finish(key, now(level), outcome);
    }

    /**
     * Send a calendar toast to one player. Usually reached through {@link Event#toast}.
     */
    public static void toast(ServerPlayer player, CalendarType type, @Nullable Faction people,
                             Component title, Component detail) {
        // Types and peoples go out as enum ordinals, with -1 meaning no people. The client must
        // decode them against the same enum order.
        PacketDistributor.sendToPlayer(player,
                new CalendarToastPayload(type.ordinal(), people == null ? -1 : people.ordinal(),
                        title, detail));
    }

    /** {@link #toast} with the type's name as title. */
    public static void toast(ServerPlayer player, CalendarType type, @Nullable Faction people,
                             Component detail) {
        toast(player, type, people, Component.translatable(type.translationKey()), detail);
    }

    /** Send the player the calendar snapshot. */
    public static void open(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, snapshot(player.serverLevel()));
    }

    /** Build the calendar snapshot: started active entries and today's scheduled festival
     *  (status 0), then the archive (status 1, newest first). */
    static CalendarSyncPayload snapshot(ServerLevel level) {
        MinecraftServer server = level.getServer();
        CalendarData data = CalendarData.get(server);
        long now = now(level);
        // Pruning first moves entries that are over into the archive, so they are not listed as
        // active.
        data.prune(now);
        List<CalendarSyncPayload.Line> lines = new ArrayList<>();
        for (CalendarData.Entry entry : data.active) {
            // Entries whose start is still in the future stay stored but are not shown yet.
            if (entry.start <= now) {
                lines.add(line(entry, 0));
            }
        }
        // today's festival, derived on every snapshot rather than stored
        long today = Quests.today(server.overworld());
        Festivals.Festival festival = Festivals.scheduled(today);
        // An active entry under FESTIVAL_KEY suppresses this line even when its own start is in
        // the future and it is not listed.
        if (festival != null && data.find(FESTIVAL_KEY) == null) {
            // Worked example: today = 3 gives a line spanning ticks 72000 to 96000.
            long start = today * DAY;
            lines.add(new CalendarSyncPayload.Line(CalendarType.FESTIVAL.ordinal(),
                    festival.people == null ? -1 : festival.people.ordinal(),
                    Component.translatable(festival.translationKey()), festivalText(festival),
                    0, start, start + DAY, null, ""));
        }
        for (CalendarData.Entry entry : data.history) {
            lines.add(line(entry, 1));
        }
        return new CalendarSyncPayload(now, lines);
    }

    private static CalendarSyncPayload.Line line(CalendarData.Entry entry, int status) {
        return new CalendarSyncPayload.Line(entry.type.ordinal(), entry.people, entry.title,
                entry.detail, status, entry.start, entry.end, entry.pos,
                entry.dimension == null ? "" : entry.dimension.location().toString());
    }

    /** The festival line's detail text: the contest if the festival has a people and a contest
     *  item, otherwise the generic text. */
    public static Component festivalText(Festivals.Festival festival) {
        Item contest = Festivals.contestItem(festival);
        // The generic text is used when either the people or the contest item is missing.
        if (festival.people == null || contest == null) {
            return Component.translatable("calendar.sydaza.festival.text_both");
        }
        return Component.translatable("calendar.sydaza.festival.text_contest",
                Component.translatable(festival.people.translationKey()),
                contest.getDescription());
    }

    /** Fluent build-and-record for one calendar event. Defaults: no key, no people, no place,
     *  starting now and open-ended. */
    public static final class Event {
        private final CalendarType type;
        @Nullable private String key;
        private int people = -1;
        @Nullable private Component title;
        private Component detail = Component.empty();
        @Nullable private ServerLevel at;
        @Nullable private BlockPos pos;
        /** {@link Long#MIN_VALUE} until {@link #from} sets it; unset means "now" at record time. */
        private long start = Long.MIN_VALUE;
        private long end = OPEN;
        /** Ticks from start to end; when set it takes precedence over {@link #until}. */
        private long duration = OPEN;
        private boolean instant;

        private Event(CalendarType type) { this.type = type; }

        /** Identity of the entry; recording under a key replaces the active entry with that key. */
        public Event key(@Nullable String key) { this.key = key; return this; }

        public Event people(@Nullable Faction people) {
            this.people = people == null ? -1 : people.ordinal();
            return this;
        }

        /** A particular title that overrides the type's generic name. */
        public Event title(@Nullable Component title) { this.title = title; return this; }

        public Event detail(Component detail) { this.detail = detail; return this; }

        /** Where the event is pinned; the dimension comes from {@code level}, or the recording
         *  level if null. */
        public Event at(@Nullable ServerLevel level, @Nullable BlockPos pos) {
            this.at = level;
            // The position is stored as an immutable copy, so later changes to a mutable pos
            // passed in do not move the entry.
            this.pos = pos == null ? null : pos.immutable();
            return this;
        }

        /** Set the start explicitly. Otherwise the event starts now. */
        public Event from(long gameTime) { this.start = gameTime; return this; }

        /** Set an absolute end; ignored if {@link #lasting} or {@link #instant} is used. */
        public Event until(long endGameTime) { this.end = endGameTime; return this; }

        /** How many game ticks after the start the event ends; negative values count as 0. */
        public Event lasting(long ticks) { this.duration = Math.max(0L, ticks); return this; }

        /** Something that took no time: the end equals the start. */
        Event instant() {
            this.instant = true;
            return this;
        }

        /** The line's title: the given one, or the type's generic label. */
        public Component titleOrName() {
            return title != null ? title : Component.translatable(type.translationKey());
        }

        /** Persist the entry. Does not fan out — see {@link #toast}. */
        public Event record(ServerLevel level) {
            long now = Calendar.now(level);
            CalendarData.Entry entry = new CalendarData.Entry();
            entry.key = key;
            entry.type = type;
            entry.people = people;
            entry.title = title;
            entry.detail = detail;
            // The dimension is stored only together with a position. Calling at with a level but a
            // null pos records no place.
            if (pos != null) {
                entry.pos = pos;
                entry.dimension = (at != null ? at : level).dimension();
            }
            entry.start = start == Long.MIN_VALUE ? now : start;
            // Precedence is instant, then lasting, then until. With none of them set the end stays
            // OPEN.
            if (instant) {
                entry.end = entry.start;
            } else if (duration >= 0) {
                entry.end = entry.start + duration;
            } else {
                entry.end = end;
            }
            // add archives the entry at once if it is already over. For example,
            // from(100).lasting(50) recorded at tick 200 goes straight to history.
            CalendarData.get(level.getServer()).add(entry, now);
            return this;
        }

        /** Send this event as a toast to one player. */
        public Event toast(ServerPlayer player) {
            Calendar.toast(player, type, Faction.byOrdinal(people), titleOrName(), detail);
            return this;
        }

        /** Send this event as a toast to every player on the server. */
        public Event toastAll(MinecraftServer server) {
            // This reaches every connected player in every dimension.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) toast(player);
            return this;
        }

        /** Send this event as a toast to every player within {@code radius} blocks of {@code pos}
         *  in {@code level}. */
        public Event toastNear(ServerLevel level, BlockPos pos, double radius) {
            for (ServerPlayer player : level.players()) {
                // Distance is measured from the block centre and compared squared. A radius of 8
                // means a squared distance of at most 64.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= radius * radius) {
                    toast(player);
                }
            }
            return this;
        }

        /** Toast to an explicit audience. */
        public Event toastAll(Iterable<ServerPlayer> players) {
            for (ServerPlayer player : players) toast(player);
            return this;
        }
    }
}
