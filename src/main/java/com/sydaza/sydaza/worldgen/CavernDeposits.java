/*
 * Helpers that scatter multiface deposit blocks onto cavern rock. coat walks a half-ellipsoid
 * above an origin and gives each cell a chance roll. For each kept air cell it tries the faces in
 * a fixed order and calls SurfaceDepositBlock.place against each rock neighbour until one
 * placement succeeds. isRock counts StructureGuard's natural terrain, Nether base stone, magma
 * blocks and ash soil as rock.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Depots de surface (blocs multifaces) poses sur la roche des cavernes.
 */
public final class CavernDeposits {
    public static final String GLOWING_CAVERN = "caverne_lumineuse";
    public static final String MAGMA_CHAMBER  = "chambre_de_magma";

    /**
     * Order matters because the first face that accepts placement wins. WALLS includes the ceiling
     * (UP) but not the floor, so only the ember deposit, which gets WALLS_AND_FLOOR, can rest on
     * the ground.
     */
    private static final Direction[] WALLS =
            { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP };
    private static final Direction[] WALLS_AND_FLOOR =
            { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN };

    private CavernDeposits() {
    }

    private static boolean isRock(BlockState state) {
        return StructureGuard.isNaturalTerrain(state)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(ModBlocks.ASH_SOIL.get());
    }

    /**
     * Recouvre un demi-ellipsoide au-dessus de l'origine : chaque bloc d'air
     * retenu (probabilite uniforme {@code chance}) et adjacent a de la roche
     * recoit le depot sur la premiere face qui convient.
     */
    public static void coat(WorldGenLevel level, RandomSource random, BlockPos origin, int radius, int height,
                            MultifaceBlock deposit, float chance) {
        // La braise vive peut aussi se poser au sol.
        Direction[] faces = deposit == StructureContent.DEPOT_DE_BRAISE_VIVE.get()
                ? WALLS_AND_FLOOR : WALLS;
        // One mutable position is reused across the whole walk to avoid an allocation per cell.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double flat = (double) x * x + (double) z * z;
                // Columns outside the circle of the given radius are skipped.
                if (flat > (double) radius * radius) continue;
                // Column height shrinks toward the rim. For radius 4, height 6 and column (2,0):
                // flat is 4, sqrt(1 - 4/16) ≈ 0.866, and 6 × 0.866 = 5.196 floors to 5, so y runs
                // from 0 to 5. Rim columns only get y = 0.
                int heightAtRadius = (int) Math.floor(height * Math.sqrt(1.0 - flat / ((double) radius * radius)));
                for (int y = 0; y <= heightAtRadius; y++) {
                    // The roll comes before the block is read, so with chance 0.3 about 30% of
                    // cells are examined at all.
                    if (random.nextFloat() >= chance) continue;
                    mutable.setWithOffset(origin, x, y, z);
                    if (!level.getBlockState(mutable).isAir()) continue;
                    for (Direction face : faces) {
                        BlockState neighbor = level.getBlockState(mutable.relative(face));
                        if (!isRock(neighbor)) continue;
                        // An immutable copy is needed because the mutable position keeps changing;
                        // on failure the next rock face is tried.
                        if (SurfaceDepositBlock.place(level, mutable.immutable(), face, deposit)) break;
                    }
                }
            }
        }
    }
}
