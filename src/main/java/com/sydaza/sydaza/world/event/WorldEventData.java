/*
 * Keeps all world-event bookkeeping in one SavedData that lives in the overworld's data storage,
 * so every dimension shares it. It holds the spore bloom's last rolled day, active flag and spent
 * column positions, the merchant's next visit day and departure tick, and each in-flight
 * eruption's centre, start tick and layers of packed positions. load rebuilds these fields from
 * NBT, and save writes them back under the same keys.
 */
package com.sydaza.sydaza.world.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * World-event bookkeeping — one overworld {@link SavedData}.
 */
public final class WorldEventData extends SavedData {

    private static final String DATA_ID = "sydaza_world_events";

    // ---- Spore bloom -------------------------------------------------------
    /** The day roll already decided — never decided twice. */
    long lastBloomRollDay = Long.MIN_VALUE;
    boolean bloomActive;
    /** Packed column positions already spent during THIS bloom. */
    final List<Long> bloomCaps = new ArrayList<>();

    // ---- Merchant ----------------------------------------------------------
    /** Day of the next merchant visit. */
    long nextMerchantDay = Long.MIN_VALUE;
    /** Game tick the merchant departs. */
    long merchantLeavesAt = Long.MIN_VALUE;

    // ---- Eruptions ---- in flight; step state is world state, same as bloom caps.
    final List<Eruption.State> eruptions = new ArrayList<>();

    /**
     * The overworld's storage is used whatever level is passed in, so a call from any dimension
     * returns the same instance.
     */
    static WorldEventData get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        // Lock on the storage so concurrent callers cannot create two instances.
        synchronized (storage) {
            // computeIfAbsent reads the saved tag through load when one exists, and otherwise
            // builds an empty instance with the field defaults.
            return storage.computeIfAbsent(
                    new SavedData.Factory<>(WorldEventData::new, WorldEventData::load), DATA_ID);
        }
    }

    private static WorldEventData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldEventData d = new WorldEventData();
        // A missing key leaves Long.MIN_VALUE, the same as the field default, so the day counts as
        // never rolled.
        d.lastBloomRollDay = tag.contains("bloom_day") ? tag.getLong("bloom_day") : Long.MIN_VALUE;
        d.bloomActive = tag.getBoolean("bloom_active");
        for (long l : tag.getLongArray("bloom_caps")) d.bloomCaps.add(l);
        d.nextMerchantDay = tag.contains("merchant_day") ? tag.getLong("merchant_day") : Long.MIN_VALUE;
        d.merchantLeavesAt = tag.contains("merchant_leaves") ? tag.getLong("merchant_leaves") : Long.MIN_VALUE;
        // 10 is the NBT compound type id; getList gives an empty list when the key is absent or
        // holds another element type.
        ListTag el = tag.getList("eruptions", 10);
        for (int i = 0; i < el.size(); i++) {
            CompoundTag e = el.getCompound(i);
            // A missing or unreadable centre falls back to the origin rather than dropping the
            // eruption.
            BlockPos centre = NbtUtils.readBlockPos(e, "centre").orElse(BlockPos.ZERO);
            Eruption.State st = new Eruption.State(centre, e.getLong("start"));
            // 12 is the long-array type id, which is what makes the cast to LongArrayTag below
            // hold.
            ListTag ll = e.getList("layers", 12);
            for (int j = 0; j < ll.size(); j++) {
                long[] cells = ((LongArrayTag) ll.get(j)).getAsLongArray();
                List<Long> layer = new ArrayList<>(cells.length);
                for (long l : cells) layer.add(l);
                st.layers.add(layer);
            }
            d.eruptions.add(st);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Long.MIN_VALUE is written as is, so on reload contains finds the key and the same
        // sentinel comes back.
        tag.putLong("bloom_day", lastBloomRollDay);
        tag.putBoolean("bloom_active", bloomActive);
        tag.putLongArray("bloom_caps", bloomCaps);
        tag.putLong("merchant_day", nextMerchantDay);
        tag.putLong("merchant_leaves", merchantLeavesAt);
        ListTag el = new ListTag();
        for (Eruption.State e : eruptions) {
            CompoundTag ct = new CompoundTag();
            ct.put("centre", NbtUtils.writeBlockPos(e.centre));
            ct.putLong("start", e.start);
            ListTag ll = new ListTag();
            // Each layer becomes its own LongArrayTag, matching the type 12 list that load reads.
            for (List<Long> layer : e.layers) ll.add(new LongArrayTag(layer));
            ct.put("layers", ll);
            el.add(ct);
        }
        tag.put("eruptions", el);
        return tag;
    }
}
