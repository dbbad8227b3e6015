// Stand-in for Minecraft 1.21.1's BuddingAmethystBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public class BuddingAmethystBlock extends AmethystBlock {
    public static final MapCodec<BuddingAmethystBlock> CODEC = simpleCodec(BuddingAmethystBlock::new);
    public static final int GROWTH_CHANCE = 5;

    public BuddingAmethystBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<BuddingAmethystBlock> codec() {
        return CODEC;
    }

    // Grows a bud on a random face, or grows the bud already there one stage.
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(GROWTH_CHANCE) != 0) return;
        Direction direction = Direction.values()[random.nextInt(Direction.values().length)];
        BlockPos target = pos.relative(direction);
        BlockState targetState = level.getBlockState(target);
        Block next = null;
        if (canClusterGrowAtState(targetState)) next = Blocks.SMALL_AMETHYST_BUD;
        else if (targetState.getBlock() instanceof AmethystClusterBlock && targetState.getValue(AmethystClusterBlock.FACING) == direction) {
            if (targetState.is(Blocks.SMALL_AMETHYST_BUD)) next = Blocks.MEDIUM_AMETHYST_BUD;
            else if (targetState.is(Blocks.MEDIUM_AMETHYST_BUD)) next = Blocks.LARGE_AMETHYST_BUD;
            else if (targetState.is(Blocks.LARGE_AMETHYST_BUD)) next = Blocks.AMETHYST_CLUSTER;
        }
        if (next != null) {
            level.setBlockAndUpdate(target, next.defaultBlockState().setValue(AmethystClusterBlock.FACING, direction)
                    .setValue(AmethystClusterBlock.WATERLOGGED, targetState.getFluidState().getType() == Fluids.WATER));
        }
    }

    public static boolean canClusterGrowAtState(BlockState state) {
        return state.isAir() || state.is(Blocks.WATER) && state.getFluidState().getAmount() == 8;
    }
}
