/*
 * Keeps one server-wide set of consumed altars, each keyed by dimension id and packed block
 * position. get loads or creates the single instance from the Overworld's data storage, whatever
 * dimension it is called from. contains checks a key, mark adds one, and both synchronize on the
 * instance.
 */
package com.sydaza.sydaza.bosses;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Mémoire monde des autels consommés, identifiés par dimension et position,
 * stockée dans les données de l'Overworld.
 */
public final class FinishedAltars extends SavedData {

    private static final String DATA_ID = "sydaza_finished_altars";

    private final Set<String> finished = new HashSet<>();

    public static FinishedAltars get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        synchronized (storage) {
            return storage.computeIfAbsent(new SavedData.Factory<>(
                    FinishedAltars::new, FinishedAltars::load), DATA_ID);
        }
    }

    private static String key(ResourceKey<Level> dimension, BlockPos pos) {
        // Dimension id, a pipe, then the position packed into a long, so the same coordinates in
        // two dimensions give different keys.
        return dimension.location() + "|" + pos.asLong();
    }

    public synchronized boolean contains(ResourceKey<Level> dimension, BlockPos pos) {
        return finished.contains(key(dimension, pos));
    }

    public synchronized void mark(ResourceKey<Level> dimension, BlockPos pos) {
        // Marks dirty only when the key is new, so repeated marks trigger no extra save.
        if (finished.add(key(dimension, pos))) setDirty();
    }

    private static FinishedAltars load(CompoundTag tag, HolderLookup.Provider registries) {
        FinishedAltars data = new FinishedAltars();
        // A missing list reads as empty, so a fresh world loads with no altars.
        ListTag list = tag.getList("altars", 8); // 8 = string
        for (int i = 0; i < list.size(); i++) data.finished.add(list.getString(i));
        return data;
    }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (String key : finished) list.add(StringTag.valueOf(key));
        tag.put("altars", list);
        return tag;
    }
}
