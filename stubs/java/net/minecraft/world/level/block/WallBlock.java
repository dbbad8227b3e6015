// Stand-in for Minecraft 1.21.1's WallBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft's WallBlock, arms are only ever LOW, never TALL, and there is no separate
 * collision shape, so walls collide at the drawn height of at most 16 pixels rather than
 * Minecraft's 24.
 */
public class WallBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> EAST_WALL = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> NORTH_WALL = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> SOUTH_WALL = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST_WALL = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, true).setValue(NORTH_WALL, WallSide.NONE)
                .setValue(EAST_WALL, WallSide.NONE).setValue(SOUTH_WALL, WallSide.NONE)
                .setValue(WEST_WALL, WallSide.NONE).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<WallBlock> codec() {
        return CODEC;
    }

    private static EnumProperty<WallSide> sideFor(Direction direction) {
        return switch (direction) {
            case EAST -> EAST_WALL;
            case SOUTH -> SOUTH_WALL;
            case WEST -> WEST_WALL;
            default -> NORTH_WALL;
        };
    }

    private static boolean connectsTo(BlockState state, boolean sturdy, Direction direction) {
        Block block = state.getBlock();
        boolean gate = block instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, direction);
        return block instanceof WallBlock || block instanceof IronBarsBlock || gate || (!FenceBlock.isExceptionForConnection(state) && sturdy);
    }

    // Low arms toward each connection; the post shows unless the wall runs straight through.
    private BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            BlockState ns = level.getBlockState(n);
            boolean c = connectsTo(ns, ns.isFaceSturdy(level, n, d.getOpposite()), d.getOpposite());
            state = state.setValue(sideFor(d), c ? WallSide.LOW : WallSide.NONE);
        }
        boolean ns = state.getValue(NORTH_WALL) != WallSide.NONE && state.getValue(SOUTH_WALL) != WallSide.NONE
                && state.getValue(EAST_WALL) == WallSide.NONE && state.getValue(WEST_WALL) == WallSide.NONE;
        boolean ew = state.getValue(EAST_WALL) != WallSide.NONE && state.getValue(WEST_WALL) != WallSide.NONE
                && state.getValue(NORTH_WALL) == WallSide.NONE && state.getValue(SOUTH_WALL) == WallSide.NONE;
        boolean above = !level.getBlockState(pos.above()).isAir();
        return state.setValue(UP, above || !(ns || ew));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState().setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
        return connect(state, context.getLevel(), pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Unlike Minecraft's, schedules no water tick when the wall is waterlogged; Minecraft's
        // does so before handling the DOWN case and reconnecting.
        return direction == Direction.DOWN ? state : connect(state, level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getValue(UP) ? Block.box(4, 0, 4, 12, 16, 12) : Shapes.empty();
        if (state.getValue(NORTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 0, 11, 14, 11));
        if (state.getValue(SOUTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 5, 11, 14, 16));
        if (state.getValue(WEST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(0, 0, 5, 11, 14, 11));
        if (state.getValue(EAST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 5, 16, 14, 11));
        return shape;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH_WALL, EAST_WALL, WEST_WALL, SOUTH_WALL, WATERLOGGED);
    }
}
