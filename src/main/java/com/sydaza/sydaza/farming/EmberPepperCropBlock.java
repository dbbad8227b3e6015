package com.sydaza.sydaza.farming;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * Piment de braise — the Igneen crop, planted on tilled volcanic ash with its own seeds. It needs
 * no light but heat: it only grows with lava, magma, fire or a lit campfire close by.
 */
public class EmberPepperCropBlock extends CropBlock {

    /** Heat counts within 3 blocks sideways, from 2 below to 1 above. */
    private static final int HEAT_RADIUS = 3;

    public EmberPepperCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Whether a heat source is near: lava, a magma block, fire or a lit campfire. A plot's magma
     * lights (FactionStyle.plotLight) warm the whole 5×3 patch between them.
     */
    public static boolean isNearHeat(LevelReader level, BlockPos pos) {
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-HEAT_RADIUS, -2, -HEAT_RADIUS),
                pos.offset(HEAT_RADIUS, 1, HEAT_RADIUS))) {
            BlockState state = level.getBlockState(p);
            if (state.is(Blocks.MAGMA_BLOCK) || state.is(BlockTags.FIRE) || CampfireBlock.isLitCampfire(state)
                    || state.getFluidState().is(FluidTags.LAVA)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModBlocks.TILLED_ASH_SOIL.get());
    }

    /** Holds on its soil in the dark too: CropBlock's light requirement does not apply. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.getBlockState(pos.below()), level, pos.below());
    }

    /** CropBlock's growth, gated on heat instead of light. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        if (age >= getMaxAge() || !level.isAreaLoaded(pos, HEAT_RADIUS) || !isNearHeat(level, pos)) return;
        // One chance in five per random tick, which crop-grow event handlers can override.
        if (CommonHooks.canCropGrow(level, pos, state, random.nextInt(5) == 0)) {
            level.setBlock(pos, getStateForAge(age + 1), 2);
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return ModItems.EMBER_PEPPER_SEEDS.get();
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal also needs the heat.
        return isNearHeat(level, pos) && super.isValidBonemealTarget(level, pos, state);
    }
}
