package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks blocks a colony lost to raids and explosions so its builders can put
 * them back.
 *
 * When a raid starts the colony's structures are snapshotted; when it ends the
 * missing blocks are recorded as repairs. Crops come back young; other blocks
 * cost one item from the colony's stores unless they count as free. Blocks
 * broken by non-hostile players are forgotten rather than repaired.
 */
@EventBusSubscriber(modid = "sydaza")
public final class ColonyRepairs {
    private ColonyRepairs() {
    }

    /** Horizontal radius of the pre-raid snapshot around the colony center. */
    private static final int SNAPSHOT_RADIUS = 26;
    /** Runaway safety: past this many records we stop adding. */
    private static final int MAX_REPAIRS = 4000;
    /** Repairs older than this many days are dropped. */
    private static final long KEEP_DAYS = 6;
    /** Repairs that failed more often than this are dropped. */
    private static final int MAX_TRIES = 30;

    /** Per-colony raid snapshot: what stood before the fight, and positions
     *  removed by friendly hands (never repaired). */
    private static final class Snapshot {
        final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
        final LongOpenHashSet removedByFriends = new LongOpenHashSet();
    }

    private record Key(ResourceKey<Level> dimension, long center) {
    }

    private static final Map<Key, Snapshot> SNAPSHOTS = new HashMap<>();

    private static Key key(ServerLevel level, ColonySavedData.Colony colony) {
        return new Key(level.dimension(), colony.center.asLong());
    }

    // === tick: detect raid edges ================================================

    public static void observeRaid(ServerLevel level, ColonySavedData data,
                                   ColonySavedData.Colony colony) {
        ColonyDevState dev = colony.dev;
        // Negative counters mean this colony has never been observed. Take the current totals as
        // the baseline so raids from before tracking began cost no morale.
        if (dev.seenLost < 0 || dev.seenWon < 0) {
            dev.seenLost = colony.raidsLost;   // first sight: don't infer history
            dev.seenWon = colony.raidsWon;
        }
        boolean active = colony.raid != null;
        if (active && !dev.raidSeen) {
            dev.raidSeen = true;
            // This snapshot is the only record of the pre-raid layout. The raid-end branch diffs
            // against it.
            SNAPSHOTS.put(key(level, colony), snapshot(level, colony));
            ScoutService.onRaidStart(level, colony);
            data.setDirty();
        } else if (active && !SNAPSHOTS.containsKey(key(level, colony))) {
            // Snapshots live only in memory while raidSeen persists. After a reload mid-raid,
            // blocks lost before this point are not in the new snapshot and will never be
            // recorded.
            SNAPSHOTS.put(key(level, colony), snapshot(level, colony)); // loaded mid-raid
        } else if (!active && dev.raidSeen) {
            dev.raidSeen = false;
            // Without a snapshot nothing is recorded, but the morale and counter updates below
            // still run.
            Snapshot snap = SNAPSHOTS.remove(key(level, colony));
            int repairs = 0;
            if (snap != null) {
                repairs = diff(level, colony, snap);
                if (repairs > 0) {
                    announce(level, colony, Component.translatable(
                            "message.sydaza.repairs_needed", repairs));
                }
            }
            // A loss is checked first, so if both counters moved, the colony takes the -15 and not
            // the +5.
            if (colony.raidsLost > dev.seenLost) {
                ColonyMorale.add(colony, -15);
            } else if (colony.raidsWon > dev.seenWon) {
                ColonyMorale.add(colony, 5);
            }
            dev.seenLost = colony.raidsLost;
            dev.seenWon = colony.raidsWon;
            data.setDirty();
        } else if (!active && (colony.raidsLost != dev.seenLost || colony.raidsWon != dev.seenWon)) {
            // Raid counters changed without a raid being seen: just catch up.
            dev.seenLost = colony.raidsLost;
            dev.seenWon = colony.raidsWon;
            data.setDirty();
        }
    }

    // === snapshots ===============================================================

    private static Snapshot snapshot(ServerLevel level, ColonySavedData.Colony colony) {
        Snapshot snap = new Snapshot();
        BlockPos c = colony.center;
        // The box spans 53 x 15 x 53 blocks: 26 each way horizontally, from 2 below the center to
        // 12 above.
        SectionScan.forEach(level, c.offset(-SNAPSHOT_RADIUS, -2, -SNAPSHOT_RADIUS),
                c.offset(SNAPSHOT_RADIUS, 12, SNAPSHOT_RADIUS),
                ColonyRepairs::worthKeeping,
                (pos, state) -> snap.blocks.put(pos.asLong(), state));
        return snap;
    }

