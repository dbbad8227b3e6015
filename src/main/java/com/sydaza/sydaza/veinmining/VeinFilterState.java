package com.sydaza.sydaza.veinmining;

import com.sydaza.sydaza.common.OreFamilies;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-persisted per-player vein-mining target filters.
 *
 * <p>Storage format (inside player persistent NBT, key {@link #DATA_KEY}):
 * <pre>
 *   sydaza_vein_filter: {
 *     copper:   1b,   // present = disabled; absent = enabled
 *     gold:     1b
 *   }
 * </pre>
 */
public final class VeinFilterState {

    private VeinFilterState() {}

    /**
     * Storage keys persisted in {@link #DATA_KEY}. Ore-family keys come from
     * {@link OreFamilies#NAMES}, followed by the "wood" and "other_ores" keys.
     */
    public static final List<String> FILTERABLE_FAMILIES = buildFilterableFamilies();

    /**
     * Index i here is bit i in computeEnabledBitmask, so this order must match whatever reads the
     * mask. The mask only holds 32 keys, because 1 << i wraps for i of 32 and above.
     */
    private static List<String> buildFilterableFamilies() {
        List<String> keys = new ArrayList<>(OreFamilies.NAMES);
        keys.add("wood");
        keys.add("other_ores");
        return List.copyOf(keys);
    }

    private static final String DATA_KEY = "sydaza_vein_filter";

    /** Set whether a family is enabled (true = mine it) for the given player. */
    public static void setEnabled(ServerPlayer player, String family, boolean enabled) {
        CompoundTag root = player.getPersistentData();
        // getCompound returns a new empty tag when the key is missing, and that tag is not
        // attached to root, so it is put back below.
        CompoundTag filterData = root.getCompound(DATA_KEY);
        if (enabled) {
            filterData.remove(family);
        } else {
            // Only disabled families are stored, and enabling removes the key, so a player with no
            // data has every family enabled.
            filterData.putBoolean(family, true);
        }
        root.put(DATA_KEY, filterData);
    }

    /** Returns true if the family is disabled (should not be mined) for the given player. */
    public static boolean isDisabled(ServerPlayer player, String family) {
        // A missing compound or key reads as false, so unknown family names count as enabled.
        return player.getPersistentData().getCompound(DATA_KEY).getBoolean(family);
    }

    /** 
     * Build a wire bitmask for the sync packet.
     * 
     * <p>Each bit corresponds to a filterable family key at its index in
     * {@link #FILTERABLE_FAMILIES}. Bit set means "enabled".
     */
    public static int computeEnabledBitmask(ServerPlayer player) {
        int mask = 0;
        for (int i = 0; i < FILTERABLE_FAMILIES.size(); i++) {
            if (!isDisabled(player, FILTERABLE_FAMILIES.get(i))) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /**
     * Copy vein-mining filter settings from one player to another.
     *
     * <p>Copies the persistent NBT compound holding the filter settings; nothing is copied
     * when the source has no filters set.
     */
    public static void copy(ServerPlayer from, ServerPlayer to) {
        CompoundTag fromData = from.getPersistentData();
        CompoundTag filterData = fromData.getCompound(DATA_KEY);
        // An empty source leaves the target's existing filters in place instead of clearing them.
        if (!filterData.isEmpty()) {
            // Copied so that later edits on one player do not show up on the other.
            to.getPersistentData().put(DATA_KEY, filterData.copy());
        }
    }
}
