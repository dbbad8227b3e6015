/*
 * A crop with four ages, 0 to 3, that may stand only on resonant soil, tilled resonant soil or a
 * vanilla moss block. Its survival depends on the block below alone, while the inherited crop
 * check also asks for light or sky. Random ticks move it up one age at a time through NeoForge's
 * crop-growth hooks, so event handlers can allow or deny each step. The edible moss item is the
 * seed that the crop base hands out.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;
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
 * mousse_comestible — une touffe de mousse plantée sur le terreau sporal ou la mousse ; elle
 * pousse dans le noir et luit de plus en plus en mûrissant (lumière = âge) ; mûre à l'âge 3.
 */
public class EdibleMossBlock extends CropBlock implements DeepCrop {

    public static final MapCodec<EdibleMossBlock> CODEC = simpleCodec(EdibleMossBlock::new);

    public static final int MAX_AGE = 3;
    /**
     * AGE_3 runs 0 to 3 and must agree with MAX_AGE, since the inherited getStateForAge and
     * isMaxAge read both.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public EdibleMossBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<EdibleMossBlock> codec() {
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
        // This replaces CropBlock's own definition, so the state holds this three-step AGE and not
        // the crop's default seven-step one.
        builder.add(AGE);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModBlocks.RESONANT_SOIL.get()) || state.is(ModBlocks.TILLED_RESONANT_SOIL.get())
                || state.is(Blocks.MOSS_BLOCK);
    }

    /** Only the soil counts: the moss needs no light. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Reusing mayPlaceOn keeps the placement and survival rules identical, so removing the
        // soil below makes the moss fail this check on its next neighbour update.
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    /** Grows in the dark as well as in the light. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        // A ripe plant stops here, and so does one whose neighbours within one block are not
        // loaded.
        if (age >= MAX_AGE || !level.isAreaLoaded(pos, 1)) {
            return;
        }
        // The one-in-four roll is only the default answer, and handlers can override it. On
        // average one growth lands per four ticks that reach this point, so ripening from 0 to 3
        // takes about twelve.
        if (CommonHooks.canCropGrow(level, pos, state, random.nextInt(4) == 0)) {
            level.setBlock(pos, getStateForAge(age + 1), Block.UPDATE_CLIENTS);
            // The post hook receives the state from before growth.
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return FoodItems.EDIBLE_MOSS.get();
    }
}
