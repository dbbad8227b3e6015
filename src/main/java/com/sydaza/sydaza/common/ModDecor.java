/*
 * Registers decorative blocks into ModBlocks.BLOCKS, each with a BlockItem under the same id in
 * ModItems.ITEMS, plus two banner pattern items. Every item holder created here is also collected
 * in ITEMS. All registration happens during class initialisation, so calling the empty init()
 * before the registers are processed is enough to make it happen.
 */
package com.sydaza.sydaza.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Decorative blocks with their block items, and banner pattern items.
 */
public final class ModDecor {
    /** Items registered here: the block items and the banner pattern items. */
    public static final List<DeferredHolder<Item, ? extends Item>> ITEMS = new ArrayList<>();

    /**
     * ITEMS must stay declared above these fields: block() adds to it during static
     * initialisation, and a later declaration would still be null at that point. Statues have
     * hardness 3, resistance 6 and a constant light of 6.
     */
    public static final DeferredHolder<Block, StatueBlock> QUEEN_STATUE = block("statue_de_la_reine",
            () -> new StatueBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).strength(3f, 6f).sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> 6).noOcclusion()));

    public static final DeferredHolder<Block, StatueBlock> LORD_STATUE = block("statue_du_seigneur",
            () -> new StatueBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(3f, 6f).sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> 6).noOcclusion()));

    public static final DeferredHolder<Block, ThroneBlock> THRONE = block("trone_du_chef",
            () -> new ThroneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD).noOcclusion()));

    /**
     * Gives light 8 while CHARGE is above 0 and none at 0, so GrowthBlock must declare CHARGE.
     */
    public static final DeferredHolder<Block, GrowthBlock> GROWTH_BLOCK = block("bloc_de_croissance",
            () -> new GrowthBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN).strength(2f).sound(SoundType.MOSS)
                    .lightLevel(state -> state.getValue(GrowthBlock.CHARGE) > 0 ? 8 : 0)));

    public static final DeferredHolder<Block, ColonyChestBlock> COLONY_CHEST = block("coffre_de_colonie",
            () -> new ColonyChestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));

    /** Banner pattern items, each bound to a banner pattern tag of the mod. */
    public static final DeferredHolder<Item, Item> MYCILIAN_PATTERN = item(
            "motif_banniere_mycilien", "pattern_item/mycilian");

    public static final DeferredHolder<Item, Item> IGNEEN_PATTERN = item(
            "motif_banniere_igneen", "pattern_item/igneen");

    private ModDecor() { }

    private static <B extends Block> DeferredHolder<Block, B> block(
            String id, Supplier<B> factory) {
        // The block and its item share the id, so "trone_du_chef", for example, names both of
        // them.
        DeferredHolder<Block, B> block = ModBlocks.BLOCKS.register(id, factory);
        // block.get() sits inside the item factory, so it is read only when the item register is
        // processed. This relies on NeoForge processing blocks before items.
        ITEMS.add(ModItems.ITEMS.register(id,
                () -> new BlockItem(block.get(), new Item.Properties())));
        return block;
    }

    /**
     * The pattern path becomes a tag in the "sydaza" namespace; for example
     * "pattern_item/mycilian" gives sydaza:pattern_item/mycilian. Pattern items stack to 1.
     */
    private static DeferredHolder<Item, Item> item(String id, String pattern) {
        DeferredHolder<Item, Item> holder = ModItems.ITEMS.register(id,
                () -> new BannerPatternItem(TagKey.create(Registries.BANNER_PATTERN,
                        ResourceLocation.fromNamespaceAndPath(
                                "sydaza", pattern)),
                        new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
        // Only pattern items are added here; block() adds the block items.
        ITEMS.add(holder);
        return holder;
    }

    /**
     * Intentionally empty; calling it triggers static initialisation, which performs every
     * registration above.
     */
    public static void init() { }
}
