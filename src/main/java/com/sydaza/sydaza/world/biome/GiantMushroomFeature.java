package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.farming.ResonantSoilBlock;
import com.sydaza.sydaza.food.FoodBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A giant mushroom: a tall stem, a domed cap with a hanging rim,
 * mycelium around its foot, a few glowcaps nearby and spore roots
 * under parts of the rim.
 *
 * <p>A mushroom may only stand on natural, sturdy ground. When there is
 * not enough open space above, the mushroom is made shorter rather than
 * driven into the roof.
 */
public class GiantMushroomFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Default ceiling for the stem; the space scan looks REACH cells further up to leave room for
     * the cap.
     */
    public static final int MAX_HEIGHT = 20;
    /**
     * Also the distance a mushroom keeps from settlements.
     */
    private static final int REACH = 8;

    public GiantMushroomFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (BiomeGen.nearSettlement(context.level(), context.origin(), REACH)) return false;
        return grow(context.level(), context.random(), context.origin(), MAX_HEIGHT);
    }

    /**
     * Raise one mushroom at {@code base}.
     * Returns whether the organism actually stood.
     */
    public static boolean grow(WorldGenLevel level, RandomSource random, BlockPos base, int maxHeight) {
        if (!BiomeGen.canWrite(level, base) || !BiomeGen.open(level, base)) return false;

        BlockPos floor = base.below();
        BlockState ground = level.getBlockState(floor);
        if (!BiomeGen.natural(ground) || !BiomeGen.sturdyFloor(level, floor)) return false;

        // Room for the organism to fit at all.
        int free = 0;
        // Counts the unbroken run of writable, open cells upward from the base; the first blocked
        // cell ends it.
        for (int dy = 0; dy < maxHeight + REACH; dy++) {
            BlockPos above = base.above(dy);
            if (!BiomeGen.canWrite(level, above) || !BiomeGen.open(level, above)) break;
            free++;
        }

        // Pick a height, then lower it until stem and cap fit.
        int stem = 6 + random.nextInt(Math.max(1, maxHeight - 5));
        while (stem >= 6 && stem + capRise(radiusFor(stem)) + 1 > free) stem--;
        // With maxHeight 20 the stem starts at 6 to 20; stem 20 gives radius 7 and cap rise 3,
        // needing 24 free cells. Below 6 nothing is placed.
        if (stem < 6) return false;

        int radius = radiusFor(stem);
        // Taken before narrowing, so the cap keeps the rise the space check allowed for.
        int capRise = capRise(radius);

        // A cramped canopy narrows the cap.
        while (radius > 2 && blockedAround(level, base.above(stem), radius) > 3) {
            // More than three of the eight rim samples blocked shrinks the cap, never below radius
            // 2.
            radius--;
        }

        // Stem 12 and up, where the cap radius is at least 5.
        boolean ancient = stem >= 12;
        BlockState stemBlock = Blocks.MUSHROOM_STEM.defaultBlockState();

        // The stem ends one below the cap's centre, which sits at stem + capRise.
        for (int dy = 0; dy <= stem + capRise - 1; dy++) {
            place(level, base.above(dy), stemBlock);
            // Older growth gets a thicker trunk below the cap.
            if (ancient && dy < stem - 2) {
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    place(level, base.relative(side).above(dy), stemBlock);
                }
            }
        }

        // Buttressed foot on big specimens.
        if (ancient) {
            for (int dx = -1; dx <= 1; dx += 2) {
                for (int dz = -1; dz <= 1; dz += 2) {
                    // Diagonal toes, each 1 to 3 blocks high.
                    int toe = 1 + random.nextInt(3);
                    for (int dy = 0; dy < toe; dy++) place(level, base.offset(dx, dy, dz), stemBlock);
                }
            }
            for (Direction side : Direction.Plane.HORIZONTAL) {
                // Cardinal spurs two blocks out, each with a two-in-three chance.
                if (random.nextInt(3) > 0) place(level, base.relative(side, 2), stemBlock);
            }
        }

        int roll = random.nextInt(10);
        BlockState glow = ((Block) FoodBlocks.GLOWCAP_CAP.get()).defaultBlockState();
        // Rolls 0-5 give glowcap, 6-7 red, 8-9 brown.
        BlockState cap = roll < 6 ? glow
            : roll < 8 ? Blocks.RED_MUSHROOM_BLOCK.defaultBlockState()
            : Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                // The 0.35 slack rounds the disc: at radius 5, (3, 4) at distance 5 is kept, (4,
                // 4) at about 5.66 is not.
                if (distance > radius + 0.35) continue;

                // Domed top, flattening towards the edge.
                double fraction = Math.min(1.0, distance / radius);
                // With capRise 3 the centre rises 3, half-way out 0.75 * 3 = 2.25 rounds to 2, the
                // edge 0.
                int dy = (int) Math
                    .round((1.0 - fraction * fraction) * capRise);

                BlockPos spot = base.offset(dx, stem + dy, dz);
                // Red or brown caps are speckled with glowcap one cell in eight.
                BlockState block = cap != glow && random.nextInt(8) == 0 ? glow : cap;
                place(level, spot, block);

                // The rim hangs one block below the cap's edge.
                if (fraction > 0.7) {
                    BlockPos gill = spot.below();
                    place(level, gill, block);
                    // Roots hang only where the gill was really written, since place skips cells
                    // that are not open or writable.
                    if (random.nextInt(4) == 0
                        && level.getBlockState(gill).is(block.getBlock())) {
                        BiomeGen.roots(level, random, gill.below(), 3);
                    }
                }
            }
        }

        // Colonise the ground around the foot.
        BlockState mycelium = Blocks.MYCELIUM.defaultBlockState();
        BlockState loam = ((ResonantSoilBlock) ModBlocks.RESONANT_SOIL.get()).defaultBlockState();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // A disc of dx² + dz² ≤ 10 around the foot, with about a quarter of its cells
                // skipped at random.
                if (dx * dx + dz * dz > 10 || random.nextInt(4) == 0) continue;
                BlockPos soil = floor.offset(dx, 0, dz);
                if (BiomeGen.canWrite(level, soil)
                    && BiomeGen.natural(level.getBlockState(soil))
                    && BiomeGen.open(level, soil.above())) {
                    // One changed cell in four becomes resonant soil, the rest mycelium.
                    level.setBlock(soil, random.nextInt(4) == 0 ? loam : mycelium, 2);
                }
            }
        }

        // A few smaller caps at the skirt, still under it.
        int count = 2 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            // Two to four tries, each up to 4 blocks off the base on either axis.
            BlockPos spot = base.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            if (BiomeGen.canWrite(level, spot)
                && level.getBlockState(spot).isAir()
                && BiomeGen.sturdyFloor(level, spot.below())) {
                BiomeGen.glowCap(level, random, spot);
            }
        }
        // True once the stem fits, however many cells place skipped.
        return true;
    }

    private static int radiusFor(int stem) {
        // Stem 6 gives 3, 12 gives 5, 20 and above stop at 7.
        return Math.min(7, 2 + stem / 4);
    }

    private static int capRise(int radius) {
        // Radius 2 gives 1, 3 to 5 give 2, 6 and 7 give 3.
        return 1 + radius / 3;
    }

    private static int blockedAround(WorldGenLevel level, BlockPos centre, int radius) {
        int blocked = 0;
        for (int i = 0; i < 8; i++) {
            // Eight points 45 degrees apart on a ring at the cap's base; at radius 5 a diagonal
            // lands at (4, 4).
            double angle = Math.PI * i / 4.0;
            BlockPos rim = centre.offset(
                (int) Math.round(Math.cos(angle) * radius), 0,
                (int) Math.round(Math.sin(angle) * radius));
            if (!BiomeGen.canWrite(level, rim) || !BiomeGen.open(level, rim)) blocked++;
        }
        return blocked;
    }

    private static void place(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Never writes into a cell that is not open; flag 2 sends the change to clients without
        // neighbour updates.
        if (BiomeGen.canWrite(level, pos) && BiomeGen.open(level, pos)) {
            level.setBlock(pos, state, 2);
        }
    }
}
