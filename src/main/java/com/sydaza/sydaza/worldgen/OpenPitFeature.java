/*
 * Carves a bowl-shaped open-air pit into solid surface ground and leaves a thin scatter of
 * weighted ore on its floor. place first checks the config switch, the block under the origin and
 * the structure guard, then rolls a radius. For each column inside that circle it finds the local
 * surface with findSurfaceY and carves downward to a depth that falls off toward the rim. If any
 * column was reached, the origin is recorded in the survey saved data under the pit kind.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.ores.OreBlocks;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Surface depression in the open air (mine). A broad bowl carved into the terrain, its floor
 * scattered with the four ores — sporite, braise, endormi ×2.
 */
public class OpenPitFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_RADIUS = 8, MAX_RADIUS = 14;
    private static final int MAX_DEPTH = 6;
    private static final double ORE_FILL_CHANCE = 0.12;

    /** Ores seeded at the floor, with weights so the pit reads braise-and-sporite with a twin "endormi"
     *  strain as the poorer vein. */
    private static List<WeightedBlock> floorOre() {
        return List.of(
                new WeightedBlock(OreBlocks.MINERAI_DE_SPORITE.get().defaultBlockState(), 38),
                new WeightedBlock(OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE.get().defaultBlockState(), 38),
                new WeightedBlock(OreBlocks.MINERAI_DE_SPORITE_ENDORMI.get().defaultBlockState(), 12),
                new WeightedBlock(OreBlocks.MINERAI_DE_PYRITE_ENDORMI.get().defaultBlockState(), 12));
    }

    public OpenPitFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genOpenPits)) return false;

        WorldGenLevel level = ctx.level();
        RandomSource r = ctx.random();
        BlockPos origin = ctx.origin();

        // Only open ground: the block below the origin must be solid.
        if (!isSolidGround(level, origin.below())) return false;

        // nextInt(7) yields 0..6, so the radius is uniform over 8..14 inclusive.
        int radius = MIN_RADIUS + r.nextInt(MAX_RADIUS - MIN_RADIUS + 1);
        // Clearance is checked with MAX_RADIUS rather than the rolled radius, so the largest
        // possible pit fits whatever radius was drawn.
        if (!StructureGuard.isClearOnSurface(level, origin, MAX_RADIUS, MAX_DEPTH, MAX_DEPTH, "open_pit")) return false;
        boolean carvedAny = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist2 = dx * dx + dz * dz;
                if (dist2 > (double) radius * radius) continue;
                // Normalised distance from the centre, from 0 at the origin to 1 on the rim.
                double t = Math.sqrt(dist2) / radius;
                // bowl cross-section; columns shallower than 1 are skipped
                int depth = (int) Math.round(MAX_DEPTH * (1.0 - t * t));
                if (depth < 1) continue;
                BlockPos column = origin.offset(dx, 0, dz);
                int surface = findSurfaceY(level, column);
                if (surface == Integer.MIN_VALUE) continue;
                // d counts down from the surface block. The top depth−1 blocks become cave air and
                // the lowest is the floor. A depth-1 column has only the floor layer.
                for (int d = 0; d < depth; d++) {
                    BlockPos pos = new BlockPos(column.getX(), surface - d, column.getZ());
                    // The floor block keeps its terrain block unless the 12% roll replaces it with
                    // ore.
                    if (d == depth - 1) {
                        // floor: scatter exposed ore
                        if (r.nextDouble() < ORE_FILL_CHANCE) {
                            level.setBlock(pos, pickWeighted(r).state(), 2);
                        }
                    } else {
                        level.setBlock(pos, Blocks.CAVE_AIR.defaultBlockState(), 2);
                    }
                    // This is set for every column reached, even when its only block is a floor
                    // left unchanged.
                    carvedAny = true;
                }
            }
        }
        // Record the pit in the survey data so it can be found later.
        if (carvedAny) {
            // During generation the level is a WorldGenRegion, so the backing ServerLevel is taken
            // from it. For any other level type nothing is recorded.
            ServerLevel sl = level instanceof WorldGenRegion wgr ? wgr.getLevel()
                    : level instanceof ServerLevel s ? s : null;
            if (sl != null) GiantOreSphereSavedData.get(sl).addSphere(sl.dimension(), "fosse_ciel_ouvert", origin);
        }
        return carvedAny;
    }

    /** Scans down for the topmost solid block near the column's height. */
    private int findSurfaceY(WorldGenLevel level, BlockPos column) {
        BlockPos.MutableBlockPos p = column.mutable();
        // Scans 13 blocks, from 4 above the origin's height down to 8 below it. When none
        // qualifies it returns the MIN_VALUE sentinel, and the caller skips that column.
        for (int y = column.getY() + 4; y >= column.getY() - 8; y--) {
            p.setY(y);
            BlockState s = level.getBlockState(p);
            if (!s.isAir() && s.isFaceSturdy(level, p, Direction.UP)) return y;
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isSolidGround(WorldGenLevel level, BlockPos p) {
        BlockState below = level.getBlockState(p);
        return !below.isAir() && below.isFaceSturdy(level, p, Direction.UP);
    }

    private static WeightedBlock pickWeighted(RandomSource r) {
        // Weights total 100, so picks 0–37 give sporite, 38–75 braise, 76–87 sporite endormi and
        // 88–99 pyrite endormi.
        List<WeightedBlock> list = floorOre();
        int total = list.stream().mapToInt(WeightedBlock::weight).sum();
        int pick = r.nextInt(total);
        int acc = 0;
        for (WeightedBlock wb : list) { acc += wb.weight(); if (pick < acc) return wb; }
        return list.get(list.size() - 1);
    }

    private record WeightedBlock(BlockState state, int weight) {}
}
