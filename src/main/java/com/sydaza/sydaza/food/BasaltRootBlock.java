/*
 * Defines a four-stage crop, ages 0 to 3, whose placement, survival and growth depend on the
 * ground beneath and heat nearby, never on light. mayPlaceOn is the single soil test, and
 * canSurvive reuses it, so a root on a listed soil stays put in the dark. randomTick and the
 * bone-meal check both call EmberPepperCropBlock.isNearHeat, so both stop without a heat source.
 * Pick-block yields the basalt root item itself.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.farming.EmberPepperCropBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * culture_de_racine_de_basalte — la racine de basalte, plantée telle quelle sur la cendre
 * volcanique labourée ou le basalte. Comme la courge de cendre, elle pousse près de la chaleur
 * et non à la lumière ; mûre à l'âge 3.
 */
public class BasaltRootBlock extends CropBlock implements DeepCrop {

    public static final MapCodec<BasaltRootBlock> CODEC = simpleCodec(BasaltRootBlock::new);

    public static final int MAX_AGE = 3;
    /**
     * AGE_3 replaces CropBlock's 0 to 7 age; getAgeProperty, getMaxAge and
     * createBlockStateDefinition below all refer to this pair and must agree.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public BasaltRootBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<BasaltRootBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty getAgeProperty() {
        return AGE;
    }

    @Override
    public int getMaxAge() {
        return MAX_AGE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Replaces the parent's definition, so only this AGE is registered.
        builder.add(AGE);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Tilled ash, or any of the three basalt variants.
        return state.is(ModBlocks.TILLED_ASH_SOIL.get())
                || state.is(Blocks.BASALT) || state.is(Blocks.POLISHED_BASALT) || state.is(Blocks.SMOOTH_BASALT);
    }

    /** Only the soil counts: the root needs no light. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    /** Heat, not light, makes it grow. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        // Radius 3 matches isNearHeat's reach of 3 blocks sideways, so the heat scan stays within
        // loaded chunks.
        if (age >= MAX_AGE || !level.isAreaLoaded(pos, 3) || !EmberPepperCropBlock.isNearHeat(level, pos)) {
            return;
        }
        // A one-in-four roll per random tick, which crop-grow event handlers may override; faster
        // than the ember pepper's one in five.
        if (CommonHooks.canCropGrow(level, pos, state, random.nextInt(4) == 0)) {
            // Flag 2 sends the new age to clients without notifying neighbours.
            level.setBlock(pos, getStateForAge(age + 1), Block.UPDATE_CLIENTS);
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Without heat nearby, bone meal is refused outright.
        return EmberPepperCropBlock.isNearHeat(level, pos) && super.isValidBonemealTarget(level, pos, state);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return FoodItems.BASALT_ROOT.get();
    }
}
