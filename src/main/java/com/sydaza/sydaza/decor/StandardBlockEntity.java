/*
 * A block entity that stores one number, the game day when its standard was last checked, and
 * saves it under "last_day".
 */
package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Remembers the last game day the standard was checked; {@code Long.MIN_VALUE}
 * until then.
 */
public class StandardBlockEntity extends BlockEntity {

    /**
     * Package-private, so decor code in the same package can read it and set it directly.
     */
    long lastDay = Long.MIN_VALUE;

    public StandardBlockEntity(BlockPos pos, BlockState state) {
        super(DecorBlockEntities.STANDARD.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("last_day", lastDay);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag loads as MIN_VALUE, not the 0 that getLong would give. That way an old
        // save does not seem to have been checked on day 0.
        lastDay = tag.contains("last_day") ? tag.getLong("last_day") : Long.MIN_VALUE;
    }
}
