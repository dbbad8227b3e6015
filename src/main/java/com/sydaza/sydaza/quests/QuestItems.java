/*
 * Registers the quest content on the mod's shared deferred registers: the lore journal, one page
 * item per lore page id, raid and conquest trophies, the war banner, and the bounty board block
 * with its item. Every entry is registered while the class's static fields initialize, which the
 * empty init() triggers by loading the class. Two helpers map a faction to its conquest trophy and
 * resolve an item id, falling back to an emerald.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class QuestItems {

    /** Le journal de lore, non empilable. */
    public static final DeferredHolder<Item, LoreJournal.JournalItem> LORE_JOURNAL =
        ModItems.ITEMS.register("journal_de_lore",
            () -> new LoreJournal.JournalItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /** Une page par identifiant de {@link LoreJournal#PAGES}, empilables par 16. */
    public static final Map<String, DeferredHolder<Item, LoreJournal.PageItem>> PAGES =
        new LinkedHashMap<>();
    static {
        // PAGES is a LinkedHashMap, so entries keep the order of LoreJournal.PAGES. Each page is
        // registered as "page_de_lore_" plus its id.
        for (String id : LoreJournal.PAGES) {
            // Each supplier captures its own loop id, so each page item knows which page it is.
            PAGES.put(id, ModItems.ITEMS.register("page_de_lore_" + id,
                () -> new LoreJournal.PageItem(id, new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON))));
        }
    }

    /** Trophée de raid. */
    public static final DeferredHolder<Item, TrophyItem> RAID_TROPHY =
        ModItems.ITEMS.register("trophee_de_raid",
            () -> new TrophyItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()));

    /** Trophées de conquête, un par peuple. */
    public static final DeferredHolder<Item, TrophyItem> CONQUEST_TROPHY_MYCILIAN =
        ModItems.ITEMS.register("trophee_de_conquete_mycilienne",
            () -> new TrophyItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredHolder<Item, TrophyItem> CONQUEST_TROPHY_IGNEEN =
        ModItems.ITEMS.register("trophee_de_conquete_igneenne",
            () -> new TrophyItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredHolder<Item, OutpostAssaults.WarBannerItem> WAR_BANNER =
        ModItems.ITEMS.register("banniere_de_guerre",
            () -> new OutpostAssaults.WarBannerItem(new Item.Properties().stacksTo(4)
                .rarity(Rarity.UNCOMMON)));

    /** Le tableau de primes et son objet. */
    public static final DeferredHolder<Block, BountyBoardBlock> BOUNTY_BOARD =
        ModBlocks.BLOCKS.register("tableau_de_primes", () -> new BountyBoardBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f, 3f)
                .sound(SoundType.WOOD).noOcclusion().ignitedByLava()));
    /**
     * BOUNTY_BOARD.get() runs only when the supplier is invoked during item registration, after
     * blocks are registered, so the block exists by then.
     */
    public static final DeferredHolder<Item, BlockItem> BOUNTY_BOARD_ITEM =
        ModItems.ITEMS.register("tableau_de_primes",
            () -> new BlockItem(BOUNTY_BOARD.get(), new Item.Properties()));

    private QuestItems() {
    }

    /**
     * Intentionally empty: calling it loads the class, which runs the static registrations before
     * the registers fire.
     */
    static void init() {
    }

    public static Item conquestTrophy(Faction faction) {
        // Any faction other than MYCILIAN, null included, gets the igneen trophy.
        return faction == Faction.MYCILIAN ? CONQUEST_TROPHY_MYCILIAN.get() : CONQUEST_TROPHY_IGNEEN.get();
    }

    /** Résout un identifiant d'objet (espace de noms du mod par défaut, repli sur l'émeraude). */
    public static Item byId(String id) {
        // A bare id gets the mod namespace, so "x" becomes "sydaza:x". An id with invalid
        // characters makes parse throw.
        var loc = ResourceLocation.parse(id.contains(":") ? id
            : "sydaza:" + id);
        Item item = BuiltInRegistries.ITEM.get(loc);
        // The item registry returns air for an unknown id, so "sydaza:unknown_item" resolves to an
        // emerald rather than to nothing.
        return item == Items.AIR ? Items.EMERALD : item;
    }
}
