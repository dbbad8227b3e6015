package com.sydaza.sydaza.world.biome;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A twisting vein of lava below y 0: it meanders and follows the ground
 * across small steps rather than plunging through it.
 *
 * <p>The fluid is only placed where it cannot run away: on solid ground,
 * with every neighbour outside the channel able to hold it. Other cells
 * of the traced bed are left untouched.
 */
public class LavaRiverFeature extends Feature<NoneFeatureConfiguration> {

    /** Furthest the channel may wander from the chunk centre on either axis. */
    private static final int MAX_REACH = 21;

    /** Distance the channel keeps from settlements. */
    private static final int KEEPOUT_MARGIN = 3;

    public LavaRiverFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Only below y 0; the first floor is sought from one block under the origin.
        if (origin.getY() >= 0) return false;

        BlockPos centre = BiomeGen.chunkCentre(origin);
        double angle = random.nextDouble() * Math.PI * 2.0;
        double x = origin.getX() + 0.5;
        double z = origin.getZ() + 0.5;
        int level0 = origin.getY() - 1;
        // 18 to 31 steps; one river in three has width 2.
        int length = 18 + random.nextInt(14);
        int width = random.nextInt(3) == 0 ? 2 : 1;

        // A river does not run through a colony.
        if (BiomeGen.nearSettlement(level, origin.below(), KEEPOUT_MARGIN)) return false;

        // Trace the winding bed first.
        Set<BlockPos> channel = new LinkedHashSet<>();
        for (int step = 0; step < length; step++) {
            // The heading drifts by at most 0.3 radians either way per one-block step.
            angle += (random.nextDouble() - 0.5) * 0.6;
            x += Math.cos(angle);
            z += Math.sin(angle);
            int cx = (int) Math.floor(x);
            int cz = (int) Math.floor(z);

            // Stops, rather than skips, once the bed strays more than MAX_REACH from the chunk
            // centre.
            if (Math.abs(cx - centre.getX()) > MAX_REACH
                || Math.abs(cz - centre.getZ()) > MAX_REACH) break;

            Integer found = findFloor(level, cx, level0, cz);
            // A missing floor or a nearby settlement ends the bed where it is.
            if (found == null) break;
            if (BiomeGen.nearSettlement(level, new BlockPos(cx, found, cz), KEEPOUT_MARGIN)) break;
            // Each floor is the reference for the next, so the bed climbs or drops at most 3 per
            // step.
            level0 = found;

            double px = -Math.sin(angle);
            double pz = Math.cos(angle);
            // Offsets across the heading: width 1 gives w 0 and 1, width 2 gives -1, 0 and 1.
            for (int w = -width / 2; w <= (width + 1) / 2; w++) {
                BlockPos cell = new BlockPos(
                    (int) Math.floor(x + px * w),
                    level0,
                    (int) Math.floor(z + pz * w));
                if (!BiomeGen.canWrite(level, cell)) continue;
                if (!BiomeGen.natural(level.getBlockState(cell))) continue;
                if (!BiomeGen.open(level, cell.above())) continue;
                // The set drops cells met twice where the bed crosses itself and keeps trace
                // order.
                channel.add(cell);
            }
        }

        // Fewer than six traced cells and nothing is placed.
        if (channel.size() < 6) return false;

        // Only hold the fluid where it cannot run away.
        BlockState lava = Blocks.LAVA.defaultBlockState();
        int filled = 0;
        // Cells fill in trace order, so banks laid for earlier cells count when later cells are
        // tested by holds.
        for (BlockPos cell : channel) {
            if (!holds(level, cell, channel)) continue;

            // Line the channel with banks.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos bank = cell.relative(side);
                if (channel.contains(bank)) continue;
                if (!BiomeGen.canWrite(level, bank)) continue;
                BlockState state = level.getBlockState(bank);
                // Any non-solid block, air included, always becomes bank; natural blocks do two
                // times in three; anything else is left.
                if (!state.isSolid() || BiomeGen.natural(state) && random.nextInt(3) > 0) {
                    level.setBlock(bank, bankBlock(random), 2);
                }
            }

            // The lava replaces the floor block itself, which holds has checked stands on
            // something solid.
            level.setBlock(cell, lava, 2);
            filled++;
        }

        return filled > 0;
    }

    private static Integer findFloor(WorldGenLevel level, int x, int level0, int z) {
        // Searches from 3 above down to 3 below the last floor, so the highest match wins; an
        // unwritable cell or the one above ends the search with null.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos pos = new BlockPos(x, level0 + dy, z);
            if (!BiomeGen.canWrite(level, pos) || !BiomeGen.canWrite(level, pos.above())) return null;
            if (BiomeGen.natural(level.getBlockState(pos))
                && level.getBlockState(pos.above()).isAir()) {
                return pos.getY();
            }
        }
        return null;
    }

    /**
     * A cell holds lava when it sits on solid ground and every neighbour
     * outside the channel is writable and either solid or a fluid-free
     * block standing on solid ground.
     */
    private static boolean holds(WorldGenLevel level, BlockPos cell, Set<BlockPos> channel) {
        if (!level.getBlockState(cell.below()).isSolid()) return false;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = cell.relative(side);
            if (channel.contains(neighbour)) continue;
            if (!BiomeGen.canWrite(level, neighbour)) return false;
            BlockState state = level.getBlockState(neighbour);
            // A non-solid neighbour with fluid or nothing solid below it is a leak.
            if (!state.isSolid() && !(state.getFluidState().isEmpty()
                && level.getBlockState(neighbour.below()).isSolid())) {
                return false;
            }
        }
        return true;
    }

    private static BlockState bankBlock(RandomSource random) {
        int roll = random.nextInt(10);
        // Rolls 0-3 give basalt, 4-6 blackstone, 7-9 magma.
        if (roll < 4) return Blocks.BASALT.defaultBlockState();
        if (roll < 7) return Blocks.BLACKSTONE.defaultBlockState();
        return Blocks.MAGMA_BLOCK.defaultBlockState();
    }
}
