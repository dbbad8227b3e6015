/*
 * Registers the colonies' social content: a diplomacy table block with its block item, a diplomat
 * seal, two alliance rings, two festival crowns and two foods. Each entry is a DeferredHolder,
 * whose supplier NeoForge runs when it fills the block or item registry, so the objects do not
 * exist when this class loads. The block item's supplier reads the table holder, so it depends on
 * the block already being registered. init() then asks ModCreativeTabs to place the crowns, seal
 * and rings under named tab keys.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Les blocs et objets de la vie sociale des colonies : table de diplomatie,
 * sceau, anneaux d'alliance, couronnes de fête et douceurs.
 */
public final class SocialItems {

    /**
     * Only static holders and helpers live here, so the class is never instantiated.
     */
    private SocialItems() {}

    /** La table de diplomatie. */
    public static final DeferredHolder<Block, DiplomacyTableBlock> DIPLOMACY_TABLE =
            ModBlocks.BLOCKS.register("table_de_diplomatie", () -> new DiplomacyTableBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F)
                            .sound(SoundType.WOOD).noOcclusion().ignitedByLava()));

    /**
     * Shares the table's registry name, so the item is the placeable form of that block.
     */
    public static final DeferredHolder<Item, BlockItem> DIPLOMACY_TABLE_ITEM = ModItems.ITEMS.register(
            "table_de_diplomatie", () -> new BlockItem(DIPLOMACY_TABLE.get(), new Item.Properties()));

    /**
     * A stack size of 1 makes each seal a single, non-stacking item.
     */
    public static final DeferredHolder<Item, DiplomatSealItem> DIPLOMAT_SEAL = ModItems.ITEMS.register(
            "sceau_de_diplomate",
            () -> new DiplomatSealItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * Both rings are plain Item instances, so they carry no behaviour of their own.
     */
    public static final DeferredHolder<Item, Item> SPORE_RING = ModItems.ITEMS.register(
            "alliance_de_spores", () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, Item> EMBER_RING = ModItems.ITEMS.register(
            "alliance_de_braise", () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * The two crowns share the FestivalCrownItem class and differ only in registry name.
     */
    public static final DeferredHolder<Item, FestivalCrownItem> SPORE_CROWN = ModItems.ITEMS.register(
            "couronne_de_spores", () -> new FestivalCrownItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, FestivalCrownItem> EMBER_CROWN = ModItems.ITEMS.register(
            "couronne_de_braise", () -> new FestivalCrownItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * Each food supplier calls this, so every food item gets its own FoodProperties built from the
     * same values.
     */
    private static FoodProperties treat() {
        return new FoodProperties.Builder().nutrition(6).saturationModifier(0.7F)
                .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 160, 0), 1.0F).build();
    }

    /** Douceurs nourrissantes, avec un peu de régénération. */
    public static final DeferredHolder<Item, Item> SPORE_DONUT = ModItems.ITEMS.register(
            "beignet_de_spores", () -> new Item(new Item.Properties().food(treat())));
    /**
     * Built from the same treat() values as the donut, so the two foods act identically.
     */
    public static final DeferredHolder<Item, Item> EMBER_BUN = ModItems.ITEMS.register(
            "brioche_de_braise", () -> new Item(new Item.Properties().food(treat())));

    /** Range les objets dans leurs onglets créatifs. */
    static void init() {
        // The tab keys are plain strings, so each one must match a key known to ModCreativeTabs.
        ModCreativeTabs.place(SPORE_CROWN, "equipement");
        ModCreativeTabs.place(EMBER_CROWN, "equipement");
        ModCreativeTabs.place(DIPLOMAT_SEAL, "divers");
        ModCreativeTabs.place(SPORE_RING, "divers");
        ModCreativeTabs.place(EMBER_RING, "divers");
    }
}
