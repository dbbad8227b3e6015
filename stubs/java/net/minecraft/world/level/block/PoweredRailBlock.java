// Stand-in for Minecraft 1.21.1's PoweredRailBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * No updateState override is shown here, so, unlike Minecraft's powered rail, POWERED is never
 * recomputed from redstone or from the chain of powered rails nearby.
 */
public class PoweredRailBlock extends BaseRailBlock {
    public static final MapCodec<PoweredRailBlock> CODEC = simpleCodec(PoweredRailBlock::new);
    public static final EnumProperty<RailShape> SHAPE = BlockStateProperties.RAIL_SHAPE_STRAIGHT;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private final boolean isActivator;

    public PoweredRailBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    public PoweredRailBlock(BlockBehaviour.Properties properties, boolean isPoweredRail) {
        super(true, properties);
        this.isActivator = !isPoweredRail;
        registerDefaultState(defaultBlockState().setValue(SHAPE, RailShape.NORTH_SOUTH).setValue(POWERED, false).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<? extends PoweredRailBlock> codec() {
        return CODEC;
    }

    public boolean isActivatorRail() {
        return isActivator;
    }

    @Override
    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE, POWERED, WATERLOGGED);
    }
}
