package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The giant-mushroom hall: a lobed underground dome floored with mycelium,
 * loam and podzol, with a few giant mushrooms, scattered glow caps and small
 * mushrooms on the floor, and roots hanging from the ceiling.
 */
public class GiantMushroomCavernFeature extends Feature<NoneFeatureConfiguration> {
    public GiantMushroomCavernFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos centre = BiomeGen.chunkCentre(context.origin());
        // Radius 15 to 20, height 18 to 25.
        int radius = 15 + random.nextInt(6);
        int height = 18 + random.nextInt(8);

        // a pocket, not a cavern to the sky: rock left above the roof, and
        // room left above the world bottom
        int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, centre.getX(), centre.getZ());
        // The top needs 10 blocks of cover. The bottom keeps 6 below centre, for the floor, dirt
        // and seals, plus 8 above the build floor.
        if (centre.getY() + height + 10 > surface || centre.getY() - 6 < level.getMinBuildHeight() + 8) {
            return false;
        }
        // claim the space; a claim already there turns the hall away
        if (!StructureGuard.tryClaimSphere(level, centre, Math.max(radius, height), null)) {
            return false;
        }

        // the dome's silhouette: a lobed boundary, so it reads as an organic
        // hall rather than a hollow sphere
        double orientation = random.nextDouble() * Math.PI * 2.0;
        int lobes = 2 + random.nextInt(3);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // The loop runs one past the radius; span returns null for columns outside the dome.
        for (int dx = -radius - 1; dx <= radius + 1; dx++)
        for (int dz = -radius - 1; dz <= radius + 1; dz++) {
            int[] span = span(dx, dz, radius, height, orientation, lobes);
            if (span == null) {
                continue;
            }
            for (int dy = span[0]; dy <= span[1]; dy++) {
                cursor.setWithOffset(centre, dx, dy, dz);
                BlockState state = level.getBlockState(cursor);
                // Natural rock, non-air replaceables and liquids are carved. Air is left as is,
                // and any other block is kept.
                if (BiomeGen.natural(state) || BiomeGen.open(state) && !state.isAir()
                        || (state.getBlock() instanceof LiquidBlock)) {
                    BiomeGen.set(level, cursor, Blocks.CAVE_AIR.defaultBlockState());
                }
            }
        }

        // seal fluids bordering the hall with rock so they do not pour in
        for (int dx = -radius - 2; dx <= radius + 2; dx++)
        for (int dz = -radius - 2; dz <= radius + 2; dz++)
        for (int dy = -2; dy <= height + 2; dy++) {
            cursor.setWithOffset(centre, dx, dy, dz);
            // Only fluid cells outside the hall that share a face with it become rock.
            if (!BiomeGen.canWrite(level, cursor) || level.getFluidState(cursor).isEmpty()
                    || inside(dx, dy, dz, radius, height, orientation, lobes)) {
                continue;
            }
            if (touchesHall(dx, dy, dz, radius, height, orientation, lobes)) {
                level.setBlock(cursor, BiomeGen.rock(cursor), Block.UPDATE_CLIENTS);
            }
        }

        BlockState mycelium = Blocks.MYCELIUM.defaultBlockState();
        BlockState podzol = Blocks.PODZOL.defaultBlockState();
        BlockState loam = ModBlocks.RESONANT_SOIL.get().defaultBlockState();
        BlockState dirt = Blocks.DIRT.defaultBlockState();

        for (int dx = -radius; dx <= radius; dx++)
        for (int dz = -radius; dz <= radius; dz++) {
            int[] span = span(dx, dz, radius, height, orientation, lobes);
            if (span == null) {
                continue;
            }
            // the floor: soil, dirt beneath it, and a sparse understory of
            // glow caps and small mushrooms
            BlockPos floor = centre.offset(dx, span[0] - 1, dz);
            if (BiomeGen.canWrite(level, floor) && BiomeGen.natural(level.getBlockState(floor))) {
                int roll = random.nextInt(20);
                // 12 of 20 mycelium, 5 of 20 loam, 3 of 20 podzol.
                level.setBlock(floor, roll < 12 ? mycelium : roll < 17 ? loam : podzol, Block.UPDATE_CLIENTS);
                for (int depth = 1; depth <= 2; depth++) {
                    BlockPos under = floor.below(depth);
                    // Dirt only replaces overworld base stone, two deep, so ores and other blocks
                    // below stay.
                    if (BiomeGen.canWrite(level, under) && level.getBlockState(under).is(BlockTags.BASE_STONE_OVERWORLD)) {
                        level.setBlock(under, dirt, Block.UPDATE_CLIENTS);
                    }
                }
                BlockPos above = floor.above();
                int growth = random.nextInt(100);
                // 5% glow caps, 3% small mushrooms.
                if (growth < 5) {
                    BiomeGen.glowCap(level, random, above);
                } else if (growth < 8) {
                    BiomeGen.set(level, above, (random.nextBoolean() ? Blocks.RED_MUSHROOM : Blocks.BROWN_MUSHROOM).defaultBlockState());
                }
            }
            // the ceiling: roots hanging down from the vault
            BlockPos ceiling = centre.offset(dx, span[1] + 1, dz);
            // One column in 12 tries roots, and only under a ceiling with a sturdy underside.
            if (random.nextInt(12) == 0 && BiomeGen.canWrite(level, ceiling)
                    && level.getBlockState(ceiling).isFaceSturdy(level, ceiling, Direction.DOWN)) {
                BiomeGen.roots(level, random, ceiling.below(), 4);
            }
        }

        // a few giant mushrooms on the inner part of the floor
        int mushrooms = 3 + random.nextInt(4);
        for (int i = 0; i < mushrooms; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The lobes shrink the radius to as little as 0.68 x radius, below this 0.7 limit. A
            // spot can land outside, so span is checked.
            double distance = random.nextDouble() * radius * 0.7;
            int dx = (int) Math.round(Math.cos(angle) * distance);
            int dz = (int) Math.round(Math.sin(angle) * distance);
            int[] span = span(dx, dz, radius, height, orientation, lobes);
            if (span == null) {
                continue;
            }
            // Example: height 18 gives 15. The cap is never above 20.
            GiantMushroomFeature.grow(level, random, centre.offset(dx, span[0], dz), Math.min(20, height - 3));
        }
        return true;
    }

    // the lobed dome: a squashed ellipsoid whose horizontal radius wanders
    // with the bearing - one shared parametrisation for carving and sealing
    private static double radiusAt(int dx, int dz, int radius, double orientation, int lobes) {
        double bearing = Math.atan2(dz, dx);
        // The horizontal radius swings between 0.68 and 1.0 times radius.
        return radius * (0.84 + 0.16 * Math.sin(lobes * bearing + orientation));
    }

    // The inclusive carve span of one plan column: the floor and ceiling
    // offsets, or null outside the dome.
    private static int[] span(int dx, int dz, int radius, int height, double orientation, int lobes) {
        double r = radiusAt(dx, dz, radius, orientation, lobes);
        // d2 is squared distance normalised to the local radius: 0 at the centre, 1 at the wall.
        double d2 = (dx * dx + dz * dz) / (r * r);
        if (d2 > 1.0) {
            return null;
        }
        // At the centre the floor is 0 and the ceiling is height. At the wall the floor is 4 and
        // the ceiling is 7.
        int floor = (int) Math.round(d2 * 4.0);
        int ceiling = floor + 3 + (int) ((height - 3) * Math.sqrt(1.0 - d2));
        return new int[]{floor, ceiling};
    }

    private static boolean inside(int dx, int dy, int dz, int radius, int height, double orientation, int lobes) {
        int[] span = span(dx, dz, radius, height, orientation, lobes);
        return span != null && dy >= span[0] && dy <= span[1];
    }

    private static boolean touchesHall(int dx, int dy, int dz, int radius, int height, double orientation, int lobes) {
        // Only the six face neighbours count; diagonal contact does not.
        for (Direction direction : Direction.values()) {
            if (inside(dx + direction.getStepX(), dy + direction.getStepY(), dz + direction.getStepZ(), radius, height, orientation, lobes)) {
                return true;
            }
        }
        return false;
    }
}
