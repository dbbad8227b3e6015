/*
 * Keeps, per level, the game time of the last miniboss spawn for each type and each 128 by 128
 * block zone, saved with the level. get returns the one stored instance or creates it. onCooldown
 * reads a zone's last time, while record writes it and marks the data dirty so it gets saved. save
 * writes one list of Zone/Time entries per type key, and load rebuilds the nested map from that
 * layout.
 */
package com.sydaza.sydaza.bosses;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Souvenir des miniboss : dernier spawn par type et par zone, pour le
    cooldown des apparitions. */
public class MiniBossSpawnData extends SavedData {
    private static final String DATA_ID = "sydaza_miniboss_spawns";

    private final Map<String, Map<Long, Long>> lastSpawns = new HashMap<>();

    public static MiniBossSpawnData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(MiniBossSpawnData::new, MiniBossSpawnData::load), DATA_ID);
    }

    /** Zones de 128 blocs sur 128. */
    public static long zoneOf(BlockPos pos) {
        // Shifting by 7 floors toward negative infinity, so x = -1 falls in zone -1, not 0. X
        // fills the high 32 bits, and Z is masked so a negative value cannot spill into them: x =
        // 300, z = -5 gives (2 << 32) | 0xFFFFFFFF.
        return ((long) (pos.getX() >> 7)) << 32 | ((pos.getZ() >> 7) & 0xFFFFFFFFL);
    }

    public boolean onCooldown(String type, BlockPos pos, long now, long cooldownTicks) {
        // A type never recorded falls back to an empty map, so its zones read as null and are not
        // on cooldown.
        Long last = lastSpawns.getOrDefault(type, Map.of()).get(zoneOf(pos));
        if (last == null) return false;
        // Un temps enregistré dans le futur ne bloque rien.
        return now - last < cooldownTicks && now >= last;
    }

    public void record(String type, BlockPos pos, long now) {
        lastSpawns.computeIfAbsent(type, t -> new HashMap<>()).put(zoneOf(pos), now);
        setDirty();
    }

    private static MiniBossSpawnData load(CompoundTag tag, HolderLookup.Provider registries) {
        MiniBossSpawnData data = new MiniBossSpawnData();
        for (String type : tag.getAllKeys()) {
            Map<Long, Long> zones = new HashMap<>();
            // Asking for a compound list keeps the cast below valid.
            for (Tag entry : tag.getList(type, Tag.TAG_COMPOUND)) {
                CompoundTag zone = (CompoundTag) entry;
                zones.put(zone.getLong("Zone"), zone.getLong("Time"));
            }
            data.lastSpawns.put(type, zones);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (Map.Entry<String, Map<Long, Long>> type : lastSpawns.entrySet()) {
            ListTag list = new ListTag();
            for (Map.Entry<Long, Long> zone : type.getValue().entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.putLong("Zone", zone.getKey());
                entry.putLong("Time", zone.getValue());
                list.add(entry);
            }
            // Each type id becomes a top-level key, which load reads back through getAllKeys.
            tag.put(type.getKey(), list);
        }
        return tag;
    }
}
