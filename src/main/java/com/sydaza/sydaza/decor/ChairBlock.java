package com.sydaza.sydaza.decor;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A people's chair. FACING is where the sitter looks; the backrest stands on the other side.
 * Using a free chair seats the player on an invisible {@link DecorSeatEntity}.
 */
public class ChairBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ChairBlock> CODEC = simpleCodec(ChairBlock::new);

    /** Height of the seat above the block's floor, where the seat entity sits. */
    static final double SEAT_HEIGHT = 0.5;

    private static final VoxelShape SEAT = Block.box(2, 0, 2, 14, 8, 14);
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    static {
        // The backrest is two pixels thick, against the side opposite FACING.
        SHAPES.put(Direction.NORTH, Shapes.or(SEAT, Block.box(2, 8, 12, 14, 16, 14)));
        SHAPES.put(Direction.SOUTH, Shapes.or(SEAT, Block.box(2, 8, 2, 14, 16, 4)));
        SHAPES.put(Direction.WEST, Shapes.or(SEAT, Block.box(12, 8, 2, 14, 16, 14)));
        SHAPES.put(Direction.EAST, Shapes.or(SEAT, Block.box(2, 8, 2, 4, 16, 14)));
    }

    public ChairBlock(Properties properties) {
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
        // The chair faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Sneaking players and those already riding something do not sit down.
        if (player.isShiftKeyDown() || player.isPassenger()) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // One sitter per chair.
            if (!level.getEntitiesOfClass(DecorSeatEntity.class, new AABB(pos)).isEmpty()) {
                return InteractionResult.CONSUME;
            }
            DecorSeatEntity seat = DecorEntities.SEAT.get().create(level);
            if (seat == null) return InteractionResult.PASS;
            seat.moveTo(pos.getX() + 0.5, pos.getY() + SEAT_HEIGHT, pos.getZ() + 0.5,
                    state.getValue(FACING).toYRot(), 0f);
            level.addFreshEntity(seat);
            player.startRiding(seat);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
