/*
 * Holds one colony's mutable data: morale, founding, a workplace per colonist role, zones, towers,
 * a repair queue, per-scout and per-template days, and raid counters, plus diagnostic fields kept
 * only in memory. save() writes every persisted field into a new CompoundTag, and load() reads the
 * same keys back, using each field's initial default when a key is absent. load() appends to the
 * existing collections and never clears them, so loading into an instance that already has entries
 * keeps those entries.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.entity.ColonistRole;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Colony data layer, saved to and loaded from a {@link CompoundTag}.
 *
 * <pre>
 *   tag.put(key, state.save());
 *   ...
 *   state.load(tag.getCompound(key));
 * </pre>
 *
 * The diagnostic snapshot fields are not persisted.
 */
public final class ColonyDevState {

    // =================================================================
    //  Sub-types  (serialisable — live here as nested classes)
    // =================================================================

    public enum ZoneType { FIELD, MINE, WAREHOUSE }

    /**
     * Saved as a block position plus the enum constant's name; on load, entries whose name matches
     * no ZoneType are dropped.
     */
    public record Zone(BlockPos pos, ZoneType type) {}

    /** A damaged block queued for repair. */
    public static final class Repair {
        /**
         * Saved as a packed long, unlike zone and work positions, which use the NbtUtils position
         * format.
         */
        public final BlockPos pos;
        public final BlockState state;
        /**
         * Fixed at construction; only tries changes afterwards.
         */
        public final long day;
        /** repair attempts so far */
        public int tries;
        public Repair(BlockPos pos, BlockState state, long day) {
            this.pos = pos; this.state = state; this.day = day;
        }
    }

    // =================================================================
    //  Fields
    // =================================================================

    public int morale = 60;
    /**
     * Saved under the key "carry" and read back as 0.0 when absent.
     */
    public double growthCarry;

    public boolean founded;
    /** Colony founder, if any */
    @Nullable public UUID founder;
    /**
     * Stays -1 when the saved tag has no "arrival_day" key.
     */
    public long lastArrivalDay = -1L;

    /**
     * Each entry is saved under its role's id string, and load looks up only the ids of the
     * current ColonistRole constants, so a saved key matching no role is ignored.
     */
    public final Map<ColonistRole, BlockPos> work = new EnumMap<>(ColonistRole.class);
    /** Number of annexes. */
    public int annexes;
    public final List<Zone> zones = new ArrayList<>();
    /**
     * Saved as a list of packed longs; list order is kept through save and load.
     */
    public final List<BlockPos> towers = new ArrayList<>();
    public final List<Repair> repairs = new ArrayList<>();

    /** day of the last show */
    public long lastShow = -1_000_000L;

    // -- Scout state --
    /** Scout day, keyed by id */
    public final Map<UUID, Long> scoutDay = new HashMap<>();
    /** Shown positions per scout; persisted as long[]s */
    public final Map<UUID, Set<Long>> scoutShown = new HashMap<>();

    // -- Template days (persisted) --
    public final Map<UUID, Long> templateDay = new HashMap<>();

    // -- Raid watcher --
    /** last day a warning was emitted for (-1 = never) */
    public long warnedAttack = -1L;
    public boolean raidSeen;
    /**
     * Both stay -1 when their keys are missing from the saved tag.
     */
    public int seenLost = -1, seenWon = -1;

    // -- Diagnostic snapshot (not persisted) --
    public final int[] factors = new int[7];
    /**
     * Diagnostic only, so it resets to 60 on every new instance instead of being restored.
     */
    public int target = 60;
    public int decorCount = -1;       // -1 = never computed
    public long decorScanAt;
    public int bedCount = -1;
    public String blocker = "";

    // =================================================================
    //  Persistence
    // =================================================================

    public CompoundTag save() {
        // A new tag on each call, so the caller owns the result and can store it under any key.
        CompoundTag tag = new CompoundTag();
        tag.putInt("morale", morale);
        tag.putDouble("carry", growthCarry);
        tag.putBoolean("founded", founded);
        if (founder != null) tag.putUUID("founder", founder);
        tag.putLong("arrival_day", lastArrivalDay);

        CompoundTag workTag = new CompoundTag();
        work.forEach((role, pos) -> workTag.put(role.id, NbtUtils.writeBlockPos(pos)));
        tag.put("work", workTag);

        tag.putInt("annexes", annexes);

        ListTag zoneList = new ListTag();
        for (Zone z : zones) {
            CompoundTag ct = new CompoundTag();
            ct.put("pos", NbtUtils.writeBlockPos(z.pos()));
            ct.putString("type", z.type().name());
            zoneList.add(ct);
        }
        tag.put("zones", zoneList);

        ListTag towerList = new ListTag();
        // BlockPos.asLong packs the coordinates into one long, and BlockPos.of on load unpacks it.
        for (BlockPos p : towers) towerList.add(LongTag.valueOf(p.asLong()));
        tag.put("towers", towerList);

        ListTag repairList = new ListTag();
        for (Repair r : repairs) {
            CompoundTag ct = new CompoundTag();
            ct.putLong("pos", r.pos.asLong());
            ct.put("state", NbtUtils.writeBlockState(r.state));
            ct.putLong("day", r.day);
            ct.putInt("tries", r.tries);
            repairList.add(ct);
        }
        tag.put("repairs", repairList);

        tag.putLong("show", lastShow);

        ListTag scoutList = new ListTag();
        // Iteration follows scoutDay, so a scoutShown set whose id has no scoutDay entry is not
        // written.
        for (var e : scoutDay.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putUUID("id", e.getKey());
            ct.putLong("day", e.getValue());
            Set<Long> shown = scoutShown.get(e.getKey());
            // The set is written as a long array; a scout with no set gets no "shown" key at all.
            if (shown != null) ct.putLongArray("shown",
                    shown.stream().mapToLong(Long::longValue).toArray());
            scoutList.add(ct);
        }
        tag.put("scouts", scoutList);

        ListTag tmplList = new ListTag();
        templateDay.forEach((id, day) -> {
            CompoundTag ct = new CompoundTag();
            ct.putUUID("id", id);
            ct.putLong("day", day);
            tmplList.add(ct);
        });
        tag.put("templates", tmplList);

        tag.putLong("warned", warnedAttack);
        tag.putBoolean("raid_seen", raidSeen);
        tag.putInt("seen_lost", seenLost);
        tag.putInt("seen_won", seenWon);

        return tag;
    }

