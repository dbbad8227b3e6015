/*
 * Wheat-like crop with four ages, 0 to 3, that can only be placed on tilled resonant soil and that
 * grows, through random ticks or bone meal, only below Y=0.
 */
package com.sydaza.sydaza.farming;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Deep wheat — a wheat-like crop planted on tilled resonant soil with its own seeds.
 * Only grows below Y=0.
 */
public class DeepWheatCropBlock extends CropBlock {

    private static final int MAX_AGE = 3;

    public DeepWheatCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public int getMaxAge() {
        return MAX_AGE;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Only tilled resonant soil can hold it, in place of CropBlock's usual farmland check.
        return state.is(ModBlocks.TILLED_RESONANT_SOIL.get());
    }

    // Growth only happens below Y=0.
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (pos.getY() < 0) {
            super.randomTick(state, level, pos, random);
        }
    }

    @Override
    protected ItemLike getBaseSeedId() {
        // The seed item CropBlock uses for this crop, for example when the block is picked.
        return ModItems.DEEP_WHEAT_SEEDS.get();
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal is refused at Y=0 and above, which matches the random-tick gate, so nothing
        // can speed up growth on the surface.
        return pos.getY() < 0 && super.isValidBonemealTarget(level, pos, state);
    }
}
