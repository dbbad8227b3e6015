package com.sydaza.sydaza.world.biome;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Nénuphar lumineux : un nénuphar qui flotte sur l'eau calme (sa BlockItem le pose sur l'eau,
 * voir {@link BiomeBlocks#NENUPHAR_LUMINEUX_ITEM}) et éclaire à 10.
 */
public class GlowingLilyPadBlock extends BushBlock {

    public static final MapCodec<GlowingLilyPadBlock> CODEC = simpleCodec(GlowingLilyPadBlock::new);

    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 1.5, 15);

    public GlowingLilyPadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** It floats on a water surface: the block below holds water and nothing above it does. */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.above()).isEmpty();
    }
}