    /**
     * Expects a tag produced by save(); keys missing from it fall back to defaults.
     */
    public void load(CompoundTag tag) {
        // An empty tag returns before any field is touched, so the instance keeps its current
        // values, for example morale 60 on a new instance.
        if (tag.isEmpty()) return;

        // getInt returns 0 for a missing key, so contains() is needed to tell a missing key apart
        // from a saved 0 and to restore 60 instead.
        morale = tag.contains("morale") ? tag.getInt("morale") : 60;
        growthCarry = tag.getDouble("carry");
        founded = tag.getBoolean("founded");
        founder = tag.hasUUID("founder") ? tag.getUUID("founder") : null;
        lastArrivalDay = tag.contains("arrival_day") ? tag.getLong("arrival_day") : -1L;

        CompoundTag workTag = tag.getCompound("work");
        for (ColonistRole role : ColonistRole.values())
            NbtUtils.readBlockPos(workTag, role.id).ifPresent(p -> work.put(role, p));

        annexes = tag.getInt("annexes");

        // 10 is the compound tag id; getList returns an empty list when the stored list holds
        // another element type.
        ListTag zoneList = tag.getList("zones", 10);
        for (int i = 0; i < zoneList.size(); i++) {
            CompoundTag ct = zoneList.getCompound(i);
            ZoneType type;
            // Skips the whole entry, so a zone with an unknown type name is dropped rather than
            // failing the load.
            try { type = ZoneType.valueOf(ct.getString("type")); } catch (IllegalArgumentException e) { continue; }
            NbtUtils.readBlockPos(ct, "pos").ifPresent(p -> zones.add(new Zone(p, type)));
        }

        // 4 is the long tag id, so every element passed by getList is a LongTag and the cast
        // holds.
        ListTag towerList = tag.getList("towers", 4);
        for (Tag t : towerList) towers.add(BlockPos.of(((LongTag) t).getAsLong()));

        ListTag repairList = tag.getList("repairs", 10);
        for (int i = 0; i < repairList.size(); i++) {
            CompoundTag ct = repairList.getCompound(i);
            // readBlockState yields air when the saved block is not in the block registry, and
            // such entries are dropped on the next line.
            BlockState state = NbtUtils.readBlockState(
                    BuiltInRegistries.BLOCK.asLookup(), ct.getCompound("state"));
            if (state.isAir()) continue;
            Repair r = new Repair(BlockPos.of(ct.getLong("pos")), state, ct.getLong("day"));
            // Restored after construction because the constructor takes no tries value.
            r.tries = ct.getInt("tries");
            repairs.add(r);
        }

        // Same far-past default as the field, used when "show" is absent.
        lastShow = tag.contains("show") ? tag.getLong("show") : -1_000_000L;

        ListTag scoutList = tag.getList("scouts", 10);
        for (int i = 0; i < scoutList.size(); i++) {
            CompoundTag ct = scoutList.getCompound(i);
            // Entries without an id are skipped, so no null key reaches scoutDay.
            if (!ct.hasUUID("id")) continue;
            UUID id = ct.getUUID("id");
            scoutDay.put(id, ct.getLong("day"));
            // getLongArray gives an empty array for a missing key, so each loaded scout gets a
            // set, empty when none was saved.
            Set<Long> shown = new HashSet<>();
            for (long l : ct.getLongArray("shown")) shown.add(l);
            scoutShown.put(id, shown);
        }

        ListTag tmplList = tag.getList("templates", 10);
        for (int i = 0; i < tmplList.size(); i++) {
            CompoundTag ct = tmplList.getCompound(i);
            // Entries lacking an id are ignored, while a missing day reads as 0.
            if (ct.hasUUID("id")) templateDay.put(ct.getUUID("id"), ct.getLong("day"));
        }

        // -1 means no warning was emitted, matching the field's initial value.
        warnedAttack = tag.contains("warned") ? tag.getLong("warned") : -1L;
        raidSeen = tag.getBoolean("raid_seen");
        seenLost = tag.contains("seen_lost") ? tag.getInt("seen_lost") : -1;
        seenWon = tag.contains("seen_won") ? tag.getInt("seen_won") : -1;
    }
}
