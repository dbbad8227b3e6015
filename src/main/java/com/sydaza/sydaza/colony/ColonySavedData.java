/*
 * Keeps all colony state for a server in one SavedData held in the overworld's data storage, along
 * with claimed world-gen sites, lairs, faction bases, typed points and map ids keyed by position.
 * get() returns that single instance through a static cache that is cleared when the server stops.
 * Each Colony carries its raid, chest, beds, queued arrivals, per-player orders and side state,
 * and load and save read and write the same keys in step. Mutators are synchronized and call
 * setDirty so changes get written. Spatial queries scan their lists and keep the closest entry
 * within maxDist by squared distance; the Level overloads for structures return null outside the
 * overworld.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.entity.ColonistRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Subscribed to the event bus so the static onServerStopped handler runs and drops the cached
 * instance.
 */
@EventBusSubscriber(modid = "sydaza")
public class ColonySavedData extends SavedData {
    /**
     * Key under which the data storage saves and finds this data.
     */
    private static final String DATA_ID = "sydaza_colonies";

    /**
     * A colonist role due to arrive at a game tick; save stores the role by its enum ordinal.
     */
    public static class Pending {
        public final ColonistRole role;

        public final long atTick;

        public Pending(ColonistRole r, long at) {
            role = r;
            atTick = at;
        }
    }

    /**
     * State of a raid in progress, written as one compound under the colony's "raid" key.
     */
    public static final class RaidRecord {
        public int kind;

        public int strength;

        public int waves;

        public int perWave;

        public int wave;

        /**
         * Defaults to 1, and load also clamps it to at least 1, so a missing or zero stored value
         * never yields an empty wave.
         */
        public int waveSize = 1;

        public long ticksLeft;

        public long nextWaveIn;

        public long elapsed;

        public boolean choicePending;

        /**
         * Defaults to 1.0; load keeps 1.0 when the key is absent, since reading a missing double
         * would give 0.
         */
        public double rewardMultiplier = 1.0;

        public int residentDeaths, failedSpawns;

        /**
         * Saved as lists of UUID int-array tags, in list order.
         */
        public final List<UUID> raiders = new ArrayList<>(), reinforcements = new ArrayList<>();

        /**
         * A set, so a fighter counted twice is kept once; its save order follows the HashSet and
         * is not stable.
         */
        public final Set<UUID> fighters = new HashSet<>();

        /**
         * Free-form compound saved and restored as is; on load it is replaced by the stored
         * compound, or by an empty one when the key is missing.
         */
        public net.minecraft.nbt.CompoundTag extra = new net.minecraft.nbt.CompoundTag();

        net.minecraft.nbt.CompoundTag save() {
            var n = new net.minecraft.nbt.CompoundTag();
            n.putInt("kind", kind);
            n.putInt("strength", strength);
            n.putInt("waves", waves);
            n.putInt("per_wave", perWave);
            n.putInt("wave", wave);
            n.putInt("wave_size", waveSize);
            n.putLong("ticks_left", ticksLeft);
            n.putLong("next_wave_in", nextWaveIn);
            n.putLong("elapsed", elapsed);
            n.putBoolean("choice", choicePending);
            n.putDouble("reward", rewardMultiplier);
            n.putInt("deaths", residentDeaths);
            n.putInt("failed", failedSpawns);
            n.put("raiders", uuids(raiders));
            n.put("reinforcements", uuids(reinforcements));
            n.put("fighters", uuids(fighters));
            n.put("extra", extra);
            return n;
        }

