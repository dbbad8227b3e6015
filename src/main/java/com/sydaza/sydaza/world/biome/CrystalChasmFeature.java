/*
 * Carves a vertical crystal-lined shaft deep underground as a world-generation feature. place()
 * sizes the shaft around the point BiomeGen.chunkCentre returns for the origin and gives up if it
 * would come within 10 blocks of the ocean-floor heightmap or the world bottom. It then claims the
 * space through StructureGuard and carves layer by layer, recording carved cells in inside and
 * walled cells in rim. Those two sets drive the later passes: clusters grow from rim into inside
 * air, water pools on the lowest carved layer, and a few rim blocks become enclosed water sources.
 * wall and cluster pick states by weighted rolls, and cluster is shared with CrystalWallFeature.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

public class CrystalChasmFeature extends Feature<NoneFeatureConfiguration> {

    public CrystalChasmFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos centre = BiomeGen.chunkCentre(context.origin());

        // Height is 28 to 43 layers. top is the lowest y and bottom the highest, and the carving
        // loop climbs from top to bottom. With centre y -20 and height 30, top is -35 and bottom
        // is -5.
        int height = 28 + random.nextInt(16);
        int top = centre.getY() - height / 2;
        int bottom = top + height;

        int seaFloor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, centre.getX(), centre.getZ());
        // In that example, bottom -5 needs an ocean-floor height of at least 5 at the centre
        // column, and top -35 needs a minimum build height of -45 or lower.
        if (bottom + 10 > seaFloor || top < level.getMinBuildHeight() + 10) {
            return false;
        }

        // The claim comes after the bounds check and before any write, so a refused claim leaves
        // the level untouched.
        // The claim reaches the farthest layer, bottom - centre y away. Horizontally the carved,
        // walled and plugged blocks lie at most 15 blocks out, which the claim's margin covers.
        int claimRadius = Math.max(12, bottom - centre.getY());
        // bottom minus centre y equals height minus height / 2, so the claim radius comes out
        // between 14 (height 28) and 22 (height 43).
        if (!StructureGuard.tryClaimSphere(level, centre, claimRadius, null)) {
            return false;
        }

        // phase shifts every sine wave below, so each placement wobbles and drifts differently;
        // baseRadius lies between 3.5 and 5.5.
        double phase = random.nextDouble() * Math.PI * 2.0;
        double baseRadius = 3.5 + random.nextDouble() * 2.0;

        Set<BlockPos> inside = new HashSet<>();
        Set<BlockPos> rim = new HashSet<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Carve a wavy, drifting shaft layer by layer and line it with crystal walls.
        for (int y = top; y <= bottom; y++) {
            // t runs from 0 at top to 1 at bottom, so sin(t·π) swells the radius by up to 2.5 at
            // mid-height and adds nothing at either end. The second sine adds a ±1.2 ripple with a
            // period of about 18 layers. Over all rolls, the radius ranges from 2.3 to 9.2.
            double t = (double) (y - top) / height;
            double radius = baseRadius
                    + 2.5 * Math.sin(t * Math.PI)
                    + 1.2 * Math.sin(y * 0.35 + phase);
            // Each layer's centre shifts by at most 2 blocks on each axis, following slower waves
            // than the radius ripple.
            int dx = (int) Math.round(2.0 * Math.sin(y * 0.12 + phase));
            int dz = (int) Math.round(2.0 * Math.cos(y * 0.09 + phase * 1.3));

            // reach is the radius plus room for the 1.6-wide wall band, rounded up, so the square
            // scan covers every cell that can be carved or walled; for radius 9.2 it is 12.
            int reach = (int) Math.ceil(radius + 2);
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    double reachRadius = Math.sqrt(x * x + z * z);
                    cursor.set(centre.getX() + dx + x, y, centre.getZ() + dz + z);
                    if (!BiomeGen.canWrite(level, cursor)) {
                        continue;
                    }
                    BlockState existing = level.getBlockState(cursor);

                    // Cells within radius become cave air only if they hold natural ground, open
                    // space or liquid. Anything else stays and is not added to inside, so later
                    // passes ignore it.
                    if (reachRadius <= radius) {
                        if (BiomeGen.natural(existing) || BiomeGen.open(existing)
                                || existing.getBlock() instanceof LiquidBlock) {
                            level.setBlock(cursor, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                            inside.add(cursor.immutable());
                        }
                    } else if (reachRadius <= radius + 1.6) {
                        if (BiomeGen.natural(existing)
                                || (!existing.getFluidState().isEmpty() && !existing.hasBlockEntity())) {
                            boolean outer = reachRadius > radius + 1.0;
                            level.setBlock(cursor, wall(random, outer), Block.UPDATE_CLIENTS);
                            rim.add(cursor.immutable());
                        }
                    }
                }
            }
        }

        rim.removeAll(inside);

        for (BlockPos face : rim) {
            // About one rim block in twelve sprouts a cluster. Directions are tried in
            // Direction.values() order, down and up before the horizontals. The first neighbour
            // that is carved and still air gets a cluster facing away from the wall, and the break
            // limits each rim block to one cluster.
            if (random.nextInt(12) != 0) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos air = face.relative(direction);
                if (!inside.contains(air) || !level.getBlockState(air).isAir()) {
                    continue;
                }
                BiomeGen.set(level, air, cluster(random)
                        .setValue(AmethystClusterBlock.FACING, direction));
                break;
            }
        }

        // Pool water on the lowest layer where it is enclosed.
        for (BlockPos floor : inside) {
            // Only carved cells on the lowest layer (y == top) can hold water, and solidAround
            // must find them enclosed.
            if (floor.getY() != top) {
                continue;
            }
            if (solidAround(level, floor)) {
                level.setBlock(floor, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        // Water sources in the upper walls that spill into the shaft.
        int trickles = 2 + random.nextInt(3);
        // Each of the 2 to 4 attempts picks a layer from bottom - 2 down to bottom - 1 - height /
        // 4; for height 30 that is bottom - 2 to bottom - 8.
        for (int i = 0; i < trickles; i++) {
            int levelY = bottom - 2 - random.nextInt(Math.max(1, height / 4));
            BlockPos source = null;
            // The first rim block on that layer that passes a 1-in-6 roll and borders the shaft
            // horizontally becomes the source. If none passes, the attempt places nothing.
            for (BlockPos face : rim) {
                if (face.getY() == levelY && random.nextInt(6) == 0 && opensOnShaft(face, inside)) {
                    source = face;
                    break;
                }
            }
            if (source != null) {
                // Every non-solid neighbour outside the shaft is plugged with calcite before the
                // water is set, so the source is open only toward carved cells.
                for (Direction direction : Direction.values()) {
                    BlockPos around = source.relative(direction);
                    if (!inside.contains(around) && BiomeGen.canWrite(level, around)
                            && !level.getBlockState(around).isSolid()) {
                        level.setBlock(around, Blocks.CALCITE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                level.setBlock(source, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                // A zero-delay fluid tick makes the new source start flowing without waiting for
                // another update.
                level.scheduleTick(source, Fluids.WATER, 0);
            }
        }
        // Returns true whenever the claim succeeded, even if canWrite or the ground refused every
        // cell.
        return true;
    }

    /**
     * Outer band: 60 % smooth basalt, 40 % calcite. Inner band by roll: 0–41 amethyst (42 %),
     * 42–63 calcite (22 %), 64–87 BLOC_DE_CRISTAL_D_ECHO (24 %), 88–91 budding amethyst (4 %),
     * 92–93 BLOC_DE_CRISTAL_D_ECHO_BOURGEONNANT (2 %), 94–99 smooth basalt (6 %).
     */
    private static BlockState wall(RandomSource random, boolean outer) {
        int roll = random.nextInt(100);
        if (outer) {
            return roll < 60
                    ? Blocks.SMOOTH_BASALT.defaultBlockState()
                    : Blocks.CALCITE.defaultBlockState();
        }
        if (roll < 42) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 64) {
            return Blocks.CALCITE.defaultBlockState();
        }
        if (roll < 88) {
            return OreBlocks.BLOC_DE_CRISTAL_D_ECHO.get().defaultBlockState();
        }
        if (roll < 92) {
            return Blocks.BUDDING_AMETHYST.defaultBlockState();
        }
        if (roll < 94) {
            return OreBlocks.BLOC_DE_CRISTAL_D_ECHO_BOURGEONNANT.get().defaultBlockState();
        }
        return Blocks.SMOOTH_BASALT.defaultBlockState();
    }

    /**
     * Weights out of 10: amethyst cluster 3, large bud 2, AMAS_DE_CRISTAL_D_ECHO 2,
     * BOURGEON_DE_CRISTAL_D_ECHO 3. Both callers set AmethystClusterBlock.FACING on the result, so
     * every state returned here must carry that property.
     */
    static BlockState cluster(RandomSource random) {
        return switch (random.nextInt(10)) {
            case 0, 1, 2 -> Blocks.AMETHYST_CLUSTER.defaultBlockState();
            case 3, 4 -> Blocks.LARGE_AMETHYST_BUD.defaultBlockState();
            case 5, 6 -> OreBlocks.AMAS_DE_CRISTAL_D_ECHO.get().defaultBlockState();
            default -> OreBlocks.BOURGEON_DE_CRISTAL_D_ECHO.get().defaultBlockState();
        };
    }

    /**
     * Checks only the four horizontal neighbours, so a rim block touching the shaft only from
     * above or below never becomes a trickle source.
     */
    private static boolean opensOnShaft(BlockPos face, Set<BlockPos> inside) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (inside.contains(face.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cell needs a solid block beneath it and, on each horizontal side, a writable neighbour
     * that is solid, water, or air standing on a solid block. The water case lets pool cells
     * filled earlier in the loop count as walls.
     */
    private static boolean solidAround(WorldGenLevel level, BlockPos floor) {
        if (!level.getBlockState(floor.below()).isSolid()) {
            return false;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = floor.relative(direction);
            if (!BiomeGen.canWrite(level, neighbour)) {
                return false;
            }
            BlockState state = level.getBlockState(neighbour);
            if (!state.isSolid() && !state.is(Blocks.WATER) && !state.isAir()) {
                return false;
            }
            if (state.isAir() && !level.getBlockState(neighbour.below()).isSolid()) {
                return false;
            }
        }
        return true;
    }
}
