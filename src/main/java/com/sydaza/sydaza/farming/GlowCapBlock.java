package com.sydaza.sydaza.farming;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Champignon lumineux — a small cave fungus whose glow pulses through four PHASEs. Each
 * scheduled tick moves it one phase on and schedules the next one 1 to 3 s later; the generators
 * that place it pick a random phase and schedule its first tick, and a cap placed any other way
 * schedules its own. It stands on any sturdy floor.
 */
public class GlowCapBlock extends Block {

    public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 3);

    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 7, 12);

    public GlowCapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PHASE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.setBlock(pos, state.setValue(PHASE, (state.getValue(PHASE) + 1) % 4), Block.UPDATE_CLIENTS);
        level.scheduleTick(pos, this, nextDelay(random));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A phase change keeps the chain already scheduled; a new cap starts its own.
        if (!oldState.is(this) && !level.isClientSide && !level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, nextDelay(level.getRandom()));
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    /** 20 to 59 ticks, the same spread the generators use for the first tick. */
    private static int nextDelay(RandomSource random) {
        return 20 + random.nextInt(40);
    }
}
