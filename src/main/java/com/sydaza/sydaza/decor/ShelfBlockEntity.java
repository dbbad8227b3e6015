/*
 * A block entity that holds six item slots, registered as DecorBlockEntities.SHELF, with storage
 * from ItemHolderBlockEntity.
 */
package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** An item holder with six slots. */
public class ShelfBlockEntity extends ItemHolderBlockEntity {

    public ShelfBlockEntity(BlockPos pos, BlockState state) {
        super(DecorBlockEntities.SHELF.get(), pos, state, 6);
    }
}
