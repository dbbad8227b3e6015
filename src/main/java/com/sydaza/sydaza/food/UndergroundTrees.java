/*
 * Grows an underground sapling into a tree in two phases: a planner first fills an ordered map
 * from position to block state, then grow checks every planned position against the world and
 * writes nothing unless all of them fit. The kind picks planGlowcap or planWillow. Willow plans
 * also pass through settleLeaves, which sets each leaf's distance before placement. The map keeps
 * insertion order, so blocks are placed trunk or stem first, as they were planned.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Procedural trees that grow from the underground saplings, atomically: the whole shape is
 * planned first and only placed when every block of it has room, so a crowded cave simply
 * stops the tree from growing this time.
 */
public final class UndergroundTrees {
    private UndergroundTrees() {}

    /**
     * Returns false and leaves the world untouched if any planned position fails fits. Otherwise
     * it clears the sapling, places the whole plan, plays a sound and returns true.
     */
    public static boolean grow(UndergroundSaplingBlock.Kind kind, ServerLevel level, BlockPos pos,
                               RandomSource random) {
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        if (kind == UndergroundSaplingBlock.Kind.GLOWCAP) {
            planGlowcap(plan, pos, random);
        } else {
            planWillow(plan, pos, random);
        }
        for (var entry : plan.entrySet()) {
            // The sapling's own position is exempt because both planners put the first stem or
            // trunk block at base.above(0), which is the sapling itself.
            if (!entry.getKey().equals(pos) && !fits(level, entry.getKey())) return false;
        }
        // Leaf distances are only settled after the room check passes, so a rejected plan is never
        // processed.
        if (kind == UndergroundSaplingBlock.Kind.EMBER_WILLOW) settleLeaves(plan);
        // The sapling is removed first with flag 4 alone, and the loop below then writes the stem
        // or trunk over the same position.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 4);
        for (var entry : plan.entrySet()) {
            level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
        level.playSound(null, pos,
                kind == UndergroundSaplingBlock.Kind.GLOWCAP ? SoundEvents.FUNGUS_PLACE : SoundEvents.WOOD_PLACE,
                SoundSource.BLOCKS, 1.0f, 0.8f);
        return true;
    }

    /**
     * Rejects positions outside the world's height bounds, anything holding fluid (waterlogged
     * blocks included) and fire. It accepts air, tree-replaceable blocks, leaves and replaceable
     * states.
     */
    private static boolean fits(ServerLevel level, BlockPos pos) {
        if (!level.isInWorldBounds(pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (!state.getFluidState().isEmpty() || state.is(BlockTags.FIRE)) return false;
        return state.isAir() || state.is(BlockTags.REPLACEABLE_BY_TREES)
                || state.is(BlockTags.LEAVES) || state.canBeReplaced();
    }

    /** A stem under a flat wide disc of cap; the outer rounded fringe hangs down. */
    private static void planGlowcap(Map<BlockPos, BlockState> plan, BlockPos base, RandomSource random) {
        // Height is 5 to 7, and the radius is 2 one time in three, otherwise 3.
        int height = 5 + random.nextInt(3);
        int radius = random.nextInt(3) == 0 ? 2 : 3;
        BlockState stem = Blocks.MUSHROOM_STEM.defaultBlockState();
        BlockState cap = FoodBlocks.GLOWCAP_CAP.get().defaultBlockState();
        for (int y = 0; y < height; y++) plan.put(base.above(y), stem);
        // These are squared-distance thresholds of r²+r for the rim and (r-1)²+(r-1) for the disc.
        // For r=3, rim=12 and disc=6, so the cell (3,1) at distance 10 lands only in the fringe
        // ring one layer below the cap.
        int rim = radius * radius + radius;
        int disc = (radius - 1) * (radius - 1) + (radius - 1);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int dist = dx * dx + dz * dz;
                // There are three layers: the inner disc at height+1, the full rim at height
                // (directly above the stem's top block at height-1), and the fringe ring at
                // height-1.
                if (dist <= disc) plan.put(base.offset(dx, height + 1, dz), cap);
                if (dist <= rim) plan.put(base.offset(dx, height, dz), cap);
                if (dist <= rim && dist > disc) {
                    plan.put(base.offset(dx, height - 1, dz), cap);
                    // A luminous cord dangling from some of the fringe's edges.
                    if (random.nextInt(3) == 0) {
                        int length = 1 + random.nextInt(2);
                        for (int i = 1; i <= length; i++) {
                            // putIfAbsent keeps any block already planned in that column from
                            // being replaced by a cord.
                            plan.putIfAbsent(base.offset(dx, height - 1 - i, dz),
                                    ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                        }
                    }
                }
            }
        }
        // Up to two little glow caps nestled on top of the disc.
        for (int i = 0; i < 2; i++) {
            // nextInt(2r-1) minus (r-1) gives offsets from -(r-1) to r-1, which is -2 to 2 for
            // r=3. Only offsets inside the disc are kept, and both tries may pick the same cell.
            int dx = random.nextInt(radius * 2 - 1) - (radius - 1);
            int dz = random.nextInt(radius * 2 - 1) - (radius - 1);
            if (dx * dx + dz * dz <= disc) {
                plan.put(base.offset(dx, height + 2, dz), ModBlocks.GLOW_CAP.get().defaultBlockState());
            }
        }
    }

    /** A trunk with a few small limbs, crowned by a rounded ember-leaf canopy. */
    private static void planWillow(Map<BlockPos, BlockState> plan, BlockPos base, RandomSource random) {
        // Height is 4 to 6. top is the last trunk block, and the crown centre sits one above it.
        int height = 4 + random.nextInt(3);
        BlockState log = FoodBlocks.WILLOW_LOG.get().defaultBlockState();
        BlockState leaves = FoodBlocks.WILLOW_LEAVES.get().defaultBlockState();
        for (int y = 0; y < height; y++) plan.put(base.above(y), log);
        BlockPos top = base.above(height - 1);
        // Horizontal side limbs at the top of the trunk.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Each of the four horizontal sides gets a limb with a 7-in-10 chance, laid along that
            // side's axis.
            if (random.nextInt(10) < 7) {
                plan.put(top.relative(dir), log.setValue(RotatedPillarBlock.AXIS, dir.getAxis()));
            }
        }
        BlockPos crown = top.above();
        // Canopy core: a squashed rounded blob.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Weighting dy by 4 flattens the blob. At dy=±1 only cells with dx²+dz²≤3
                    // remain, while at dy=0 the limit is 7. The containsKey check keeps trunk and
                    // limb logs from being overwritten by leaves.
                    int dist = dx * dx + dy * dy * 4 + dz * dz;
                    BlockPos at = crown.offset(dx, dy, dz);
                    if (dist <= 7 && !plan.containsKey(at)) plan.put(at, leaves);
                }
            }
        }
        // Sparse long fringe strands hanging below the blob's edge.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int dist = dx * dx + dz * dz;
                // Strands only come from columns at squared distance 3 to 7, each with a 6-in-10
                // chance. This skips the middle, where limbs and trunk sit.
                if (dist < 3 || dist > 7 || random.nextInt(10) >= 6) continue;
                BlockPos start = crown.offset(dx, -1, dz);
                // The strand starts from the lowest planned block in the column: dy=-1 if present
                // (only distance 3), else dy=0. Columns with neither are skipped.
                if (!plan.containsKey(start)) {
                    start = crown.offset(dx, 0, dz);
                    if (!plan.containsKey(start)) continue;
                }
                int length = 1 + random.nextInt(3);
                // The strand is 1 to 3 leaves long, and putIfAbsent leaves existing entries alone.
                for (int i = 1; i <= length; i++) plan.putIfAbsent(start.below(i), leaves);
            }
        }
    }

    /** Gives each leaf block its real distance from the trunk, so leaf decay works normally. */
    private static void settleLeaves(Map<BlockPos, BlockState> plan) {
        // This is a breadth-first search seeded with every planned log at distance 0. It spreads
        // only through planned leaves across the six faces, so the first visit to a leaf is its
        // shortest path.
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (var entry : plan.entrySet()) {
            if (entry.getValue().is(FoodBlocks.WILLOW_LOG.get())) {
                dist.put(entry.getKey(), 0);
                queue.add(entry.getKey());
            }
        }
        while (!queue.isEmpty()) {
            BlockPos cur = queue.poll();
            int next = dist.get(cur) + 1;
            for (Direction dir : Direction.values()) {
                BlockPos np = cur.relative(dir);
                BlockState state = plan.get(np);
                if (state == null) continue;
                // Only leaves are enqueued; logs were all seeded before the loop.
                if (state.getBlock() instanceof LeavesBlock && !dist.containsKey(np)) {
                    dist.put(np, next);
                    queue.add(np);
                }
            }
        }
        for (var entry : plan.entrySet()) {
            if (entry.getValue().getBlock() instanceof LeavesBlock) {
                // Unreached leaves and leaves farther than 7 get 7, the property's top value. For
                // example, a leaf touching a log gets 1, and the leaf hanging below it gets 2.
                int d = Math.min(7, dist.getOrDefault(entry.getKey(), 7));
                // Writes the adjusted state back into the plan through the entry, without changing
                // the map's keys.
                entry.setValue(entry.getValue().setValue(LeavesBlock.DISTANCE, d));
            }
        }
    }
}
