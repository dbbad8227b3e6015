// Stand-in for Minecraft 1.21.1's CrossCollisionBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft, nodeHeight and collisionHeight are ignored: the real class uses them for the
 * post's height and a separate, taller collision box (24 for fences), while this stub builds every
 * shape from extensionHeight and no separate collision shape.
 */
public abstract class CrossCollisionBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private final float nodeWidth;
    private final float extensionWidth;
    private final float height;

    protected CrossCollisionBlock(float nodeWidth, float extensionWidth, float nodeHeight, float extensionHeight, float collisionHeight, BlockBehaviour.Properties properties) {
        super(properties);
        this.nodeWidth = nodeWidth;
        this.extensionWidth = extensionWidth;
        this.height = extensionHeight;
    }

    @Override
    protected abstract MapCodec<? extends CrossCollisionBlock> codec();

    public static BooleanProperty propertyFor(Direction direction) {
        return switch (direction) {
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> NORTH;
        };
    }

    // The post plus one arm per connected side.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double lo = 8.0 - nodeWidth;
        double hi = 8.0 + nodeWidth;
        double elo = 8.0 - extensionWidth;
        double ehi = 8.0 + extensionWidth;
        VoxelShape shape = Block.box(lo, 0, lo, hi, height, hi);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, Block.box(elo, 0, 0, ehi, height, ehi));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, Block.box(elo, 0, elo, ehi, height, 16));
        if (state.getValue(WEST)) shape = Shapes.or(shape, Block.box(0, 0, elo, ehi, height, ehi));
        if (state.getValue(EAST)) shape = Shapes.or(shape, Block.box(elo, 0, elo, 16, height, ehi));
        return shape;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState result = state;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            result = result.setValue(propertyFor(rotation.rotate(d)), state.getValue(propertyFor(d)));
        }
        return result;
    }
}
