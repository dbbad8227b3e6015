package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.sydaza.sydaza.world.structure.WorldStructures;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Glow cavern — an underground dome over a flat floor of moss, clay and
 * Resonant Soil patches with a small pool, hung with luminous roots and
 * scattered with mushrooms, giant mushrooms and glow caps. The cavern is
 * recorded as a structure and its area marked with the glowing-cavern biome.
 */
public class GlowingCavernFeature extends Feature<NoneFeatureConfiguration> {

    public GlowingCavernFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genGlowingCaverns)) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Only within the band -46 <= y < -12.
        if (origin.getY() >= -12 || origin.getY() < -46) return false;
        // If the area cannot be claimed, the feature places nothing and reports false.
        if (!StructureGuard.tryClaim(level, origin, 15, 10, "cavern")) {
            return false;
        }

        // Radius is 9-14 blocks and dome height is 6-9.
        int radius = 9 + random.nextInt(6);
        int height = 6 + random.nextInt(4);
        // Resonant Soil patches: {x offset, z offset, radius}.
        int[][] patches = new int[3 + random.nextInt(3)][3];
        for (int i = 0; i < patches.length; i++) {
            patches[i] = new int[]{random.nextInt(radius) - radius / 2,
                    random.nextInt(radius) - radius / 2, 2 + random.nextInt(2)};
        }
        int poolX = random.nextInt(radius) - radius / 2;
        int poolZ = random.nextInt(radius) - radius / 2;
        // Extends one block past the disc so fluid in the ring around the wall is also replaced.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double r2 = dx * dx + dz * dz;
                boolean inDisc = r2 <= (double) radius * radius;
                // Dome height over this column, or -1 outside the disc.
                int maxDy = inDisc ? (int) Math.floor(
                        height * Math.sqrt(1.0 - r2 / ((double) radius * radius))) : -1;
                // A squared distance of at most 3 picks the 3x3 square around the pool centre.
                boolean inPool = (dx - poolX) * (dx - poolX) + (dz - poolZ) * (dz - poolZ) <= 3;
                boolean inSoil = false;
                for (int[] patch : patches) {
                    int px = dx - patch[0];
                    int pz = dz - patch[1];
                    if (px * px + pz * pz <= patch[2] * patch[2]) { inSoil = true; break; }
                }
                // Spans the deepslate seal (-2), the floor (-1), the room and one block over the
                // crown. dy=-3 and other cells not listed only get the fluid check.
                for (int dy = -3; dy <= height + 1; dy++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (dy >= 0 && dy <= maxDy) {
                        set(level, pos, Blocks.AIR.defaultBlockState());
                    } else if (dy == -1 && inDisc) {
                        // Floor: water in the pool, soil in the patches,
                        // otherwise moss with occasional clay.
                        BlockState floor = inPool ? Blocks.WATER.defaultBlockState()
                                : inSoil ? ModBlocks.RESONANT_SOIL.get().defaultBlockState()
                                : random.nextInt(8) == 0 ? Blocks.CLAY.defaultBlockState()
                                : Blocks.MOSS_BLOCK.defaultBlockState();
                        set(level, pos, floor);
                    } else if (dy == -2 && inDisc) {
                        // Seal the floor from below with deepslate.
                        if (!level.getBlockState(pos).canOcclude()) {
                            set(level, pos, Blocks.DEEPSLATE.defaultBlockState());
                        }
                    } else if (!level.getBlockState(pos).getFluidState().isEmpty()) {
                        // Any fluid around the carved room is replaced with stone.
                        set(level, pos, Blocks.STONE.defaultBlockState());
                    }
                }
                // Runs after the column loop, so fluid at the ceiling is already stone and the
                // canOcclude test sees it.
                if (inDisc) {
                    decorate(level, random, origin, dx, dz, maxDy, inPool);
                }
            }
        }
        // Giant mushrooms on open, solid floor away from the wall, each with a
        // glow cap on top.
        for (int i = 0, count = 4 + random.nextInt(5); i < count; i++) {
            // Offsets run from -(radius-2) to radius-2; the next line trims the square to a disc.
            int dx = random.nextInt(radius * 2 - 3) - radius + 2;
            int dz = random.nextInt(radius * 2 - 3) - radius + 2;
            if (dx * dx + dz * dz > (radius - 2) * (radius - 2)) continue;
            BlockPos base = origin.offset(dx, 0, dz);
            // Requires an empty floor cell over an occluding block, so no mushroom lands on the
            // pool, on a carpet or on a glow cap.
            if (!level.getBlockState(base).isAir()
                    || !level.getBlockState(base.below()).canOcclude()) continue;
            // max(1, ...) keeps the nextInt bound positive. For height 6-9, stems are 2-3 or 2-4
            // tall.
            int stem = 2 + random.nextInt(Math.max(1, height / 2 - 1));
            Block cap = random.nextBoolean() ? Blocks.RED_MUSHROOM_BLOCK : Blocks.BROWN_MUSHROOM_BLOCK;
            int capRadius = 1 + random.nextInt(2);
            for (int y = 0; y < stem; y++) set(level, base.above(y), Blocks.MUSHROOM_STEM.defaultBlockState());
            for (int cx = -capRadius; cx <= capRadius; cx++) {
                for (int cz = -capRadius; cz <= capRadius; cz++) {
                    set(level, base.offset(cx, stem, cz), cap.defaultBlockState());
                }
            }
            // The glow cap sits on the cap layer.
            glowCap(level, random, base.above(stem + 1));
        }

        CavernDeposits.coat(level, random, origin, radius, height,
                StructureContent.TRAINEE_DE_BAVE_LUMINEUSE.get(), 0.06F);
        GlowingCavernBiome.mark(level, origin, radius, height);
        WorldStructures.get(level.getLevel()).add(level.getLevel().dimension(), "caverne_lumineuse", origin);
        return true;
    }

    private void decorate(WorldGenLevel level, RandomSource random, BlockPos origin,
                          int dx, int dz, int maxDy, boolean inPool) {
        // Roots hang 1-4 blocks from the dome's ceiling where the ceiling is solid.
        if (maxDy >= 2 && random.nextFloat() < 0.80f
                && level.getBlockState(origin.offset(dx, maxDy + 1, dz)).canOcclude()) {
            int length = 1 + random.nextInt(2) + (random.nextInt(3) == 0 ? 1 : 0) + (random.nextInt(6) == 0 ? 1 : 0);
            for (int i = 0; i < length && i <= maxDy; i++) {
                set(level, origin.offset(dx, maxDy - i, dz), ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
            }
        }
        // Floor cover: occasional glow caps and mushrooms, moss carpet in
        // patches; nothing on the pool.
        if (inPool) return;
        BlockPos floor = origin.offset(dx, 0, dz);
        // Out of 40 rolls: one glow cap, one red mushroom, one brown mushroom, six moss carpets,
        // and 31 left bare.
        int roll = random.nextInt(40);
        if (roll == 0) {
            glowCap(level, random, floor);
        } else if (roll == 1) {
            set(level, floor, Blocks.RED_MUSHROOM.defaultBlockState());
        } else if (roll == 2) {
            set(level, floor, Blocks.BROWN_MUSHROOM.defaultBlockState());
        } else if (roll < 9) {
            set(level, floor, Blocks.MOSS_CARPET.defaultBlockState());
        }
    }

    /** Places a glow cap at a random phase and schedules its first tick. */
    private static void glowCap(WorldGenLevel level, RandomSource random, BlockPos pos) {
        Block block = ModBlocks.GLOW_CAP.get();
        set(level, pos, block.defaultBlockState()
                .setValue(GlowCapBlock.PHASE, random.nextInt(4)));
        // First tick comes 20-59 ticks after placement.
        level.scheduleTick(pos, block, 20 + random.nextInt(40));
    }

    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without neighbour updates.
        level.setBlock(pos, state, 2);
    }
}
