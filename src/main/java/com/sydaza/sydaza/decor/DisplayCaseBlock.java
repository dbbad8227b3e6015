/*
 * Block side of a one-slot display case. Clicks route to its block entity's put and take on slot
 * 0, a comparator reads whether that slot is filled, and removal drops the content.
 */
package com.sydaza.sydaza.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Glass display case holding one item. Using it with an item puts one in; using it while it
 * holds one takes it back. A comparator reads 15 while an item is shown, 0 when empty.
 */
public class DisplayCaseBlock extends Block implements EntityBlock {

    public static final MapCodec<DisplayCaseBlock> CODEC = simpleCodec(DisplayCaseBlock::new);

    public DisplayCaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayCaseBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A full case, or an empty hand, goes on to useWithoutItem, which takes the item out.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof DisplayCaseBlockEntity display)
                || !display.getItem(0).isEmpty()) {
            // Passing lets the same click reach useWithoutItem, where a full case gives up its
            // item; an empty case with an empty hand gets PASS there too.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server moves the item, consuming one from the held stack. The client still
        // answers success, so the arm swings at once.
        if (!level.isClientSide) display.put(0, stack, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof DisplayCaseBlockEntity display)
                || display.getItem(0).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) display.take(0, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Without this, comparators never query getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // All or nothing: any held item gives 15, with no steps in between.
        return level.getBlockEntity(pos) instanceof DisplayCaseBlockEntity display
                && !display.getItem(0).isEmpty() ? 15 : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block check skips the drop when only the state changes and the block stays. Dropping
        // must come before super.onRemove, which removes the block entity once the block is
        // replaced.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ItemHolderBlockEntity holder) {
            holder.dropAll();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
