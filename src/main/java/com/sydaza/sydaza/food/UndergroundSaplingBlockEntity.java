/*
 * Stores which player, if any, a planted sapling credits when it grows: the sapling block's
 * noteGardener sets it and grow reads it. The value survives saves under the "Gardener" key.
 */
package com.sydaza.sydaza.food;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A planted underground sapling's memory: the player who last fed it, credited when it grows.
 */
public class UndergroundSaplingBlockEntity extends BlockEntity {

    /**
     * Null until a player is recorded.
     */
    @Nullable
    private UUID gardener;

    public UndergroundSaplingBlockEntity(BlockPos pos, BlockState state) {
        super(FoodRegistries.UNDERGROUND_SAPLING.get(), pos, state);
    }

    @Nullable
    public UUID gardener() {
        return gardener;
    }

    public void setGardener(UUID player) {
        this.gardener = player;
        // Marks the entity dirty so the chunk saves the new gardener.
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared when the key is missing, so a reload never keeps a stale gardener.
        gardener = tag.hasUUID("Gardener") ? tag.getUUID("Gardener") : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // No key is written while unset, which loading reads back as null.
        if (gardener != null) {
            tag.putUUID("Gardener", gardener);
        }
    }
}
