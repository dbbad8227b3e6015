/*
 * Display case whose stored object sets the comparator output, refreshed on every contents change.
 */
package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Vitrine : le signal de comparateur suit l'objet expose. */
public class DisplayCaseBlockEntity extends ItemHolderBlockEntity {

    public DisplayCaseBlockEntity(BlockPos pos, BlockState state) {
        super(DecorBlockEntities.DISPLAY_CASE.get(), pos, state, 1);
    }

    @Override
    protected void changed() {
        super.changed();
        if (level != null) {
            // Notifies neighbouring comparators to reread the signal; skipped while the entity has
            // no level yet.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }
}