        /**
         * Missing int and long keys read as 0. Waves and waveSize are clamped, so a stored waves
         * of 0 becomes 1.
         */
        static RaidRecord load(net.minecraft.nbt.CompoundTag n) {
            RaidRecord r = new RaidRecord();
            r.kind = n.getInt("kind");
            r.strength = n.getInt("strength");
            r.waves = Math.max(1, n.getInt("waves"));
            r.perWave = n.getInt("per_wave");
            r.wave = n.getInt("wave");
            r.waveSize = Math.max(1, n.getInt("wave_size"));
            r.ticksLeft = n.getLong("ticks_left");
            r.nextWaveIn = n.getLong("next_wave_in");
            r.elapsed = n.getLong("elapsed");
            r.choicePending = n.getBoolean("choice");
            r.rewardMultiplier = n.contains("reward")
                    ? n.getDouble("reward")
                    : 1.0;
            r.residentDeaths = n.getInt("deaths");
            r.failedSpawns = n.getInt("failed");
            // Lists are read as int-array lists because createUUID writes int arrays; a list
            // stored with another element type reads as empty.
            readUuids(n.getList("raiders", net.minecraft.nbt.Tag.TAG_INT_ARRAY), r.raiders);
            readUuids(n.getList("reinforcements", net.minecraft.nbt.Tag.TAG_INT_ARRAY), r.reinforcements);
            readUuids(n.getList("fighters", net.minecraft.nbt.Tag.TAG_INT_ARRAY), r.fighters);
            r.extra = n.getCompound("extra");
            return r;
        }

        private static net.minecraft.nbt.ListTag uuids(Collection<UUID> ids) {
            var l = new net.minecraft.nbt.ListTag();
            for (var id : ids) l.add(net.minecraft.nbt.NbtUtils.createUUID(id));
            return l;
        }

        private static void readUuids(net.minecraft.nbt.ListTag l, Collection<UUID> out) {
            for (var t : l) out.add(net.minecraft.nbt.NbtUtils.loadUUID(t));
        }
    }

    /**
     * One settlement and all its persisted state; instances are shared by reference through all()
     * and nearest().
     */
    public static class Colony {
        public final BlockPos center;

        /**
         * Overworld unless load finds a parseable dimension string.
         */
        public ResourceKey<Level> dimension = Level.OVERWORLD;

        public @Nullable RaidRecord raid;

        public final String variant;
        public long nextAttackTick;

        public @Nullable BlockPos silo;

        public @Nullable BlockPos forge;

        /**
         * Bed position per role; save writes each under the role's id string, and load looks up
         * every current role's id.
         */
        public final java.util.Map<ColonistRole, BlockPos> beds = new java.util.EnumMap<>(ColonistRole.class);

        public final List<Pending> pending = new ArrayList<>();

        public int prosperity;

        /**
         * Starts at 1 and load clamps it to at least 1; built defaults to this value when its key
         * is missing.
         */
        public int level = 1;

        public int built = 1;

        public Faction faction = Faction.MYCILIAN;

        public int slotsUsed;

        public int raidsWon, raidsLost;

        public int flawlessRaids, swiftRaids;

        /**
         * Per-player pair of longs, saved as "day" then "mask".
         */
        public final java.util.Map<UUID, long[]> orders = new java.util.HashMap<>();

        /**
         * Twenty-seven slots; the dirty listener is attached in add() or in load(), not here.
         */
        public final net.minecraft.world.SimpleContainer chest = new net.minecraft.world.SimpleContainer(27);

        public @Nullable BlockPos heart;

        /**
         * Per-player pair of ints saved as "index" and "progress"; save reads the first two
         * entries of each array.
         */
        public final java.util.Map<UUID, int[]> side = new java.util.HashMap<>();

        /**
         * Returns a copy, or a fresh {0, 0} for an unknown player, so edits by the caller only
         * take effect through setSideState.
         */
        public int[] sideState(UUID player) {
            var s = side.get(player);
            return s == null ? new int[2] : s.clone();
        }

        /**
         * Stores a clone, so later changes to the caller's array do not reach the saved state; it
         * does not call setDirty.
         */
        public void setSideState(UUID player, int[] state) {
            side.put(player, state.clone());
        }

        /**
         * Development state saved and loaded through its own compound under "dev".
         */
        public final com.sydaza.sydaza.colony.dev.ColonyDevState dev = new com.sydaza.sydaza.colony.dev.ColonyDevState();

        public Colony(BlockPos center, String variant, long next) {
            this.center = center;
            this.variant = variant;
            this.nextAttackTick = next;
        }

        /**
         * Compares dimension keys, so a colony matches only levels of its recorded dimension.
         */
        public boolean isIn(Level level) {
            return dimension.equals(level.dimension());
        }
    }

    private final List<Colony> colonies = new ArrayList<>();

    private final List<BlockPos> lairs = new ArrayList<>();

