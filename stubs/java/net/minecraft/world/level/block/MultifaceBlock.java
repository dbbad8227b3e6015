// Stand-in for Minecraft 1.21.1's MultifaceBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = new EnumMap<>(Map.of(
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST,
            Direction.UP, BlockStateProperties.UP, Direction.DOWN, BlockStateProperties.DOWN));
    protected static final Direction[] DIRECTIONS = Direction.values();

    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = defaultBlockState();
        for (BooleanProperty property : PROPERTY_BY_DIRECTION.values()) {
            if (state.hasProperty(property)) state = state.setValue(property, false);
        }
        registerDefaultState(state);
    }

    @Override
    protected abstract MapCodec<? extends MultifaceBlock> codec();

    public abstract MultifaceSpreader getSpreader();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction direction : DIRECTIONS) {
            if (isFaceSupported(direction)) builder.add(getFaceProperty(direction));
        }
    }

    protected boolean isFaceSupported(Direction face) {
        return true;
    }

    public static BooleanProperty getFaceProperty(Direction direction) {
        return PROPERTY_BY_DIRECTION.get(direction);
    }

    public static boolean hasFace(BlockState state, Direction direction) {
        BooleanProperty property = getFaceProperty(direction);
        return state.hasProperty(property) && state.getValue(property);
    }

    public static boolean canAttachTo(BlockGetter level, Direction direction, BlockPos pos, BlockState state) {
        // Only the support face is tested here, while Minecraft also accepts a neighbour whose
        // collision shape covers the whole face toward this block.
        return state.isFaceSturdy(level, pos, direction.getOpposite());
    }

    // A thin plate on each face the block covers.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = Shapes.empty();
        for (Direction direction : DIRECTIONS) {
            if (!hasFace(state, direction)) continue;
            VoxelShape plate = switch (direction) {
                case UP -> Block.box(0, 15, 0, 16, 16, 16);
                case DOWN -> Block.box(0, 0, 0, 16, 1, 16);
                case NORTH -> Block.box(0, 0, 0, 16, 16, 1);
                case SOUTH -> Block.box(0, 0, 15, 16, 16, 16);
                case WEST -> Block.box(0, 0, 0, 1, 16, 16);
                case EAST -> Block.box(15, 0, 0, 16, 16, 16);
            };
            shape = Shapes.or(shape, plate);
        }
        return shape.isEmpty() ? Shapes.block() : shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        boolean any = false;
        for (Direction direction : DIRECTIONS) {
            if (hasFace(state, direction)) {
                BlockPos support = pos.relative(direction);
                if (!canAttachTo(level, direction, support, level.getBlockState(support))) return false;
                any = true;
            }
        }
        return any;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!hasFace(state, direction) || canAttachTo(level, direction, neighborPos, neighborState)) return state;
        BlockState remaining = state.setValue(getFaceProperty(direction), false);
        for (Direction d : DIRECTIONS) {
            if (hasFace(remaining, d)) return remaining;
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        if (!context.getItemInHand().is(asItem())) return true;
        for (Direction direction : DIRECTIONS) {
            if (isFaceSupported(direction) && !hasFace(state, direction)) return true;
        }
        return false;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState current = context.getLevel().getBlockState(context.getClickedPos());
        for (Direction direction : context.getNearestLookingDirections()) {
            BlockState state = getStateForPlacement(current, context.getLevel(), context.getClickedPos(), direction);
            if (state != null) return state;
        }
        return null;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockState currentState, BlockGetter level, BlockPos pos, Direction lookingDirection) {
        if (!isFaceSupported(lookingDirection)) return null;
        BlockState base = currentState.is(this) ? currentState : defaultBlockState();
        if (currentState.is(this) && hasFace(currentState, lookingDirection)) return null;
        if (!currentState.is(this) && base.hasProperty(BlockStateProperties.WATERLOGGED)) {
            base = base.setValue(BlockStateProperties.WATERLOGGED, currentState.getFluidState().isSourceOfType(net.minecraft.world.level.material.Fluids.WATER));
        }
        BlockPos neighbour = pos.relative(lookingDirection);
        return canAttachTo(level, lookingDirection, neighbour, level.getBlockState(neighbour))
                ? base.setValue(getFaceProperty(lookingDirection), true) : null;
    }
}
