/*
 * Holds the calendar as saved data: a list of active entries and an archive, newest first, capped
 * at HISTORY. add gives each entry the next id, drops any active entry with the same key, then
 * files the new one as active or archived depending on whether its end has passed. finish and
 * prune move entries into the archive through toHistory, which clears the key and trims the
 * oldest. save and load carry both lists through NBT, storing text components as JSON, and callers
 * reach the single instance through get.
 */
package com.sydaza.sydaza.calendar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The calendar's two lists, stored once in the overworld: the active entries and the bounded
 * archive that finished entries move into.
 */
public final class CalendarData extends SavedData {
    private static final String DATA_ID = "sydaza_calendar";

    /** Archive bound. */
    public static final int HISTORY = 50;

    /** Open-ended {@link Entry#end}: ends when {@link #finish} settles it, not on the clock. */
    public static final long OPEN = -1;

    /** An open entry is closed after being open this long (72000 ticks, one hour). */
    private static final long MAX_OPEN = 72_000L;

    /** One entry, used by both the active list and the archive. */
    public static final class Entry {
        /**
         * Taken from nextId in add and saved with the entry; nothing here looks entries up by it.
         */
        long id;
        /**
         * Identity for replacement in add and for find; toHistory clears it, so archived entries
         * carry no key.
         */
        @Nullable String key;
        CalendarType type = CalendarType.STORY;
        /**
         * A faction ordinal, or -1 for none.
         */
        int people = -1;
        @Nullable Component title;
        Component detail = Component.empty();
        /**
         * Kept as a pair with pos: write stores them only when both are set, and read restores
         * both or neither.
         */
        @Nullable ResourceKey<Level> dimension;
        @Nullable BlockPos pos;
        long start;
        long end = OPEN;

        public CalendarType type() { return type; }
        public int people() { return people; }
        @Nullable public Component title() { return title; }
        public Component detail() { return detail; }
        @Nullable public ResourceKey<Level> dimension() { return dimension; }
        @Nullable public BlockPos pos() { return pos; }
        public long start() { return start; }
        public long end() { return end; }

        /** Over once its end has been reached; an open entry is never over. */
        boolean over(long now) {
            // With OPEN being -1, an open entry never counts as over; an entry ending at 100 is
            // over once now reaches 100.
            return end != OPEN && end <= now;
        }
    }

    /**
     * Read directly by Calendar.snapshot; history keeps the newest entry at its head.
     */
    final List<Entry> active = new ArrayList<>();
    final Deque<Entry> history = new ArrayDeque<>();
    /**
     * Starts at 1, and load never sets it below 1.
     */
    private long nextId = 1;

    static CalendarData get(MinecraftServer server) {
        // always the overworld's storage, so every dimension shares one calendar
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // Callers may reach the storage from several threads, so creating the instance is done
        // under a lock on it.
        synchronized (storage) {
            return storage.computeIfAbsent(new SavedData.Factory<>(CalendarData::new, CalendarData::load), DATA_ID);
        }
    }

    void add(Entry entry, long now) {
        // The id is used up even when the entry goes straight to the archive.
        entry.id = nextId++;
        // one active entry per key: a new entry under an active key replaces it
        if (entry.key != null) {
            active.removeIf(e -> entry.key.equals(e.key));
        }
        // An instant entry recorded now has end equal to start equal to now, so it is archived at
        // once and never shows as active.
        if (entry.over(now)) {
            toHistory(entry);
        } else {
            active.add(entry);
        }
        setDirty();
    }

    @Nullable
    Entry find(String key) {
        for (Entry e : active) if (key.equals(e.key)) return e;
        return null;
    }

    /** Settle an active entry by key: end it, archive it, optionally replacing its detail. */
    void finish(String key, long now, @Nullable Component outcome) {
        Entry entry = find(key);
        if (entry == null) return;
        active.remove(entry);
        // Keeps the end no earlier than the start: an entry starting at 1000 finished at 800 gets
        // end 1000. An end already in the past is left as it was.
        if (entry.end == OPEN || entry.end > now) entry.end = Math.max(entry.start, now);
        if (outcome != null) entry.detail = outcome;
        toHistory(entry);
        setDirty();
    }

    private void toHistory(Entry entry) {
        entry.key = null;
        // Adding at the head and removing from the tail keeps the newest 50 entries.
        history.addFirst(entry);
        while (history.size() > HISTORY) history.removeLast();
    }

