/*
 * Registers four currency items in ModItems.ITEMS, a coin and a purse for each of the two
 * factions, and exposes them as deferred holders. Currency.coin and Currency.purse pick among them
 * by testing for IGNEEN, so every other faction gets the ECU pair. init places all four in the
 * "divers" creative tab.
 */
package com.sydaza.sydaza.colony.currency;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registers the two colony currencies, a coin and a purse for each people.
 * They are separate items from vanilla emeralds.
 */
public final class CurrencyItems {

    /**
     * The holder's get() yields the item only once the registry has been populated, so Currency's
     * lookups must run after registration.
     */
    public static final DeferredHolder<Item, CurrencyItem> ECU =
            ModItems.ITEMS.register("ecu_de_mycelium", () ->
                    new CurrencyItem(Faction.MYCILIAN, false, new Item.Properties()));

    public static final DeferredHolder<Item, CurrencyItem> MARK =
            ModItems.ITEMS.register("marque_de_braise", () ->
                    new CurrencyItem(Faction.IGNEEN, false, new Item.Properties()));

    /**
     * Purses differ from coins only by the purse flag and their UNCOMMON rarity; their value comes
     * from Currency.PURSE_VALUE.
     */
    public static final DeferredHolder<Item, CurrencyItem> ECU_PURSE =
            ModItems.ITEMS.register("bourse_d_ecus", () ->
                    new CurrencyItem(Faction.MYCILIAN, true,
                            new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, CurrencyItem> MARK_PURSE =
            ModItems.ITEMS.register("bourse_de_marques", () ->
                    new CurrencyItem(Faction.IGNEEN, true,
                            new Item.Properties().rarity(Rarity.UNCOMMON)));

    private CurrencyItems() {}

    /**
     * Calling init also triggers this class's static initialisation, which is what runs the four
     * register calls above.
     */
    public static void init() {
        ModCreativeTabs.place(ECU, "divers");
        ModCreativeTabs.place(MARK, "divers");
        ModCreativeTabs.place(ECU_PURSE, "divers");
        ModCreativeTabs.place(MARK_PURSE, "divers");
    }
}
