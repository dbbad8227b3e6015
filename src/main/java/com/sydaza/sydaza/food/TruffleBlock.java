/*
 * A plain block, not a crop, with an AGE of 0 to 3 that ripens only under cover. Random ticks run
 * only below full age, and each one may advance one stage through NeoForge's crop hooks while the
 * block above cannot see the sky. At full age an empty-handed use pops one or two truffles above
 * the block and sets it back to 0. Bone meal always adds one stage, and pick-block gives a
 * truffle.
 */
package com.sydaza.sydaza.food;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * culture_de_truffe — une motte de terre où l'on a enfoui une truffe ({@link TruffleItem}).
 * Elle mûrit à l'abri du ciel jusqu'à l'âge 3 ; une main la récolte alors et la motte repart
 * de zéro.
 */
public class TruffleBlock extends Block implements BonemealableBlock, DeepCrop {

    public static final MapCodec<TruffleBlock> CODEC = simpleCodec(TruffleBlock::new);

    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public TruffleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Block, unlike the crop base, sets no default age, so a new bed starts at 0 here.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A ripe bed receives no random ticks at all, and harvesting it back to 0 turns them on
        // again.
        return state.getValue(AGE) < MAX_AGE;
    }

    /** Truffles ripen underground only: nothing happens while the sky is in view. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // The check looks at the block above the bed. A bed in an open field never grows, while a
        // single roof block anywhere over that column lets it grow.
        if (age >= MAX_AGE || level.canSeeSky(pos.above())) {
            return;
        }
        // The one-in-five roll is only the default, and hook handlers may override it. Going from
        // 0 to 3 takes about fifteen qualifying ticks on average.
        if (CommonHooks.canCropGrow(level, pos, state, random.nextInt(5) == 0)) {
            // UPDATE_CLIENTS sends the new age to clients without notifying neighbouring blocks.
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }

    /** Ripe: one or two truffles come out, and the bed starts over. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(AGE) < MAX_AGE) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // nextInt(2) gives 0 or 1, so each harvest yields 1 or 2 truffles. They appear above
            // the bed so they do not spawn inside it.
            popResource(level, pos.above(), new ItemStack(FoodItems.TRUFFLE.get(), 1 + level.random.nextInt(2)));
            // The bed stays in place at age 0 and starts growing again.
            level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_CLIENTS);
            level.playSound(null, pos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The bed has no item of its own: picking it gives a truffle. */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(FoodItems.TRUFFLE.get());
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal is refused on a ripe bed, so none is spent there.
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Math.min keeps the age at 3 at most even if this is called on a ripe bed, since AGE
        // accepts no higher value.
        level.setBlock(pos, state.setValue(AGE, Math.min(MAX_AGE, state.getValue(AGE) + 1)), Block.UPDATE_CLIENTS);
    }
}
