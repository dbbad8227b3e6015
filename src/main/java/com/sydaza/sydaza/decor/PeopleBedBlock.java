package com.sydaza.sydaza.decor;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;

/** A faction bed: a bed of the people's colour, with its own block id and item. */
public class PeopleBedBlock extends BedBlock {

    public PeopleBedBlock(DyeColor color, Properties properties) {
        super(color, properties);
    }
}
