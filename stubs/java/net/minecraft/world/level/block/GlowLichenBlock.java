// Stand-in for Minecraft 1.21.1's GlowLichenBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Unlike Minecraft's glow lichen, this does not implement BonemealableBlock, so bone meal cannot
 * spread it, and the spreader is only handed out through getSpreader.
 */
public class GlowLichenBlock extends MultifaceBlock implements SimpleWaterloggedBlock {
    public static final MapCodec<GlowLichenBlock> CODEC = simpleCodec(GlowLichenBlock::new);
    private static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private final MultifaceSpreader spreader = new MultifaceSpreader(this);

    public GlowLichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<GlowLichenBlock> codec() {
        return CODEC;
    }

    // Light 7 when the block covers any face.
    static ToIntFunction<BlockState> emission(int light) {
        return state -> {
            for (net.minecraft.core.Direction d : DIRECTIONS) {
                if (MultifaceBlock.hasFace(state, d)) return light;
            }
            return 0;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public MultifaceSpreader getSpreader() {
        return spreader;
    }
}
