// Stand-in for Minecraft 1.21.1's FenceBlock: plain, only what Sydaza calls.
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
import net.minecraft.world.level.material.Fluids;

public class FenceBlock extends CrossCollisionBlock {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(2.0F, 2.0F, 16.0F, 16.0F, 24.0F, properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<FenceBlock> codec() {
        return CODEC;
    }

    // Wooden fences join wooden fences, nether brick fences join their own kind.
    private boolean isSameFence(BlockState state) {
        // Minecraft decides this with the fence and wooden-fence block tags; this stub tests only
        // the class and the nether brick fence.
        return state.getBlock() instanceof FenceBlock other && (other == Blocks.NETHER_BRICK_FENCE) == (this == Blocks.NETHER_BRICK_FENCE);
    }

    public boolean connectsTo(BlockState state, boolean isSideSolid, Direction direction) {
        boolean gate = state.getBlock() instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, direction);
        return !isExceptionForConnection(state) && isSideSolid || isSameFence(state) || gate;
    }

    static boolean isExceptionForConnection(BlockState state) {
        // Minecraft's check also excludes barriers, pumpkins, melons and shulker boxes, among
        // others; here only leaves are excluded.
        return state.getBlock() instanceof LeavesBlock;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState().setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            BlockState ns = level.getBlockState(n);
            state = state.setValue(propertyFor(d), connectsTo(ns, ns.isFaceSturdy(level, n, d.getOpposite()), d.getOpposite()));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Unlike Minecraft, no water tick is scheduled here when the fence is waterlogged.
        if (direction.getAxis().isHorizontal()) {
            boolean connect = connectsTo(neighborState, neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite());
            return state.setValue(propertyFor(direction), connect);
        }
        return state;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }
}
