package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lampe a suspension : entite de bloc sans etat de jeu propre.
 */
public class HangingLampBlockEntity extends BlockEntity {
    /**
     * Only binds the HANGING_LAMP type. Nothing is saved or synced.
     */
    public HangingLampBlockEntity(BlockPos pos, BlockState state) {
        super(DecorBlockEntities.HANGING_LAMP.get(), pos, state);
    }
}
