package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.common.ModBlocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Blocks placed by the equipment. */
public final class GearBlocks {

    /**
     * The rappel rope: no collision, so a player walks into it and climbs it once the block is in
     * the climbable tag. Shares its id with its item (GearItems.RAPPEL_ROPE).
     */
    public static final DeferredHolder<Block, RappelRopeBlock> RAPPEL_ROPE = ModBlocks.BLOCKS.register(
            "corde_de_rappel",
            () -> new RappelRopeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .noCollission()
                    .noOcclusion()
                    .strength(0.3F)
                    .sound(SoundType.WOOL)
                    .ignitedByLava()
                    .pushReaction(PushReaction.DESTROY)));

    private GearBlocks() {}

    // Loading the class is enough: the holder is registered through the deferred register.
    static void init() {}
}
