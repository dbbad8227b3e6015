/*
 * A six-slot shelf block whose contents live in a ShelfBlockEntity. Both use paths first map the
 * hit point to a slot through slotAt: useItemOn stores an item in an empty slot and hands every
 * other case on to useWithoutItem, which takes the item out of a filled slot. Contents change only
 * on the server, while both sides return the same result so the hand swings. When the block is
 * replaced by a different block, its holder drops everything before the block entity goes.
 */
package com.sydaza.sydaza.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A six-slot shelf: two rows of three items, front toward FACING. Using it with an item puts
 * one into the slot pointed at; using a filled slot takes its item back.
 */
public class ShelfBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Built from properties alone, since the block keeps no fields of its own.
     */
    public static final MapCodec<ShelfBlock> CODEC = simpleCodec(ShelfBlock::new);

    public ShelfBlock(Properties properties) {
        super(properties);
        // North is only the starting default; placement always sets the facing again.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front turns back toward the placing player: a player looking north gets a shelf
        // facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShelfBlockEntity(pos, state);
    }

    /**
     * The slot under the hit point, laid out as ShelfRenderer draws them: row 0 below half height,
     * row 1 above; columns 0 to 2 along the shelf's right-hand direction.
     */
    private static int slotAt(BlockState state, BlockPos pos, Vec3 hit) {
        // For a shelf facing north, right is west (step x -1), so across grows as the hit moves
        // toward the west side.
        Direction right = state.getValue(FACING).getCounterClockWise();
        double across = (hit.x - pos.getX() - 0.5) * right.getStepX() + (hit.z - pos.getZ() - 0.5) * right.getStepZ();
        // Example facing north: a hit 0.1 into the block in x gives across = (0.1 - 0.5) * -1 =
        // 0.4 and column floor(0.9 * 3) = 2; a hit right on the edge gives 3, which the clamp
        // brings back to 2.
        int column = Mth.clamp((int) Math.floor((across + 0.5) * 3), 0, 2);
        // A hit at 0.7 of the height on that column gives row 1, slot 5.
        int row = hit.y - pos.getY() >= 0.5 ? 1 : 0;
        return row * 3 + column;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A filled slot, or an empty hand, goes on to useWithoutItem, which takes the item out.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof ShelfBlockEntity shelf)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int slot = slotAt(state, pos, hit.getLocation());
        // A filled slot is not replaced; the pass lets useWithoutItem take its item out instead.
        if (!shelf.getItem(slot).isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) shelf.put(slot, stack, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Without a shelf entity the click passes on untouched.
        if (!(level.getBlockEntity(pos) instanceof ShelfBlockEntity shelf)) return InteractionResult.PASS;
        int slot = slotAt(state, pos, hit.getLocation());
        // An empty slot under an empty hand does nothing and passes.
        if (shelf.getItem(slot).isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) shelf.take(slot, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to another block drops the contents; a state change of the same shelf,
        // such as its facing, keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ItemHolderBlockEntity holder) {
            holder.dropAll();
        }
        // The super call comes last because it removes the block entity, which dropAll above still
        // needs to read.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