    /** What we bother remembering: built blocks (plus luminous roots and
     *  shroomlights), never fluids, fire, TNT or the colony heart. */
    private static boolean worthKeeping(BlockState state) {
        // Natural blocks are skipped except luminous roots and shroomlight. Fluids, fire, TNT and
        // the heart are never restored.
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && !state.is(BlockTags.FIRE)
                && (!ColonyBuilder.natural(state)
                    || state.is(ModBlocks.LUMINOUS_ROOTS.get())
                    || state.is(Blocks.SHROOMLIGHT))
                && !(state.getBlock() instanceof TntBlock)
                && !state.is(ModBlocks.COLONY_HEART.get());
    }

    /** Fill the colony's records with whatever is gone versus the snapshot. */
    private static int diff(ServerLevel level, ColonySavedData.Colony colony, Snapshot snap) {
        long today = Quests.today(level);
        int found = 0;
        LongOpenHashSet noted = noted(colony);
        for (var entry : snap.blocks.long2ObjectEntrySet()) {
            BlockPos pos = BlockPos.of(entry.getLongKey());
            if (snap.removedByFriends.contains(entry.getLongKey())) continue;
            if (!level.isLoaded(pos)) {
                // unloaded positions are skipped
                continue;
            }
            BlockState now = level.getBlockState(pos);
            // Block states are shared instances, so == is an exact state match. A spot rebuilt
            // with some other solid block is not gone and is not recorded.
            if (now == entry.getValue() || !isGone(now)) continue;
            if (add(colony, pos, entry.getValue(), today, noted)) found++;
        }
        return found;
    }

    /** Air, fire, or a replaceable block holding fluid. */
    private static boolean isGone(BlockState state) {
        // Replaceable blocks holding fluid count as gone, so a spot where fluid has flowed in is
        // still repaired.
        return state.isAir() || state.is(BlockTags.FIRE)
                || (!state.getFluidState().isEmpty() && state.canBeReplaced());
    }

    private static LongOpenHashSet noted(ColonySavedData.Colony colony) {
        LongOpenHashSet set = new LongOpenHashSet();
        for (ColonyDevState.Repair r : colony.dev.repairs) set.add(r.pos.asLong());
        return set;
    }

    private static boolean add(ColonySavedData.Colony colony, BlockPos pos, BlockState state,
                               long today, LongOpenHashSet noted) {
        List<ColonyDevState.Repair> repairs = colony.dev.repairs;
        // Once 4000 records exist, nothing more is added. A position already on the books is never
        // added twice.
        if (repairs.size() >= MAX_REPAIRS || noted.contains(pos.asLong())) return false;
        noted.add(pos.asLong());
        // Positions can arrive as mutable cursors, so the record keeps its own immutable copy.
        repairs.add(new ColonyDevState.Repair(pos.immutable(), state, today));
        return true;
    }

