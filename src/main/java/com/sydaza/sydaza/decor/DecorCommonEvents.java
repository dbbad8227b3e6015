package com.sydaza.sydaza.decor;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;

/**
 * This listens on the mod bus; the modid must match the registering mod.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class DecorCommonEvents {
    private DecorCommonEvents() {
    }

    /** Lets the standing and wall signs of both wood sets carry the vanilla sign block entity. */
    @SubscribeEvent
    public static void onBlockEntityBlocks(BlockEntityTypeAddBlocksEvent event) {
        // Adds the four sign blocks to the vanilla sign block entity type, which otherwise does
        // not accept them. The holders are read here, after blocks are registered.
        event.modify(BlockEntityType.SIGN,
                DecorBlocks.MUSHROOM_WOOD.sign().get(), DecorBlocks.MUSHROOM_WOOD.wallSign().get(),
                DecorBlocks.CHARRED_WOOD.sign().get(), DecorBlocks.CHARRED_WOOD.wallSign().get());
    }

}
