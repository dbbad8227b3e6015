package com.sydaza.sydaza.common;

import com.mojang.serialization.MapCodec;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.SeatEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Trône du chef. FACING is the way the sitter looks: the elder of a nearby colony sits on it
 * (ElderThroneGoal), and a player sits on it by using it, through an invisible seat.
 */
public class ThroneBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ThroneBlock> CODEC = simpleCodec(ThroneBlock::new);

    /** Height of the seat above the block's floor, the same the elder is pinned at. */
    private static final double SEAT_HEIGHT = 0.45;

    private static final VoxelShape SEAT = Block.box(1, 0, 1, 15, 8, 15);

    public ThroneBlock(BlockBehaviour.Properties properties) {
        super(properties);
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
        // The throne faces the player placing it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** The seat plus a full-height back on the side opposite FACING. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction back = state.getValue(FACING).getOpposite();
        VoxelShape backrest = switch (back) {
            case NORTH -> Block.box(1, 8, 1, 15, 16, 4);
            case SOUTH -> Block.box(1, 8, 12, 15, 16, 15);
            case WEST -> Block.box(1, 8, 1, 4, 16, 15);
            default -> Block.box(12, 8, 1, 15, 16, 15);
        };
        return Shapes.or(SEAT, backrest);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A seated player, or a throne already taken, is left alone.
        if (player.isPassenger() || player.isSecondaryUseActive() || !seats(level, pos).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            SeatEntity seat = ModEntities.SEAT.get().create(level);
            if (seat == null) return InteractionResult.PASS;
            seat.moveTo(pos.getX() + 0.5, pos.getY() + SEAT_HEIGHT, pos.getZ() + 0.5,
                    state.getValue(FACING).toYRot(), 0f);
            level.addFreshEntity(seat);
            player.startRiding(seat);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A broken throne throws its sitter off.
        if (!state.is(newState.getBlock())) {
            seats(level, pos).forEach(SeatEntity::discard);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static List<SeatEntity> seats(Level level, BlockPos pos) {
        return level.getEntitiesOfClass(SeatEntity.class, new AABB(pos));
    }
}
