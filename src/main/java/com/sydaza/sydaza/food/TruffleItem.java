package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * La truffe des tréfonds : se mange, ou s'enfouit dans une terre (terre ordinaire ou terreau
 * sporal) qui devient une culture de truffe.
 */
public class TruffleItem extends Item {

    public TruffleItem(Item.Properties properties) {
        super(properties);
    }

    /** Buries the truffle in the clicked soil; anywhere else the truffle is just eaten. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!isSoil(level.getBlockState(pos))) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            level.setBlock(pos, FoodBlocks.TRUFFLE_BED.get().defaultBlockState(), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
            level.gameEvent(context.getPlayer(), GameEvent.BLOCK_PLACE, pos);
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static boolean isSoil(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(ModBlocks.RESONANT_SOIL.get())
                || state.is(ModBlocks.TILLED_RESONANT_SOIL.get());
    }
}
