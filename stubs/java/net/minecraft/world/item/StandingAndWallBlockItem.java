// Stand-in for Minecraft 1.21.1's StandingAndWallBlockItem: plain, only what Sydaza calls.
package net.minecraft.world.item;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Item.Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
    }

    protected boolean canPlace(net.minecraft.world.level.LevelReader level, BlockState state, net.minecraft.core.BlockPos pos) {
        return state.canSurvive(level, pos);
    }

    @Nullable
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState wallState = wallBlock.getStateForPlacement(context);
        for (Direction direction : context.getNearestLookingDirections()) {
            if (direction == attachmentDirection.getOpposite()) continue;
            BlockState state = direction == attachmentDirection ? getBlock().getStateForPlacement(context) : wallState;
            if (state != null && canPlace(context.getLevel(), state, context.getClickedPos())) return state;
        }
        // Returns the first placeable state without Minecraft's last check, which gives null when
        // an entity obstructs that spot.
        return null;
    }

    @Override
    public void registerBlocks(Map<Block, Item> map, Item item) {
        super.registerBlocks(map, item);
        map.putIfAbsent(wallBlock, item);
    }
}