    // === explosions =============================================================

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.getAffectedBlocks().isEmpty()) return;
        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony near = data.nearest(level,
                BlockPos.containing(event.getExplosion().center()), 34);
        if (near == null) return;
        long today = Quests.today(level);
        boolean changed = false;
        // Null means the builder check has not run yet. The entity search then runs at most once
        // per blast.
        Boolean workersUp = null; // ask the world only once per blast
        Snapshot snap = SNAPSHOTS.get(key(level, near));
        LongOpenHashSet noted = noted(near);
        Iterator<BlockPos> it = event.getAffectedBlocks().iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            BlockState state = level.getBlockState(pos);
            if (!worthKeeping(state)) continue;
            // Costly blocks are only recorded. The explosion still destroys them the usual way.
            if (!isFree(state)) {
                changed |= add(near, pos, state, today, noted);
                continue;
            }
            // Free blocks: without a builder the spot is forgiven; with one it
            // is recorded for repair and removed without dropping anything.
            if (workersUp == null) workersUp = hasBuilder(level, near);
            if (!workersUp) {
                // Marking the snapshot keeps the end-of-raid diff from recording this spot. With
                // no raid snapshot the spot is simply not recorded.
                if (snap != null) snap.removedByFriends.add(pos.asLong());
                continue;
            }
            // A spot already on the books also counts here. When the 4000 cap blocks a new record,
            // the block is left to the explosion.
            if (add(near, pos, state, today, noted) || noted.contains(pos.asLong())) {
                changed = true;
                // Dropping the position from the explosion's list keeps the blast from breaking
                // it. It is removed below without drops.
                it.remove();
                BlockPos partner = partnerOf(pos, state);
                if (partner != null && level.getBlockState(partner).is(state.getBlock())) {
                    add(near, partner, level.getBlockState(partner), today, noted);
                }
                removeQuietly(level, pos, state);
            }
        }
        if (changed) data.setDirty();
    }

    /** Removes the block without drops, showing only the break particles. */
    private static void removeQuietly(ServerLevel level, BlockPos pos, BlockState state) {
        level.removeBlock(pos, false);
        level.levelEvent(2001, pos, Block.getId(state));
    }

    // === lifecycle ==============================================================

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SNAPSHOTS.clear();
    }

    /** A non-hostile player breaking a block near the colony: never repair that spot. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockPos pos = event.getPos();
        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony colony = data.nearest(level, pos, 40);
        if (colony == null) return;
        // Hostile players' damage stays on the books.
        if (MycilianReputation.levelOf(MycilianReputation.get(player, colony.faction))
                == MycilianReputation.Level.HOSTILE) return;
        Snapshot snap = SNAPSHOTS.get(key(level, colony));
        if (snap != null) snap.removedByFriends.add(pos.asLong());
        if (colony.dev.repairs.removeIf(r -> r.pos.equals(pos))) data.setDirty();
    }

    /**
     * Takes the given spots off the books: removes them from the repair
     * records and marks them in the current raid snapshot so they are never
     * repaired.
     */
    public static void forget(ServerLevel level, List<BlockPos> positions) {
        if (positions.isEmpty()) return;
        ColonySavedData data = ColonySavedData.get(level);
        // The colony is picked from the first position alone. Every position in the list is taken
        // off that colony's books.
        ColonySavedData.Colony colony = data.nearest(level, positions.get(0), 40);
        if (colony == null) return;
        Snapshot snap = SNAPSHOTS.get(key(level, colony));
        LongOpenHashSet set = new LongOpenHashSet();
        for (BlockPos pos : positions) {
            set.add(pos.asLong());
            if (snap != null) snap.removedByFriends.add(pos.asLong());
        }
        if (colony.dev.repairs.removeIf(r -> set.contains(r.pos.asLong()))) data.setDirty();
    }

    /** Drop records nobody came for and ones we can never finish. */
    public static void prune(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        long today = Quests.today(level);
        // A record goes when it is more than 6 days old (recorded on day 10, dropped on day 17) or
        // has failed more than 30 times. It also goes when its loaded spot now holds a different
        // block that is neither gone nor replaceable.
        boolean dirty = colony.dev.repairs.removeIf(r ->
                today - r.day > KEEP_DAYS
                        || r.tries > MAX_TRIES
                        || (level.isLoaded(r.pos)
                        && !isGone(level.getBlockState(r.pos))
                        && level.getBlockState(r.pos) != r.state
                        && !level.getBlockState(r.pos).canBeReplaced()));
        if (dirty) data.setDirty();
    }

    // === work ===================================================================

    /** Next spot to repair: lowest layer first, then nearest to the worker. */
    @Nullable
    public static ColonyDevState.Repair next(ServerLevel level, ColonySavedData.Colony colony,
                                             BlockPos from) {
        ColonyDevState.Repair best = null;
        double bestScore = Double.MAX_VALUE;
        // Only loaded spots are considered. With none, the result is null.
        int lowest = Integer.MAX_VALUE;
        for (ColonyDevState.Repair r : colony.dev.repairs) {
            if (level.isLoaded(r.pos)) lowest = Math.min(lowest, r.pos.getY());
        }
        for (ColonyDevState.Repair r : colony.dev.repairs) {
            // Only the lowest loaded layer and the one above it are eligible. With lowest = 64,
            // spots at y 64 and 65 qualify. Upper layers then get something to rest on.
            if (!level.isLoaded(r.pos) || r.pos.getY() > lowest + 1) continue;
            // 400 per failure equals 20 blocks of distance, since 20 squared is 400.
            double score = r.pos.distSqr(from) + r.tries * 400.0; // failed spots fall behind
            if (score < bestScore) {
                bestScore = score;
                best = r;
            }
        }
        return best;
    }

    /**
     * Whether a block can be rebuilt without materials: blocks without an
     * item, colony building blocks, bushes and crops.
     */
    public static boolean isFree(BlockState state) {
        net.minecraft.world.item.Item item = state.getBlock().asItem();
        // Blocks with no item form could never be paid for, so they are always free.
        return item == net.minecraft.world.item.Items.AIR
                || state.is(DevTags.COLONY_BUILDING_BLOCKS)
                || state.getBlock() instanceof BushBlock
                || state.is(BlockTags.CROPS);
    }

    /** True when this spot needs no more work (done or no longer gone). */
    public static boolean perform(ServerLevel level, ColonySavedData colonyData,
                                  ColonySavedData.Colony colony, ColonyDevState.Repair repair,
                                  MycilianEntity worker) {
        BlockState now = level.getBlockState(repair.pos);
        // Anything standing there already ends the job, even if it is not the recorded block.
        if (!isGone(now)) {
            colony.dev.repairs.remove(repair);
            colonyData.setDirty();
            return true;
        }
        if (!isFree(repair.state)) {
            Item material = repair.state.getBlock().asItem();
            if (!ColonyStorage.take(level, colony, material, 1)) {
                // A failed attempt both pushes the spot back in next() and counts toward the
                // 30-try limit in prune.
                repair.tries++;
                colonyData.setDirty();
                return false; // no materials: the spot waits
            }
        }
        // Shape updates are skipped so a half placed before its partner is not broken off in
        // between. Neighbours are notified once by blockUpdated below.
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        BlockState placed = young(repair.state);
        level.setBlock(repair.pos, placed, flags);
        // The spot is handled; a double block's other half is placed and
        // dropped from the records along with it.
        colony.dev.repairs.remove(repair);
        BlockPos partner = partnerOf(repair.pos, repair.state);
        if (partner != null) {
            Iterator<ColonyDevState.Repair> p = colony.dev.repairs.iterator();
            while (p.hasNext()) {
                ColonyDevState.Repair other = p.next();
                if (other.pos.equals(partner)) {
                    if (isGone(level.getBlockState(partner))) {
                        // The partner is restored from its own record, without its age lowered and
                        // without paying for it. Its record is dropped even when its spot was
                        // already filled.
                        level.setBlock(partner, other.state, flags);
                    }
                    p.remove();
                    break;
                }
            }
        }
        level.blockUpdated(repair.pos, repair.state.getBlock());
        var sound = repair.state.getSoundType(level, repair.pos, worker);
        level.playSound(null, repair.pos, sound.getPlaceSound(),
                SoundSource.BLOCKS, 0.9f, 1.0f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                repair.pos.getX() + 0.5, repair.pos.getY() + 0.5, repair.pos.getZ() + 0.5,
                4, 0.3, 0.3, 0.3, 0.0);
        colonyData.setDirty();
        return true;
    }

    /** Crops and bushes come back at their youngest age. */
    private static BlockState young(BlockState state) {
        // Crops use their own age-zero state.
        if (state.getBlock() instanceof CropBlock crop) {
            return crop.getStateForAge(0);
        }
        if (!(state.getBlock() instanceof BushBlock) && !state.is(BlockTags.CROPS)) {
            return state;
        }
        // other growing blocks: lowest value of an "age" property
        for (net.minecraft.world.level.block.state.properties.Property<?> prop
                : state.getProperties()) {
            if (prop instanceof net.minecraft.world.level.block.state.properties.IntegerProperty age
                    && "age".equals(prop.getName())) {
                int zero = Integer.MAX_VALUE;
                // The smallest allowed value is used rather than assuming the range starts at 0.
                for (int value : age.getPossibleValues()) zero = Math.min(zero, value);
                return state.setValue(age, zero);
            }
        }
        return state;
    }

    @Nullable
    private static BlockPos partnerOf(BlockPos pos, BlockState state) {
        if (state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            boolean lower = state.getValue(net.minecraft.world.level.block.state.properties
                    .BlockStateProperties.DOUBLE_BLOCK_HALF)
                    == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER;
            return lower ? pos.above() : pos.below();
        }
        if (state.getBlock() instanceof net.minecraft.world.level.block.BedBlock) {
            net.minecraft.core.Direction facing =
                    state.getValue(net.minecraft.world.level.block.BedBlock.FACING);
            boolean foot = state.getValue(net.minecraft.world.level.block.BedBlock.PART)
                    == net.minecraft.world.level.block.state.properties.BedPart.FOOT;
            // A bed's FACING points from foot to head, so the foot's partner lies in that
            // direction.
            return foot ? pos.relative(facing) : pos.relative(facing.getOpposite());
        }
        return null;
    }

    private static void announce(ServerLevel level, ColonySavedData.Colony colony,
                                 net.minecraft.network.chat.Component line) {
        for (ServerPlayer player : level.players()) {
            // The distance is measured in 3D from the center block's corner, within 100 blocks.
            if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ())
                    <= 100 * 100) {
                player.displayClientMessage(line, true);
            }
        }
    }

    /** Whether a living builder of the colony's faction is nearby. */
    public static boolean hasBuilder(ServerLevel level, ColonySavedData.Colony colony) {
        // The box is the center block grown by 40 horizontally and 20 vertically, 81 x 41 x 81
        // blocks. Wild mycilians and those of other factions never count.
        return !level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(40, 20, 40),
                e -> e.isAlive() && !e.isWild()
                        && e.getFaction() == colony.faction
                        && e.getRole() == ColonistRole.BUILDER).isEmpty();
    }
}