    /**
     * Minimum horizontal spacing in blocks per site kind; claimSite uses 60 for any kind not
     * listed.
     */
    private static final java.util.Map<String, Integer> SPACING = java.util.Map.of("village",
            80, "lair",
            90, "fortress",
            90, "outpost",
            50, "cavern",
            45, "camp",
            50, "cache",
            64, "ruins",
            60);

    /**
     * Two sites only conflict when their heights differ by less than this many blocks, so stacked
     * underground and surface sites can coexist.
     */
    private static final int VERTICAL_OVERLAP = 28;

    /**
     * Small kinds are allowed much closer to large ones; see claimSite.
     */
    private static final java.util.Set<String> SMALL = java.util.Set.of("cache", "ruins");

    public record Site(BlockPos pos, String kind) {}

    /**
     * Claimed generation sites; colonies, lairs and bases are added to the check in claimSite but
     * are kept in their own lists.
     */
    private final List<Site> sites = new ArrayList<>();

    /**
     * Checks the new site against every claimed site, colony center (as "village"), lair and base;
     * points are not checked. Required distance: a small new site uses its own spacing, a large
     * one next to a small site uses the small site's spacing, and two large ones use the larger of
     * the two. Any small/large pair is then capped at 24. Example: a "camp" (50) beside a
     * "fortress" (90) needs 90, so at dx 60 and a height gap of 10, 3600 < 8100 rejects it. A
     * "cache" beside a "village" needs only 24.
     */
    public synchronized boolean claimSite(BlockPos pos, String kind) {
        int own = SPACING.getOrDefault(kind, 60);
        List<Site> all = new ArrayList<>(sites);
        for (var col : colonies) all.add(new Site(col.center, "village"));
        for (var l : lairs) all.add(new Site(l, "lair"));
        for (var b : bases) all.add(new Site(b.pos(), b.type()));
        for (var s : all) {
            int need = SMALL.contains(kind) ? own
                    : SMALL.contains(s.kind()) ? SPACING.getOrDefault(s.kind(), 60)
                            : Math.max(own, SPACING.getOrDefault(s.kind(), 60));
            // small sites may sit close to a large one
            if (SMALL.contains(kind) && !SMALL.contains(s.kind())) need = Math.min(need, 24);
            else if (SMALL.contains(s.kind()) && !SMALL.contains(kind)) need = Math.min(need, 24);
            // The squares are taken in long, so far-apart coordinates do not overflow int.
            long dx = pos.getX() - s.pos().getX(), dz = pos.getZ() - s.pos().getZ();
            if (dx * dx + dz * dz < (long) need * need
                    && Math.abs(pos.getY() - s.pos().getY()) < VERTICAL_OVERLAP) return false;
        }
        // A site is recorded only when nothing conflicts, so a false return leaves the data
        // unchanged.
        sites.add(new Site(pos, kind));
        setDirty();
        return true;
    }

    public record Base(BlockPos pos, String type) {}

    /**
     * Typed markers kept apart from bases; settlementsNear counts only those of type "ruins".
     */
    private final List<Base> points = new ArrayList<>();

    public synchronized void addPoint(BlockPos pos, String type) {
        points.add(new Base(pos, type));
        setDirty();
    }

    /**
     * Only points of the given type count. The bound is inclusive, and since an equal distance
     * also passes, the later of two equally close points wins.
     */
    public synchronized @Nullable Base nearestPoint(BlockPos pos, double maxDist, String type) {
        Base best = null;
        double bd = maxDist * maxDist;
        for (var p : points) {
            double d = p.pos().distSqr(pos);
            if (!p.type().equals(type) || !(d <= bd)) continue;
            bd = d;
            best = p;
        }
        return best;
    }

    private final List<Base> bases = new ArrayList<>();

    public synchronized void addBase(BlockPos pos, String type) {
        bases.add(new Base(pos, type));
        setDirty();
    }

    public synchronized @Nullable Base nearestBase(BlockPos pos, double maxDist, String type) {
        Base best = null;
        double bd = maxDist * maxDist;
        for (var b : bases) {
            double d = b.pos().distSqr(pos);
            if (!b.type().equals(type) || !(d <= bd)) continue;
            bd = d;
            best = b;
        }
        return best;
    }

