package com.sydaza.sydaza.worldgen;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Keeps track of each giant ore sphere placed in the world, so the nearest
 * one of a given ore type can be looked up.
 *
 * <p>Records are indexed by 16x16 chunk column within each dimension, so a
 * "nearest within N blocks" query only has to look at the handful of chunk
 * columns that could possibly hold a qualifying sphere, rather than every
 * sphere in the dimension.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public class GiantOreSphereSavedData extends SavedData {

    /**
     * Key under which the records are stored in the overworld's data storage. Changing it leaves
     * existing saved spheres unread.
     */
    private static final String DATA_ID = "sydaza_giant_ore_spheres";

    /**
     * Record equality (same ore id and same position) is what lets insert drop duplicates.
     */
    private record SphereRecord(String oreId, BlockPos pos) {}

    /**
     * Maps a dimension id (e.g. "minecraft:overworld") to a chunk-column key from ChunkPos.asLong,
     * and that key to the spheres whose X/Z fall in the column. Only insert adds entries.
     */
    private final Map<String, Long2ObjectMap<List<SphereRecord>>> spheres = new HashMap<>();

    // Drops the cached instance when a server stops, so a later server in the
    // same JVM (e.g. another singleplayer world) never gets handed the
    // previous world's data.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        cached = null;
    }

    /** Caches the last storage/instance pair handed out — see {@link #get}. */
    private static volatile Cached cached;

    public static GiantOreSphereSavedData get(ServerLevel level) {
        return get(level.getServer());
    }

    /**
     * Pairs the {@link DimensionDataStorage} with the instance it returned, so a
     * single volatile reference publishes (and atomically replaces) both — see
     * {@link #get}. Never escapes this class; never a map key.
     */
    private record Cached(DimensionDataStorage storage, GiantOreSphereSavedData data) {}

    /**
     * Every dimension shares the single instance kept in the overworld's storage; each record
     * carries its own dimension key.
     */
    public static GiantOreSphereSavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // Fast path: no lock, no computeIfAbsent lookup — just a volatile
        // read and a reference compare against the current storage.
        Cached known = cached;
        // Identity compare: a new server brings a new storage object, so a stale cache misses here
        // even if the stop event never cleared it.
        if (known != null && known.storage() == storage) {
            return known.data();
        }
        // Locking the storage keeps two threads from each creating and caching a separate
        // instance.
        synchronized (storage) {
            GiantOreSphereSavedData data = storage.computeIfAbsent(
                    new SavedData.Factory<>(GiantOreSphereSavedData::new, GiantOreSphereSavedData::load),
                    DATA_ID);
            // One volatile write publishes storage and data together, so a reader never pairs one
            // server's storage with another server's data.
            cached = new Cached(storage, data);
            return data;
        }
    }

    /**
     * Rebuilds the chunk index from the flat list; duplicate entries collapse in insert.
     */
    private static GiantOreSphereSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        GiantOreSphereSavedData data = new GiantOreSphereSavedData();
        ListTag list = tag.getList("spheres", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.insert(
                    entry.getString("dimension"),
                    entry.getString("ore"),
                    new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")));
        }
        return data;
    }

    /**
     * Synchronized so a concurrent addSphere cannot change the maps mid-iteration. Only the flat
     * list is written; the chunk index is derived again on load.
     */
    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Long2ObjectMap<List<SphereRecord>>> dimension : spheres.entrySet()) {
            for (List<SphereRecord> records : dimension.getValue().values()) {
                for (SphereRecord record : records) {
                    CompoundTag entry = new CompoundTag();
                    entry.putString("dimension", dimension.getKey());
                    entry.putString("ore", record.oreId());
                    entry.putInt("x", record.pos().getX());
                    entry.putInt("y", record.pos().getY());
                    entry.putInt("z", record.pos().getZ());
                    list.add(entry);
                }
            }
        }
        tag.put("spheres", list);
        return tag;
    }

    /**
     * Not locked itself: callers hold the monitor, or the instance is still private to load. The
     * arithmetic shift floors, so x=-1 lands in column -1 and x=-17 in column -2.
     */
    private void insert(String dimension, String oreId, BlockPos pos) {
        List<SphereRecord> records = spheres.computeIfAbsent(dimension, d -> new Long2ObjectOpenHashMap<>())
                .computeIfAbsent(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4), k -> new ArrayList<>(1));
        SphereRecord record = new SphereRecord(oreId, pos.immutable());
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    /**
     * Still marks the data dirty when the sphere was already recorded.
     */
    public synchronized void addSphere(ResourceKey<Level> dimension, String oreId, BlockPos pos) {
        insert(dimension.location().toString(), oreId, pos);
        setDirty();
    }

    /** The nearest recorded sphere of {@code oreId} in the given dimension, or empty if none has been generated yet. */
    public synchronized Optional<BlockPos> findNearest(ResourceKey<Level> dimension, String oreId, BlockPos from) {
        // No distance bound: scans every record in the dimension. Strict less-than keeps the first
        // of equally near spheres in map iteration order.
        Long2ObjectMap<List<SphereRecord>> byChunk = spheres.get(dimension.location().toString());
        if (byChunk == null) {
            return Optional.empty();
        }
        BlockPos nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (List<SphereRecord> records : byChunk.values()) {
            for (SphereRecord record : records) {
                if (!record.oreId().equals(oreId)) {
                    continue;
                }
                double distSqr = from.distSqr(record.pos());
                if (distSqr < nearestDistSqr) {
                    nearestDistSqr = distSqr;
                    nearest = record.pos();
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    /** Same as {@link #findNearest}, but only considers spheres within {@code maxDistance} blocks of {@code from}. */
    public synchronized Optional<BlockPos> findNearestWithin(
            ResourceKey<Level> dimension, String oreId, BlockPos from, double maxDistance) {
        SphereRecord found = nearestWithin(dimension, from, maxDistance, Set.of(oreId));
        return found == null ? Optional.empty() : Optional.of(found.pos());
    }

    /**
     * The ore of the nearest sphere of <em>any</em> kind within
     * {@code maxDistance} blocks of {@code from}. Uses the same ring walk as
     * {@link #findNearestWithin}.
     */
    public synchronized Optional<String> findNearestAnyKind(
            ResourceKey<Level> dimension, BlockPos from, double maxDistance) {
        SphereRecord found = nearestWithin(dimension, from, maxDistance, null);
        return found == null ? Optional.empty() : Optional.of(found.oreId());
    }

    /**
     * Whether any recorded sphere of one of {@code kinds} lies within
     * {@code maxDistance} blocks of {@code from}.
     */
    public synchronized boolean anyWithin(
            ResourceKey<Level> dimension, BlockPos from, double maxDistance, Set<String> kinds) {
        return nearestWithin(dimension, from, maxDistance, kinds) != null;
    }

    /**
     * Shared ring walk behind the {@code *Within} queries. {@code kinds} null
     * matches every kind. Walks whichever is smaller — the bounding box of
     * chunk columns that could contain a qualifying sphere, or the dimension's
     * recorded columns.
     */
    private SphereRecord nearestWithin(
            ResourceKey<Level> dimension, BlockPos from, double maxDistance, Set<String> kinds) {
        Long2ObjectMap<List<SphereRecord>> byChunk = spheres.get(dimension.location().toString());
        if (byChunk == null || byChunk.isEmpty()) {
            return null;
        }
        SphereRecord nearest = null;
        // Compare squared distances, avoiding a sqrt per candidate.
        double nearestDistSqr = maxDistance * maxDistance;
        // Columns to each side that can hold a sphere in range. Example: 40 blocks gives ceil(2.5)
        // = 3, a 7x7 box of 49 columns.
        int chunkRadius = (int) Math.ceil(maxDistance / 16.0);
        // Squared in long so a box wider than about 46,000 columns does not wrap int. When the box
        // exceeds the number of recorded columns, scanning every record is cheaper. The distance
        // check alone decides the result either way.
        if ((long) (2 * chunkRadius + 1) * (2 * chunkRadius + 1) > byChunk.size() ) {
            for (List<SphereRecord> records : byChunk.values()) {
                for (SphereRecord record : records) {
                    if (kinds != null && !kinds.contains(record.oreId())) {
                        continue;
                    }
                    double distSqr = from.distSqr(record.pos());
                    if (distSqr <= nearestDistSqr) {
                        nearestDistSqr = distSqr;
                        nearest = record;
                    }
                }
            }
            return nearest;
        }
        // Same flooring shift as insert, so lookups hit the keys the records were filed under.
        int centreX = from.getX() >> 4;
        int centreZ = from.getZ() >> 4;
        for (int cx = centreX - chunkRadius; cx <= centreX + chunkRadius; cx++) {
            for (int cz = centreZ - chunkRadius; cz <= centreZ + chunkRadius; cz++) {
                List<SphereRecord> records = byChunk.get(ChunkPos.asLong(cx, cz));
                if (records == null) {
                    continue;
                }
                for (SphereRecord record : records) {
                    if (kinds != null && !kinds.contains(record.oreId())) {
                        continue;
                    }
                    double distSqr = from.distSqr(record.pos());
                    if (distSqr <= nearestDistSqr) {
                        nearestDistSqr = distSqr;
                        nearest = record;
                    }
                }
            }
        }
        return nearest;
    }
}
