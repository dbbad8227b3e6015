/*
 * Carves a lava-floored basalt dome deep underground, but only when the glowing-caverns switch
 * allows it and the origin lies between Y -56 and -19. place picks a random radius and height and
 * digs a half-ellipsoid room over a ring one block wider than it. It lays a floor of lava, ash
 * soil, magma, basalt and blackstone, then adds stalactites, and polished basalt columns and
 * geysers on spots returned by floorSpot. floorSpot only accepts air above a solid block, so the
 * dome must be carved first, and a column's base is no longer air when geysers are picked. The
 * room is then coated with deposits, tagged with a biome and recorded as a named structure.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.world.biome.BiomeBlocks;
import com.sydaza.sydaza.world.biome.ModBiomes;
import com.sydaza.sydaza.world.structure.WorldStructures;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class MagmaChamberFeature extends Feature<NoneFeatureConfiguration> {

    public MagmaChamberFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genGlowingCaverns))
            return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();

        // Origins from -56 up to -19 pass; anything at -18 or above, or below -56, is rejected
        // before any block is touched.
        if (origin.getY() >= -18 || origin.getY() < -56) return false;
        // Reserves the area before carving; if the claim fails, nothing is placed and the feature
        // reports failure.
        if (!StructureGuard.tryClaim(level, origin, 15, 10, "cavern")) return false;

        // Radius is 9 to 14 and height is 6 to 9; a radius of at least 9 also keeps floorSpot's
        // nextInt bound, 2 * radius - 3, positive.
        int radius = 9 + random.nextInt(6);
        int height = 6 + random.nextInt(4);

        // Plaques de sol de cendre et un bassin de lave.
        int[][] ashPatches = new int[3 + random.nextInt(3)][3];
        for (int i = 0; i < ashPatches.length; i++) {
            // Each patch holds an x offset, a z offset and a radius of 2 or 3; offsets fall in
            // [-radius/2, radius - 1 - radius/2], so with radius 9 they range from -4 to 4.
            ashPatches[i] = new int[] { random.nextInt(radius) - radius / 2,
                random.nextInt(radius) - radius / 2, 2 + random.nextInt(2) };
        }
        // The pool centre uses the same offset range as the ash patches, so it can overlap them;
        // the pool test is checked first and wins.
        int poolDx = random.nextInt(radius) - radius / 2;
        int poolDz = random.nextInt(radius) - radius / 2;

        // The loop covers one ring beyond the room so fluids just outside the wall are sealed too;
        // there inRoom is false and ceiling is -1, so nothing is carved.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double dist = dx * dx + dz * dz;
                boolean inRoom = dist <= radius * radius;
                // The ceiling follows an elliptical profile: radius 10, height 8 and dx 6, dz 0
                // give 8 * sqrt(1 - 36/100) = 6.4, floored to 6; the centre reaches height and the
                // rim drops to 0.
                int ceiling = inRoom ? (int) Math.floor(height * Math.sqrt(1.0 - dist / (radius * (double) radius))) : -1;
                // Every cell within squared distance 3 of the pool centre is pool, which is
                // exactly the 3x3 square around it.
                boolean pool = (dx - poolDx) * (dx - poolDx) + (dz - poolDz) * (dz - poolDz) <= 3;
                boolean ash = false;
                for (int[] patch : ashPatches) {
                    int ax = dx - patch[0];
                    int az = dz - patch[1];
                    if (ax * ax + az * az <= patch[2] * patch[2]) {
                        ash = true;
                        break;
                    }
                }
                // Creuse le dôme, pose le sol et scelle les fluides alentour.
                for (int dy = -3; dy <= height + 1; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (dy >= 0 && dy <= ceiling) {
                        set(level, p, Blocks.AIR.defaultBlockState());
                    } else if (dy == -1 && inRoom) {
                        // Drawn for every floor cell even when pool or ash wins; otherwise 1 in 8
                        // gives magma, 3 in 8 basalt and 4 in 8 blackstone.
                        int r = random.nextInt(8);
                        BlockState floor = pool ? Blocks.LAVA.defaultBlockState()
                            : ash ? ModBlocks.ASH_SOIL.get().defaultBlockState()
                            : r == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                            : r < 4 ? Blocks.BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
                        set(level, p, floor);
                    } else if (dy == -2 && inRoom) {
                        // Sous-couche : toujours sous le bassin, ailleurs seulement si le bloc n'est pas solide.
                        if (pool || !level.getBlockState(p).canOcclude()) {
                            set(level, p, Blocks.BLACKSTONE.defaultBlockState());
                        }
                    } else if (!level.getBlockState(p).getFluidState().isEmpty()) {
                        // Ailleurs : tout fluide est remplacé par de la blackstone.
                        set(level, p, Blocks.BLACKSTONE.defaultBlockState());
                    } else if (inRoom && dy == ceiling + 1 && random.nextInt(3) == 0
                        && StructureGuard.isNaturalTerrain(level.getBlockState(p))) {
                        set(level, p, Blocks.BASALT.defaultBlockState());
                    }
                }
                // Stalactites de basalte, seulement sous un plafond solide.
                if (inRoom && ceiling >= 3 && random.nextFloat() < 0.12f
                    && level.getBlockState(origin.offset(dx, ceiling + 1, dz)).canOcclude()) {
                    // Length is 1 or 2, plus 1 with a 1 in 4 chance; since ceiling is at least 3,
                    // the lowest block, at ceiling - 2 or higher, stays above the floor air at dy
                    // 0.
                    int length = 1 + random.nextInt(2) + (random.nextInt(4) == 0 ? 1 : 0);
                    for (int i = 0; i < length; i++) {
                        set(level, origin.offset(dx, ceiling - i, dz), Blocks.BASALT.defaultBlockState());
                    }
                }
            }
        }

        // Colonnes de basalte poli coiffées d'un bloc de magma.
        for (int i = 0, count = 4 + random.nextInt(5); i < count; i++) {
            BlockPos spot = floorSpot(level, random, origin, radius);
            if (spot == null) continue;
            // Shaft height is 2 plus nextInt(height / 2 - 1), with the bound kept at least 1;
            // height 6 gives 2 or 3 and height 9 gives 2 to 4, and a magma block caps the shaft.
            int shaft = 2 + random.nextInt(Math.max(1, height / 2 - 1));
            for (int y = 0; y < shaft; y++) {
                set(level, spot.above(y), Blocks.POLISHED_BASALT.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
            }
            set(level, spot.above(shaft), Blocks.MAGMA_BLOCK.defaultBlockState());
        }

        // Geysers enfoncés dans le sol, jamais à la place de la lave.
        for (int i = 0, count = 2 + random.nextInt(3); i < count; i++) {
            BlockPos spot = floorSpot(level, random, origin, radius);
            // A geyser replaces the floor block under the chosen air spot; spots over lava are
            // skipped.
            if (spot == null || level.getBlockState(spot.below()).is(Blocks.LAVA)) continue;
            var geyser = BiomeBlocks.GEYSER.get();
            set(level, spot.below(), geyser.defaultBlockState());
            // The geyser's first block tick is scheduled 40 to 139 ticks later.
            level.scheduleTick(spot.below(), geyser, 40 + random.nextInt(100));
        }

        // Dépôts de braise vive sur les parois.
        CavernDeposits.coat(level, random, origin, radius, height,
            StructureContent.DEPOT_DE_BRAISE_VIVE.get(), 0.05f);

        // Marque la salle avec le biome des champs de basalte.
        GlowingCavernBiome.mark(level, origin, radius, height, ModBiomes.CHAMPS_DE_BASALTE);

        // Records the origin under the name chambre_de_magma for the current dimension in the
        // WorldStructures data of the server level.
        WorldStructures.get(level.getLevel()).add(level.getLevel().dimension(), "chambre_de_magma", origin);
        return true;
    }

    private static BlockPos floorSpot(WorldGenLevel level, RandomSource random, BlockPos origin, int radius) {
        // Picks dx and dz in [-(radius - 2), radius - 2], then rejects points outside the circle
        // of radius - 2; radius 9 gives offsets -7 to 7 and rejects (7, 7) since 98 > 49.
        int dx = random.nextInt(radius * 2 - 3) - radius + 2;
        int dz = random.nextInt(radius * 2 - 3) - radius + 2;
        if (dx * dx + dz * dz > (radius - 2) * (radius - 2)) return null;
        BlockPos p = origin.offset(dx, 0, dz);
        // Returns null instead of retrying, so callers can place fewer columns or geysers than
        // their count.
        return level.getBlockState(p).isAir() && level.getBlockState(p.below()).canOcclude() ? p : null;
    }

    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS sends the change to clients without triggering neighbour block updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