    /**
     * Only "camp" bases belong to MYCILIAN; every other type maps to IGNEEN.
     */
    public static Faction factionOf(Base b) {
        return b.type().equals("camp") ? Faction.MYCILIAN
                : Faction.IGNEEN;
    }

    /**
     * Counts only claimed sites, inside a square of side 2·radius+1 around c rather than a circle;
     * the TreeMap orders the counts by kind.
     */
    public synchronized java.util.Map<String, Integer> countSites(BlockPos c, int radius) {
        java.util.Map<String, Integer> m = new java.util.TreeMap<>();
        for (var s : sites) {
            if (Math.abs(s.pos().getX() - c.getX()) <= radius && Math.abs(s.pos().getZ() - c.getZ()) <= radius) m.merge(s.kind(), 1,
                    Integer::sum);
        }
        return m;
    }

    public synchronized @Nullable Base nearestBaseOf(BlockPos pos, double maxDist, Faction f) {
        Base best = null;
        double bd = maxDist * maxDist;
        for (var b : bases) {
            double d = b.pos().distSqr(pos);
            if (factionOf(b) == f && d <= bd) {
                bd = d;
                best = b;
            }
        }
        return best;
    }

    /**
     * Structure lookups are limited to the overworld.
     */
    private static boolean structuresIn(Level level) {
        return level.dimension() == Level.OVERWORLD;
    }

    public @Nullable Base nearestPoint(Level level, BlockPos pos, double maxDist, String type) {
        return structuresIn(level) ? nearestPoint(pos, maxDist, type) : null;
    }

    public @Nullable Base nearestBase(Level level, BlockPos pos, double maxDist, String type) {
        return structuresIn(level) ? nearestBase(pos, maxDist, type) : null;
    }

    public @Nullable Base nearestBaseOf(Level level, BlockPos pos, double maxDist, Faction f) {
        return structuresIn(level) ? nearestBaseOf(pos, maxDist, f) : null;
    }

    public @Nullable BlockPos nearestLair(Level level, BlockPos pos, double maxDist) {
        return structuresIn(level) ? nearestLair(pos, maxDist) : null;
    }

    /**
     * Colonies are filtered by their own dimension, but bases, lairs and ruins points only count
     * in the overworld. Distance ignores height, and a position recorded in more than one list
     * appears once per list.
     */
    public synchronized List<BlockPos> settlementsNear(Level level, BlockPos pos, double horizontalRadius) {
        List<BlockPos> out = new ArrayList<>();
        double r2 = horizontalRadius * horizontalRadius;
        for (var colony : colonies) {
            if (colony.isIn(level) && horizDistSqr(colony.center, pos) <= r2) out.add(colony.center);
        }
        if (structuresIn(level)) {
            for (var base : bases) {
                if (horizDistSqr(base.pos(), pos) <= r2) out.add(base.pos());
            }
            for (var lair : lairs) {
                if (horizDistSqr(lair, pos) <= r2) out.add(lair);
            }
            for (var point : points) {
                if (point.type().equals("ruins") && horizDistSqr(point.pos(), pos) <= r2) out.add(point.pos());
            }
        }
        return out;
    }

    private static double horizDistSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Keyed by BlockPos.asLong, so lookups need the exact block position.
     */
    private final java.util.Map<Long, Integer> mapIds = new java.util.HashMap<>();

    public synchronized @Nullable Integer mapId(BlockPos pos) {
        return mapIds.get(pos.asLong());
    }

    public synchronized void setMapId(BlockPos pos, int id) {
        mapIds.put(pos.asLong(), id);
        setDirty();
    }

    /**
     * Volatile so a value set on one thread is seen by others; it is checked against the storage
     * instance, so a new server's storage forces a fresh lookup.
     */
    private static volatile Cached cached;

    private record Cached(net.minecraft.world.level.storage.DimensionDataStorage storage, ColonySavedData data) {}

