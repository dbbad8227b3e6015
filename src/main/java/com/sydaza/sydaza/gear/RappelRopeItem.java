package com.sydaza.sydaza.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * La corde de rappel : posée sous un plafond ou contre un mur, elle pend ; utilisée sur une corde
 * déjà posée, elle se déroule d'un brin par le bas, jusqu'au fond du puits.
 */
public class RappelRopeItem extends BlockItem {

    public RappelRopeItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Used on a rope, the new strand goes under its lowest strand instead of beside the one clicked. */
    @Override
    @Nullable
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos hit = context.replacingClickedOnBlock() ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace().getOpposite());
        if (!level.getBlockState(hit).is(getBlock())) {
            return context;
        }
        // Below the world the state is air, so the walk always ends.
        BlockPos end = hit.below();
        while (level.getBlockState(end).is(getBlock())) {
            end = end.below();
        }
        if (level.isOutsideBuildHeight(end)) {
            return null;
        }
        BlockPlaceContext atEnd = BlockPlaceContext.at(context, end, Direction.DOWN);
        // The end of the rope rests on the ground, or in something that cannot be replaced.
        return atEnd.canPlace() ? atEnd : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.sydaza.corde_de_rappel").withStyle(ChatFormatting.GRAY));
    }
}
