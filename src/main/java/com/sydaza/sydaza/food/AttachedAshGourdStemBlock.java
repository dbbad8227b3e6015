/*
 * Final stage of the ash gourd stem, which AshGourdStemBlock places facing its fruit; like the
 * growing stem, it can only stand on tilled ash soil.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The fruit-attached stem — the end stage, on tilled ash soil. */
public class AttachedAshGourdStemBlock extends AttachedStemBlock {

    /**
     * The keys go to AttachedStemBlock in stem, fruit, crop order.
     */
    public AttachedAshGourdStemBlock(ResourceKey<Block> stemKey, ResourceKey<Block> fruitKey,
                                     ResourceKey<Item> cropKey, BlockBehaviour.Properties properties) {
        super(stemKey, fruitKey, cropKey, properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter getter, BlockPos pos) {
        return state.is(ModBlocks.TILLED_ASH_SOIL.get());
    }
}