    @net.neoforged.bus.api.SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Prevents a later server in the same process from reusing data tied to the old storage.
        cached = null;
    }

    public static ColonySavedData get(ServerLevel level) {
        // all colony data lives in the overworld storage
        var storage = level.getServer().overworld().getDataStorage();
        var known = cached;
        // Fast path without locking when the cached entry belongs to this server's storage.
        if (known != null && known.storage() == storage) return known.data();
        // Locking on the storage keeps concurrent first callers from each building their own
        // instance; computeIfAbsent loads the saved data or creates an empty one.
        synchronized (storage) {
            ColonySavedData d = storage.computeIfAbsent(
                    new SavedData.Factory<>(ColonySavedData::new, ColonySavedData::load),
                    DATA_ID);
            cached = new Cached(storage, d);
            return d;
        }
    }

    public synchronized void addLair(BlockPos pos) {
        lairs.add(pos);
        setDirty();
    }

    /**
     * No type filter, and distance is full 3D, unlike settlementsNear.
     */
    public synchronized @Nullable BlockPos nearestLair(BlockPos pos, double maxDist) {
        BlockPos best = null;
        double bd = maxDist * maxDist;
        for (BlockPos l : lairs) {
            double d = l.distSqr(pos);
            if (d <= bd) {
                bd = d;
                best = l;
            }
        }
        return best;
    }

    /**
     * The listener marks the data dirty when the chest changes; colonies built in load get the
     * same listener there, because they skip add().
     */
    public synchronized void add(Colony c) {
        c.chest.addListener(con -> setDirty());
        colonies.add(c);
        setDirty();
    }

    /**
     * Prosperity needed to reach a level, e.g. level 3 needs 70. Levels 1 and below need 0, and
     * anything past 5 returns Integer.MAX_VALUE, which can never be met.
     */
    public static int prosperityForLevel(int level) {
        return switch (level) {
            case 2 -> 25;
            case 3 -> 70;
            case 4 -> 150;
            case 5 -> 260;
            default -> level <= 1 ? 0 : Integer.MAX_VALUE;
        };
    }

    public static final int MAX_LEVEL = 5;

    /**
     * Colony does not override equals, so this removes by identity and needs the instance returned
     * by this data.
     */
    public synchronized void remove(Colony c) {
        colonies.remove(c);
        setDirty();
    }

    /**
     * Returns a copy of the list, so callers can iterate while colonies are added or removed; the
     * Colony objects are still shared.
     */
    public synchronized List<Colony> all() {
        return new ArrayList<>(colonies);
    }

    /**
     * A null faction matches every faction, and only colonies in the given level are considered.
     */
    public synchronized @Nullable Colony nearest(Level level, BlockPos pos, double maxDist,
            @Nullable Faction faction) {
        Colony best = null;
        double bd = maxDist * maxDist;
        for (Colony c : colonies) {
            var d = c.center.distSqr(pos);
            if (c.isIn(level) && (faction == null || c.faction == faction) && d <= bd) {
                bd = d;
                best = c;
            }
        }
        return best;
    }

    public @Nullable Colony nearest(Level level, BlockPos pos, double maxDist) {
        return nearest(level, pos, maxDist, null);
    }

    public synchronized List<Colony> all(Level level) {
        List<Colony> out = new ArrayList<>();
        for (Colony c : colonies) if (c.isIn(level)) out.add(c);
        return out;
    }

    /**
     * Ignores dimension, so a colony in another dimension at nearby coordinates can be returned.
     */
    @Deprecated
    public synchronized @Nullable Colony nearest(BlockPos pos, double maxDist) {
        Colony best = null;
        double bd = maxDist * maxDist;
        for (Colony c : colonies) {
            var d = c.center.distSqr(pos);
            if (d <= bd) {
                bd = d;
                best = c;
            }
        }
        return best;
    }

    @Deprecated
    public synchronized @Nullable Colony nearest(BlockPos pos, double maxDist, @Nullable Faction f) {
        Colony best = null;
        double bd = maxDist * maxDist;
        for (Colony c : colonies) {
            var d = c.center.distSqr(pos);
            if ((f == null || c.faction == f) && d <= bd) {
                bd = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * Rebuilds every list from its key, and missing keys fall back to defaults. A missing center
     * becomes BlockPos.ZERO, and an unknown faction ordinal becomes MYCILIAN.
     */
    private static ColonySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        ColonySavedData data = new ColonySavedData();
        ListTag list = tag.getList("colonies", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag n = list.getCompound(i);
            Colony c = new Colony(NbtUtils.readBlockPos(n, "center").orElse(BlockPos.ZERO),
                    n.getString("variant"), n.getLong("next_attack"));
            c.prosperity = n.getInt("prosperity");
            c.level = Math.max(1, n.getInt("level"));
            // Older data without "built" takes the loaded level.
            c.built = n.contains("built") ? n.getInt("built") : c.level;
            var fac = Faction.byOrdinal(n.contains("faction") ? n.getInt("faction") : 0);
            c.faction = fac == null ? Faction.MYCILIAN : fac;
            c.slotsUsed = n.getInt("slots");
            c.raidsWon = n.getInt("raids_won");
            c.raidsLost = n.getInt("raids_lost");
            // The dimension is kept only when the string parses as a resource location; otherwise
            // it stays the overworld.
            if (n.contains("dimension", Tag.TAG_STRING)) {
                var dimension = net.minecraft.resources.ResourceLocation.tryParse(n.getString("dimension"));
                if (dimension != null) {
                    c.dimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, dimension);
                }
            }
            // A raid is restored only when a compound is present, so a saved null raid stays null.
            if (n.contains("raid", Tag.TAG_COMPOUND)) c.raid = RaidRecord.load(n.getCompound("raid"));
            c.chest.fromTag(n.getList("chest", Tag.TAG_COMPOUND), provider);
            // Listener attached here since these colonies bypass add(); it marks the data being
            // built.
            c.chest.addListener(con -> data.setDirty());
            c.flawlessRaids = n.getInt("flawless");
            c.swiftRaids = n.getInt("swift");
            var orderList = n.getList("orders", Tag.TAG_COMPOUND);
            for (int k = 0; k < orderList.size(); k++) {
                var t = orderList.getCompound(k);
                c.orders.put(t.getUUID("id"), new long[] { t.getLong("day"), t.getLong("mask") });
            }
            NbtUtils.readBlockPos(n, "heart").ifPresent(p -> c.heart = p);
            var sideList = n.getList("side", Tag.TAG_COMPOUND);
            for (int k = 0; k < sideList.size(); k++) {
                var st = sideList.getCompound(k);
                c.side.put(st.getUUID("id"), new int[] { st.getInt("index"), st.getInt("progress") });
            }
            NbtUtils.readBlockPos(n, "silo").ifPresent(p -> c.silo = p);
            NbtUtils.readBlockPos(n, "forge").ifPresent(p -> c.forge = p);
            CompoundTag bedTag = n.getCompound("beds");
            for (ColonistRole r : ColonistRole.values()) {
                NbtUtils.readBlockPos(bedTag, r.id).ifPresent(p -> c.beds.put(r, p));
            }
            ListTag pend = n.getList("pending", Tag.TAG_COMPOUND);
            for (int j = 0; j < pend.size(); j++) {
                CompoundTag q = pend.getCompound(j);
                int idx = q.getInt("role");
                // Roles are stored by ordinal, so an index outside the current enum is dropped
                // instead of throwing.
                if (idx >= 0 && idx < ColonistRole.values().length) {
                    c.pending.add(new Pending(ColonistRole.values()[idx], q.getLong("at")));
                }
            }
            c.dev.load(n.getCompound("dev"));
            data.colonies.add(c);
        }
        var lairList = tag.getList("lairs", Tag.TAG_COMPOUND);
        for (int i = 0; i < lairList.size(); i++)
            NbtUtils.readBlockPos(lairList.getCompound(i), "pos").ifPresent(data.lairs::add);
        var siteList = tag.getList("sites", Tag.TAG_COMPOUND);
        for (int i = 0; i < siteList.size(); i++) {
            var n = siteList.getCompound(i);
            NbtUtils.readBlockPos(n, "pos").ifPresent(p -> data.sites.add(new Site(p, n.getString("kind"))));
        }
        var baseList = tag.getList("bases", Tag.TAG_COMPOUND);
        for (int i = 0; i < baseList.size(); i++) {
            var n = baseList.getCompound(i);
            NbtUtils.readBlockPos(n, "pos").ifPresent(p -> data.bases.add(new Base(p, n.getString("type"))));
        }
        var pointList = tag.getList("points", Tag.TAG_COMPOUND);
        for (int i = 0; i < pointList.size(); i++) {
            var n = pointList.getCompound(i);
            NbtUtils.readBlockPos(n, "pos").ifPresent(p -> data.points.add(new Base(p, n.getString("type"))));
        }
        var idList = tag.getList("map_ids", Tag.TAG_COMPOUND);
        for (int i = 0; i < idList.size(); i++) {
            var n = idList.getCompound(i);
            // Positions are stored already packed as longs, matching the mapIds keys.
            data.mapIds.put(n.getLong("pos"), n.getInt("id"));
        }
        return data;
    }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Colony c : colonies) {
            CompoundTag n = new CompoundTag();
            n.put("center", NbtUtils.writeBlockPos(c.center));
            n.putString("variant", c.variant);
            n.putLong("next_attack", c.nextAttackTick);
            n.putInt("prosperity", c.prosperity);
            n.putInt("level", c.level);
            n.putInt("built", c.built);
            // Faction is stored by ordinal, so reordering the Faction enum changes what saved
            // colonies load as.
            n.putInt("faction", c.faction.ordinal());
            n.putInt("slots", c.slotsUsed);
            n.putInt("raids_won", c.raidsWon);
            n.putInt("raids_lost", c.raidsLost);
            // The full dimension location string is written so load can rebuild the ResourceKey.
            n.putString("dimension", c.dimension.location().toString());
            if (c.raid != null) n.put("raid", c.raid.save());
            n.put("chest", c.chest.createTag(provider));
            n.putInt("flawless", c.flawlessRaids);
            n.putInt("swift", c.swiftRaids);
            var orderList = new ListTag();
            c.orders.forEach((id, state) -> {
                var t = new CompoundTag();
                t.putUUID("id", id);
                t.putLong("day", state[0]);
                t.putLong("mask", state[1]);
                orderList.add(t);
            });
            n.put("orders", orderList);
            if (c.heart != null) n.put("heart", NbtUtils.writeBlockPos(c.heart));
            var sideList = new ListTag();
            c.side.forEach((id, st) -> {
                var t = new CompoundTag();
                t.putUUID("id", id);
                t.putInt("index", st[0]);
                t.putInt("progress", st[1]);
                sideList.add(t);
            });
            n.put("side", sideList);
            if (c.silo != null) n.put("silo", NbtUtils.writeBlockPos(c.silo));
            if (c.forge != null) n.put("forge", NbtUtils.writeBlockPos(c.forge));
            CompoundTag bedTag = new CompoundTag();
            // Beds are keyed by the role's id string rather than its ordinal.
            c.beds.forEach((role, pos) -> bedTag.put(role.id, NbtUtils.writeBlockPos(pos)));
            n.put("beds", bedTag);
            ListTag pend = new ListTag();
            for (Pending p : c.pending) {
                CompoundTag q = new CompoundTag();
                // Pending roles are stored by ordinal, unlike beds, and load drops any index that
                // no longer fits the enum.
                q.putInt("role", p.role.ordinal());
                q.putLong("at", p.atTick);
                pend.add(q);
            }
            n.put("pending", pend);
            n.put("dev", c.dev.save());
            list.add(n);
        }
        tag.put("colonies", list);
        ListTag lairList = new ListTag();
        for (BlockPos l : lairs) {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(l));
            lairList.add(t);
        }
        tag.put("lairs", lairList);
        ListTag siteList = new ListTag();
        for (var s : sites) {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(s.pos()));
            t.putString("kind", s.kind());
            siteList.add(t);
        }
        tag.put("sites", siteList);
        ListTag baseList = new ListTag();
        for (var b : bases) {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(b.pos()));
            t.putString("type", b.type());
            baseList.add(t);
        }
        tag.put("bases", baseList);
        ListTag pointList = new ListTag();
        for (var p : points) {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(p.pos()));
            t.putString("type", p.type());
            pointList.add(t);
        }
        tag.put("points", pointList);
        ListTag idList = new ListTag();
        mapIds.forEach((pos, id) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", pos);
            t.putInt("id", id);
            idList.add(t);
        });
        tag.put("map_ids", idList);
        return tag;
    }
}
