package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.bosses.BossBlocks;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

/**
 * Temple Meteorique (post-boss). Built on the natural surface as a small
 * ceremonial arena (base y = surface):
 *
 *   - Terrace : a round paved platform (radius 8) of polished blackstone, blackstone,
 *               basalt and cracked bricks, with meteoric ore along the axes and a
 *               foundation skirt below; a low rim with four openings.
 *   - Pillars : eight columns at radius 6, capped with a stellar iron block and a
 *               lit soul campfire; some are broken stumps with a slab on top.
 *   - Dais    : a 5x5 dais with stair edges and the meteor altar at its centre,
 *               iron bars around the altar, a dark-oak sign in front and two loot
 *               chests with a soul lantern behind.
 *
 * Only placed on fairly flat, dry ground that the structure guard reports as clear.
 */
public class MeteorTempleFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Half-width of the paved disc. Site sampling, the guard's clearance radius, the rim band, the
     * gateway offset and the pillar ring at RADIUS - 2 all follow from it.
     */
    private static final int RADIUS = 8;
    private static final ResourceKey<LootTable> LOOT = Build.loot("chests/temple_meteorique");

    public MeteorTempleFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Nullable
    public static BlockPos nearest(ServerLevel level, BlockPos from) {
        // The key must match the one passed to add() in place(). Returns null when no recorded
        // temple lies within the 8000 search range.
        return WorldStructures.get(level).nearest(level, "temple_meteorique", from, 8000);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genMeteorTemples)) return false;
        WorldGenLevel level = ctx.level();
        RandomSource rng = ctx.random();
        BlockPos o = ctx.origin();

        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // Samples a 3x3 grid at offsets -8, 0 and 8: the centre, edge midpoints and corners of the
        // footprint.
        for (int dx = -RADIUS; dx <= RADIUS; dx += RADIUS) {
            for (int dz = -RADIUS; dz <= RADIUS; dz += RADIUS) {
                int h = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, o.getX() + dx, o.getZ() + dz);
                min = Math.min(min, h); max = Math.max(max, h);
                // WORLD_SURFACE_WG gives the first free y above a column, so h - 1 is its top
                // block.
                BlockPos ground = new BlockPos(o.getX() + dx, h - 1, o.getZ() + dz);
                // Any sampled top block holding fluid rejects the site, including waterlogged
                // blocks.
                if (!level.getBlockState(ground).getFluidState().isEmpty()) return false;
            }
        }
        // Heights from 64 to 69 pass with a spread of 5. 64 to 70 fails.
        if (max - min > 5) return false;

        // The paving replaces the top block at y - 1, so the dais and rim stand at the surface
        // level.
        BlockPos c = new BlockPos(o.getX(), level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, o.getX(), o.getZ()), o.getZ());
        if (!StructureGuard.isClearOnSurface(level, c, RADIUS + 1, 6, 10, "temple_meteorique")) return false;

        // The terrace clears y 0..12 over the disc before the pillars and dais are built there.
        // The dais then overwrites paving-level blocks near the centre.
        terrace(level, rng, c);
        pillars(level, rng, c);
        dais(level, rng, c);
        ServerLevel sl = level.getLevel();
        // Recorded only after a complete build. Failed checks above return false and record
        // nothing.
        GiantOreSphereSavedData.get(sl)
                .addSphere(sl.dimension(), "temple_meteorique", c);
        WorldStructures.get(sl).add(sl, "temple_meteorique", c);
        return true;
    }

    /** The paved circle with its foundation skirt, cleared headroom, rim and four openings. */
    private void terrace(WorldGenLevel level, RandomSource rng, BlockPos c) {
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++) {
            for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // The loop spans ±9, but only cells within 8.5 are kept. (8, 3) at 8.54 and (9, 0)
                // are skipped.
                if (r > RADIUS + 0.5) continue;
                BlockPos floor = c.offset(dx, -1, dz);
                Build.set(level, floor, floorBlock(rng, dx, dz, r));
                // A short blackstone skirt down to solid ground, obsidian at its deepest block.
                for (int dy = 1; dy <= 6; dy++) {
                    BlockPos below = floor.below(dy);
                    BlockState there = level.getBlockState(below);
                    // Stops at the first solid, fluid-free block. Obsidian appears only when all
                    // six blocks below the floor were open.
                    if (there.canOcclude() && there.getFluidState().isEmpty()) break;
                    Build.set(level, below, dy == 6 ? Blocks.OBSIDIAN : Blocks.BLACKSTONE);
                }
                // Clear terrain, replaceable blocks and logs above the paving.
                for (int dy = 0; dy <= 12; dy++) {
                    BlockPos ab = c.offset(dx, dy, dz);
                    BlockState held = level.getBlockState(ab);
                    if (held.isAir()) continue;
                    if (StructureGuard.isNaturalTerrain(held) || held.canBeReplaced() || held.is(BlockTags.LOGS)) {
                        Build.air(level, ab);
                    }
                }
                // Low carved rim on the outer edge band.
                if (r > RADIUS - 0.5) {
                    Build.set(level, c.offset(dx, 0, dz),
                            (rng.nextInt(4) == 0 ? Blocks.POLISHED_BLACKSTONE_BRICK_SLAB : Blocks.POLISHED_BLACKSTONE_BRICK_WALL).defaultBlockState());
                }
            }
        }
        // Open the four approaches: a three-block gap in the rim on each cardinal.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // For north this airs (-1..1, 0, -8). Rim cells at (±2, -8) stay and frame the gap.
            for (int across = -1; across <= 1; across++) {
                BlockPos gap = c.relative(side, RADIUS).relative(side.getClockWise(), across);
                Build.air(level, gap);
            }
        }
    }

    private BlockState floorBlock(RandomSource rng, int dx, int dz, double r) {
        // Meteoric ore streaks along the cardinal and diagonal axes; elsewhere mixed stone with a basalt ring.
        if ((dx == 0 || dz == 0 || Math.abs(dx) == Math.abs(dz)) && r > 3 && r < RADIUS - 1 && rng.nextInt(3) != 0) {
            return OreBlocks.MINERAI_METEORIQUE.get().defaultBlockState();
        }
        // The ring covers 4.5 < r < 5.5.
        if (Math.abs(r - (RADIUS - 3)) < 0.5) return Blocks.POLISHED_BASALT.defaultBlockState();
        // Weights are 6:2:1:1 for polished blackstone, blackstone, basalt and cracked bricks.
        int roll = rng.nextInt(10);
        return (roll < 6 ? Blocks.POLISHED_BLACKSTONE : roll < 8 ? Blocks.BLACKSTONE
                : roll < 9 ? Blocks.BASALT : Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS).defaultBlockState();
    }

    /** Eight columns ringing the dais at radius 6, capped with a lit soul campfire unless broken. */
    private void pillars(WorldGenLevel level, RandomSource rng, BlockPos c) {
        for (int i = 0; i < 8; i++) {
            // The π/8 offset puts pillars between the axes, clear of the ore streaks and the four
            // gateways. i = 0 lands at (6, 2).
            double ang = i * Math.PI / 4 + Math.PI / 8;
            BlockPos base = c.offset((int) Math.round(Math.cos(ang) * (RADIUS - 2)), 0,
                    (int) Math.round(Math.sin(ang) * (RADIUS - 2)));
            // Column height is 3 to 6 blocks. The cap sits one block above the column.
            int height = 3 + rng.nextInt(4);
            boolean broken = rng.nextInt(4) == 0;
            for (int dy = 0; dy < height; dy++) {
                // A broken column has no iron block. Its top is crying obsidian or basalt like the
                // rest of the shaft.
                Block col = dy == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS
                        : (dy == height - 1 && !broken) ? OreBlocks.BLOC_DE_FER_STELLAIRE.get()
                        : dy % 3 == 1 ? Blocks.CRYING_OBSIDIAN : Blocks.POLISHED_BASALT;
                Build.set(level, base.above(dy), col);
            }
            if (!broken) {
                Build.set(level, base.above(height), Blocks.SOUL_CAMPFIRE.defaultBlockState()
                        .setValue(CampfireBlock.LIT, true));
            } else {
                // A snapped stump: a broken finial slab and a fallen stone beside it.
                Build.set(level, base.above(height), Blocks.POLISHED_BLACKSTONE_BRICK_SLAB);
                BlockPos rubble = base.relative(Direction.Plane.HORIZONTAL.getRandomDirection(rng));
                // The air check keeps rubble from overwriting rim or dais blocks.
                if (level.getBlockState(rubble).isAir()) Build.set(level, rubble, Blocks.POLISHED_BASALT);
            }
        }
    }

    /** 5x5 dais with stair edges, the altar at the centre, a sign, a lantern and the two chests. */
    private void dais(WorldGenLevel level, RandomSource rng, BlockPos c) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                BlockPos at = c.offset(dx, 0, dz);
                if (!edge) {
                    Build.set(level, at, Blocks.POLISHED_BLACKSTONE_BRICKS);
                } else if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
                    // Corners hold crying obsidian. The remaining edge cells get stairs facing
                    // toward the centre.
                    Build.set(level, at, Blocks.CRYING_OBSIDIAN);           // corners
                } else {
                    Direction out = Math.abs(dx) == 2 ? (dx > 0 ? Direction.EAST : Direction.WEST)
                            : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
                    Build.set(level, at, Build.stairs(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, out.getOpposite(), false));
                }
            }
        }
        // The dais occupies surface level, so the altar stands one block above it.
        Build.set(level, c.above(), BossBlocks.METEOR_ALTAR.get());
        // Iron bars on the diagonals around the altar.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2)
                Build.set(level, c.offset(sx, 1, sz), Blocks.IRON_BARS);
        }
        // Clear so the centre reads as open ceremonial space.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = 2; dy <= 12; dy++) Build.air(level, c.offset(dx, dy, dz));
        // A dark-oak sign in front of the altar.
        Build.sign(level, c.offset(0, 0, 4), Blocks.DARK_OAK_SIGN, 0,
                "temple.sydaza.sign_");
        // Two loot chests behind the altar with a soul lantern between them.
        Build.chest(level, c.offset(-2, 0, -4), Direction.SOUTH, LOOT, rng);
        // Both chests face south toward the altar. The sign sits at z + 4 on the opposite side.
        Build.chest(level, c.offset(2, 0, -4), Direction.SOUTH, LOOT, rng);
        Build.set(level, c.offset(0, 0, -4), Blocks.SOUL_LANTERN);
    }

}