    /** Move entries that are over from the active list into the archive, and close open
     *  entries that have lingered past {@link #MAX_OPEN}. */
    void prune(long now) {
        boolean changed = false;
        List<Entry> done = new ArrayList<>();
        Iterator<Entry> it = active.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            // An open entry started at tick 0 gets end 72001 when pruned at tick 72001, so the
            // check below archives it at once.
            if (entry.end == OPEN && now - entry.start > MAX_OPEN) entry.end = now;
            if (entry.over(now)) {
                it.remove();
                done.add(entry);
                changed = true;
            }
        }
        // Ascending by end, so after each addFirst the latest-ending entry sits at the head: ends
        // 10 and 20 leave 20 first.
        done.sort((a, b) -> Long.compare(a.end, b.end));
        for (Entry entry : done) toHistory(entry);
        if (changed) setDirty();
    }

    private static CalendarData load(CompoundTag tag, HolderLookup.Provider registries) {
        CalendarData data = new CalendarData();
        // A missing next_id reads as 0 and is raised to 1.
        data.nextId = Math.max(1L, tag.getLong("next_id"));
        ListTag activeList = tag.getList("active", Tag.TAG_COMPOUND);
        for (int i = 0; i < activeList.size(); i++) {
            CompoundTag saved = activeList.getCompound(i);
            // active entries flagged as forecasts are dropped on load
            Entry entry = saved.getBoolean("forecast") ? null : read(saved, registries);
            if (entry != null) data.active.add(entry);
        }
        ListTag historyList = tag.getList("history", Tag.TAG_COMPOUND);
        // The list is read in saved order, newest first, and addLast keeps that order; anything
        // past HISTORY is skipped.
        for (int i = 0; i < historyList.size() && data.history.size() < HISTORY; i++) {
            Entry entry = read(historyList.getCompound(i), registries);
            if (entry != null) data.history.addLast(entry);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("next_id", nextId);
        ListTag activeList = new ListTag();
        for (Entry entry : active) activeList.add(write(entry, registries));
        tag.put("active", activeList);
        ListTag historyList = new ListTag();
        // Iterates the deque from its head, so the saved list is newest first, the order load
        // expects.
        for (Entry entry : history) historyList.add(write(entry, registries));
        tag.put("history", historyList);
        return tag;
    }

    private static CompoundTag write(Entry entry, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("id", entry.id);
        if (entry.key != null) tag.putString("key", entry.key);
        tag.putString("type", entry.type.id());
        tag.putInt("people", entry.people);
        if (entry.title != null) tag.putString("title", Component.Serializer.toJson(entry.title, registries));
        tag.putString("detail", Component.Serializer.toJson(entry.detail, registries));
        if (entry.pos != null && entry.dimension != null) {
            tag.putLong("pos", entry.pos.asLong());
            tag.putString("dimension", entry.dimension.location().toString());
        }
        tag.putLong("start", entry.start);
        tag.putLong("end", entry.end);
        return tag;
    }

    @Nullable
    private static Entry read(CompoundTag tag, HolderLookup.Provider registries) {
        CalendarType type = CalendarType.byId(tag.getString("type"));
        // An entry whose type id is no longer known is dropped rather than loaded.
        if (type == null) return null;
        Entry entry = new Entry();
        entry.id = tag.getLong("id");
        entry.key = tag.contains("key") ? tag.getString("key") : null;
        entry.type = type;
        entry.people = tag.contains("people") ? tag.getInt("people") : -1;
        // If the title's JSON fails to parse, the title stays null and the detail is emptied; if
        // only the detail fails, the title is kept.
        try {
            entry.title = tag.contains("title") ? Component.Serializer.fromJson(tag.getString("title"), registries) : null;
            Component detail = Component.Serializer.fromJson(tag.getString("detail"), registries);
            entry.detail = detail != null ? detail : Component.empty();
        } catch (RuntimeException e) {
            entry.detail = Component.empty();
        }
        if (tag.contains("pos") && tag.contains("dimension")) {
            // An unparseable dimension leaves both the position and the dimension null.
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("dimension"));
            if (dim != null) {
                entry.dimension = ResourceKey.create(Registries.DIMENSION, dim);
                entry.pos = BlockPos.of(tag.getLong("pos"));
            }
        }
        entry.start = tag.getLong("start");
        entry.end = tag.getLong("end");
        return entry;
    }
}
