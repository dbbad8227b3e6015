package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.common.ModBlocks;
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
 * A geyser vent with a ring of scorched rock around it. The vent is a
 * {@link GeyserBlock} whose first eruption is scheduled as soon as it is placed.
 */
public class GeyserFeature extends Feature<NoneFeatureConfiguration> {
    private static final int APRON = 2; // the scoria ring

    public GeyserFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // anchor: natural rock below y 0, resting on a sturdy block
        BlockPos vent = origin.below();
        // The vent sits one below the origin and must lie below y 0. It needs a sturdy top face
        // beneath it.
        if (vent.getY() >= 0 || !BiomeGen.canWrite(level, vent) || !BiomeGen.natural(level.getBlockState(vent))
                || !level.getBlockState(vent.below()).isFaceSturdy(level, vent.below(), Direction.UP)) {
            return false;
        }
        // keep clear of settlements
        if (BiomeGen.nearSettlement(level, vent, 3)) {
            return false;
        }
        // four open blocks above the tap
        for (int i = 0; i < 4; i++) {
            // above(0) is the origin itself, so this checks origin to origin + 3.
            if (!BiomeGen.canWrite(level, origin.above(i)) || !level.getBlockState(origin.above(i)).isAir()) {
                return false;
            }
        }

        // the tap, with its first eruption scheduled right away
        BlockState geyser = BiomeBlocks.GEYSER.get().defaultBlockState();
        level.setBlock(vent, geyser, Block.UPDATE_CLIENTS);
        // The first tick is queued here. A vent that loses it is picked up by the watchdog's
        // random ticks.
        level.scheduleTick(vent, geyser.getBlock(), GeyserBlock.restTicks(random));

        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockState basalt = Blocks.BASALT.defaultBlockState();
        BlockState blackstone = Blocks.BLACKSTONE.defaultBlockState();
        BlockState ash = ModBlocks.ASH_SOIL.get().defaultBlockState();

        for (int dx = -APRON; dx <= APRON; dx++) {
            for (int dz = -APRON; dz <= APRON; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // This is Chebyshev distance: 8 brink cells at ring 1 and 16 scoria cells at ring
                // 2.
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                BlockPos ground = vent.offset(dx, 0, dz);
                if (!BiomeGen.canWrite(level, ground) || !BiomeGen.natural(level.getBlockState(ground))
                        || !BiomeGen.open(level, ground.above())) {
                    continue;
                }
                if (ring == 1) {
                    // the brink: hot stone, and a drift or two where it cooled
                    level.setBlock(ground, random.nextInt(5) < 3 ? magma : basalt, Block.UPDATE_CLIENTS);
                    // Drifts only sit on the four edge-adjacent brink cells, each with a
                    // one-in-three chance.
                    if ((dx == 0 || dz == 0) && random.nextInt(3) == 0
                            && level.getBlockState(ground.above()).isAir()) {
                        level.setBlock(ground.above(), basalt, Block.UPDATE_CLIENTS);
                    }
                } else if (random.nextInt(4) > 0) {
                    // the scoria: ash, blackstone or basalt
                    int roll = random.nextInt(3);
                    level.setBlock(ground, roll == 0 ? ash : roll == 1 ? blackstone : basalt, Block.UPDATE_CLIENTS);
                }
            }
        }
        return true;
    }
}
