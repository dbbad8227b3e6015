/*
 * Defines a wall-style notice board block that faces one of four horizontal directions and opens
 * the bounty board for the server-side player who uses it empty-handed. Placement turns the board
 * toward the placer, the facing axis selects one of two precomputed outline shapes, and the item
 * tooltip adds a single grey translated line.
 */
package com.sydaza.sydaza.quests;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The bounty notice board. Right-click opens the bounty board screen.
 */
public class BountyBoardBlock extends HorizontalDirectionalBlock {

    /**
     * Built by simpleCodec from the block properties alone; the facing is block state, not part of
     * this codec.
     */
    public static final MapCodec<BountyBoardBlock> CODEC = simpleCodec(BountyBoardBlock::new);

    /**
     * A 16-wide board 3 pixels thick, centred between z 6.5 and 9.5 and raised from y 4 to 16, on
     * two 2x2 legs near the ends.
     */
    private static final VoxelShape NORTH_SOUTH = Shapes.or(
            Block.box(0, 4, 6.5, 16, 16, 9.5),
            Block.box(1, 0, 7, 3, 4, 9),
            Block.box(13, 0, 7, 15, 4, 9));
    /**
     * The same board and legs rotated a quarter turn, so the board runs along z.
     */
    private static final VoxelShape EAST_WEST = Shapes.or(
            Block.box(6.5, 4, 0, 9.5, 16, 16),
            Block.box(7, 0, 1, 9, 4, 3),
            Block.box(7, 0, 13, 9, 4, 15));

    public BountyBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the registered default; placement replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here, or setting it on the default state in the constructor would
        // throw.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places a board facing south, so its face turns toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // North and south lie on the Z axis and share a shape, as do east and west.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NORTH_SOUTH : EAST_WEST;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success; the board opens once, on the server.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            Bounties.openBoard(serverPlayer, pos);
        }
        // Gives SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.tableau_de_primes").withStyle(ChatFormatting.GRAY));
    }
}
