package com.sydaza.sydaza.farming;

import com.sydaza.sydaza.common.ModBlocks;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import org.jetbrains.annotations.Nullable;

/**
 * Cendre volcanique : le sol des terres igneennes. Une houe la laboure en cendre labourée, où
 * poussent le piment de braise et la courge de cendre.
 */
public class AshSoilBlock extends Block {

    public AshSoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Tilled like dirt: by a hoe, only with air above. */
    @Override
    @Nullable
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility itemAbility,
                                           boolean simulate) {
        if (itemAbility == ItemAbilities.HOE_TILL && context.getItemInHand().canPerformAction(itemAbility)
                && context.getLevel().getBlockState(context.getClickedPos().above()).isAir()) {
            return ModBlocks.TILLED_ASH_SOIL.get().defaultBlockState();
        }
        return super.getToolModifiedState(state, context, itemAbility, simulate);
    }
}
