// Stand-in for Minecraft 1.21.1's DoubleHighBlockItem: plain (the block's setPlacedBy places the upper half).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        Level level = context.getLevel();
        BlockPos above = context.getClickedPos().above();
        if (!level.getBlockState(above).canBeReplaced()) return false;
        // The upper spot is always cleared to air in this stub, unlike Minecraft, which puts water
        // there when that spot holds water.
        level.setBlock(above, Blocks.AIR.defaultBlockState(), 27);
        return super.placeBlock(context, state);
    }
}
