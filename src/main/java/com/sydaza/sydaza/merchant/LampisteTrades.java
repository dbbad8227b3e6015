package com.sydaza.sydaza.merchant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;

/** Offres du Lampiste. */
public final class LampisteTrades {

    private static final String LORE_PAGE_PREFIX = "page_de_lore_";
    private static final String[] LORE_PAGES = {
        "chant_des_spores",
        "coeur_des_trefonds",
        "hymne_de_la_forge",
        "pacte_brise",
        "premier_puits"
    };

    private LampisteTrades() {}

    public static void fill(MerchantOffers offers, RandomSource random) {
        offers.add(sell(8, MerchantItems.DEEP_INK.get(), 1, 3, 10));

        // Objets du mod, ignorés s'ils ne sont pas enregistrés.
        add(offers, sell(3, mod("lumiere_en_pot"), 1, 6, 3));
        add(offers, sell(1, mod("bocal_vide"), 2, 8, 2));
        add(offers, sell(1, mod("torche_de_braise"), 6, 8, 2));

        // Carte et bougie utiles à l'exploration.
        offers.add(sell(2, Items.MAP, 1, 6, 2));
        offers.add(sell(1, Items.CANDLE, 3, 8, 1));

        // Pages de lore : exactement une proposée, tirée au hasard parmi celles enregistrées.
        List<Item> pages = new ArrayList<>();
        for (String page : LORE_PAGES) {
            Item item = mod(LORE_PAGE_PREFIX + page);
            if (item != null) pages.add(item);
        }
        // nextInt throws on a bound of 0, so no page offer is added when none is registered. With
        // all five present, each has a 1-in-5 chance.
        if (!pages.isEmpty()) {
            Item selected = pages.get(random.nextInt(pages.size()));
            offers.add(sell(6, selected, 1, 1, 8));
        }

        // Achats contre une émeraude.
        offers.add(buy(Items.PAPER, 24, 12));
        offers.add(buy(Items.GLOW_INK_SAC, 3, 12));
        add(offers, buy(mod("bave_lumineuse"), 16, 3));
        add(offers, buy(mod("braise_vive"), 4, 12));
    }

    /**
     * Recharge l'inventaire sauf les pages de lore.
     */
    public static void restock(MerchantOffers offers) {
        for (MerchantOffer offer : offers) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(offer.getResult().getItem());
            // Lore pages keep their used-up state, so the single page offered (max uses 1) sells
            // once per merchant. The match depends on the "sydaza" namespace and
            // LORE_PAGE_PREFIX.
            if ("sydaza".equals(id.getNamespace()) && id.getPath().startsWith(LORE_PAGE_PREFIX)) continue;
            offer.resetUses();
        }
    }

    /**
     * Returns null for an unregistered id or one that resolves to air. sell and buy pass that null
     * on, and add drops it.
     */
    private static Item mod(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("sydaza", id))
                .filter(item -> item != Items.AIR).orElse(null);
    }

    private static void add(MerchantOffers offers, MerchantOffer offer) {
        if (offer != null) offers.add(offer);
    }

    private static MerchantOffer sell(int emeralds, ItemLike result, int count, int maxUses, int xp) {
        if (result == null) return null;
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), new ItemStack(result, count), maxUses, xp, 0.05f);
    }

    private static MerchantOffer buy(ItemLike item, int count, int maxUses) {
        if (item == null) return null;
        // Pays one emerald for count items: 24 paper buys 1 emerald, up to 12 times, always for 2
        // xp.
        return new MerchantOffer(new ItemCost(item, count), new ItemStack(Items.EMERALD), maxUses, 2, 0.05f);
    }
}
