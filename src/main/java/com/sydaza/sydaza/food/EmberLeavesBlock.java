package com.sydaza.sydaza.food;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Feuilles du saule de braise : des feuilles ordinaires (distance au tronc, chute) d'où tombent
 * parfois de petites braises.
 */
public class EmberLeavesBlock extends LeavesBlock {

    public static final MapCodec<EmberLeavesBlock> CODEC = simpleCodec(EmberLeavesBlock::new);

    public EmberLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);
        // One ember in twenty client ticks, drifting down from the underside when it is open.
        if (random.nextInt(20) == 0 && level.isEmptyBlock(pos.below())) {
            level.addParticle(ParticleTypes.SMALL_FLAME,
                    pos.getX() + random.nextDouble(), pos.getY() - 0.05, pos.getZ() + random.nextDouble(),
                    0.0, -0.02, 0.0);
        }
    }
}
