/*
 * Lines exposed faces of overworld base stone with crystal inside the GOUFFRE_DE_CRISTAL biome.
 * place() scans a rounded column around the origin and replaces each writable stone block that has
 * a writable air neighbour on one of its four sides with a crystal() roll. Sometimes it also sets
 * a CrystalChasmFeature.cluster into that air. The return value reports whether anything was
 * replaced.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.ores.OreBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class CrystalWallFeature extends Feature<NoneFeatureConfiguration> {
    private static final int RADIUS = 6;
    /**
     * Layers scanned above and below the origin, 21 in all.
     */
    private static final int HALF_HEIGHT = 10;

    public CrystalWallFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Trims the square to a rough disc: (6, 2) at 40 is scanned, (6, 3) at 45 is not.
                if (dx * dx + dz * dz > 40) {
                    continue;
                }
                for (int dy = -HALF_HEIGHT; dy <= HALF_HEIGHT; dy++) {
                    pos.setWithOffset(origin, dx, dy, dz);
                    if (!BiomeGen.canWrite(level, pos)) {
                        continue;
                    }
                    if (!level.getBlockState(pos).is(BlockTags.BASE_STONE_OVERWORLD)) {
                        continue;
                    }
                    // The side returned is the first air side in Direction.Plane.HORIZONTAL order,
                    // and it is also where a cluster would grow.
                    Direction side = openSide(level, pos);
                    if (side == null) {
                        continue;
                    }
                    // The biome lookup runs last, after the cheaper canWrite, tag and open-side
                    // checks have narrowed the candidates.
                    if (!level.getBiome(pos).is(ModBiomes.GOUFFRE_DE_CRISTAL)) {
                        continue;
                    }
                    level.setBlock(pos, crystal(random), Block.UPDATE_CLIENTS);
                    any = true;
                    // About one replaced block in fourteen tries a cluster in its open side,
                    // facing away from the stone. A placed cluster is not air, so stone scanned
                    // later beside it no longer counts that side as open.
                    if (random.nextInt(14) == 0) {
                        BlockPos facing = pos.relative(side);
                        if (BiomeGen.canWrite(level, facing) && level.getBlockState(facing).isAir()) {
                            level.setBlock(facing, CrystalChasmFeature.cluster(random)
                                    .setValue(AmethystClusterBlock.FACING, side), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
        return any;
    }

    private static Direction openSide(WorldGenLevel level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = pos.relative(direction);
            if (BiomeGen.canWrite(level, neighbour) && level.getBlockState(neighbour).isAir()) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Roll split: 45 % amethyst, 27 % calcite, 18 % BLOC_DE_CRISTAL_D_ECHO, 10 % smooth basalt.
     */
    private static BlockState crystal(RandomSource random) {
        int roll = random.nextInt(100);
        if (roll < 45) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 72) {
            return Blocks.CALCITE.defaultBlockState();
        }
        if (roll < 90) {
            return OreBlocks.BLOC_DE_CRISTAL_D_ECHO.get().defaultBlockState();
        }
        return Blocks.SMOOTH_BASALT.defaultBlockState();
    }
}
