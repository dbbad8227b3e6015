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
 * Terreau sporal : le sol des cavernes myciliennes. Une houe le laboure en terreau labouré, où
 * pousse le blé des tréfonds.
 */
public class ResonantSoilBlock extends Block {

    public ResonantSoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Tilled like dirt: by a hoe, only with air above. */
    @Override
    @Nullable
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility itemAbility,
                                           boolean simulate) {
        if (itemAbility == ItemAbilities.HOE_TILL && context.getItemInHand().canPerformAction(itemAbility)
                && context.getLevel().getBlockState(context.getClickedPos().above()).isAir()) {
            return ModBlocks.TILLED_RESONANT_SOIL.get().defaultBlockState();
        }
        return super.getToolModifiedState(state, context, itemAbility, simulate);
    }
}
