package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.creatures.CreatureItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

/**
 * The Nomad's offers: provisions for sale, a map to the nearest cache, and
 * emeralds paid for creature drops and common loot.
 */
public final class NomadTrades {
    private NomadTrades() {}

    /** How far the Nomad looks for a cache to chart. */
    private static final double RANGE = 6000.0;

    /**
     * Appends to the given list without clearing it. No map offer is added when no cache lies
     * within RANGE.
     */
    public static void fill(MerchantOffers offers, int kind, ServerLevel level, BlockPos at) {
        // Provisions for sale.
        offers.add(sell(2, Items.ARROW, 16, 8));
        offers.add(sell(2, Items.COOKED_SALMON, 6, 8));
        offers.add(sell(3, Items.COOKED_BEEF, 8, 8));
        offers.add(sell(4, Items.FISHING_ROD, 1, 3));

        // A map to the nearest cache, if there is one in range.
        ColonySavedData.Base nearbyCache = ColonySavedData.get(level).nearestPoint(level, at, RANGE, "cache");
        if (nearbyCache != null) {
            // A single-use map for 10 emeralds, giving 5 trade XP.
            offers.add(new MerchantOffer(
                    new ItemCost(Items.EMERALD, 10),
                    MapHelper.make(level, nearbyCache.pos(), Component.translatable("map.sydaza.cache"),
                            MapDecorationTypes.RED_X),
                    1, 5, 0.05F));
        }

        // Creature drops and common loot the Nomad buys for an emerald.
        offers.add(buy(CreatureItems.GRIFFE_DE_TAUPE.get(), 2, 4));
        offers.add(buy(CreatureItems.AILE_DE_CHAUVE_SOURIS.get(), 4, 4));
        offers.add(buy(CreatureItems.ECAILLE_DE_SALAMANDRE.get(), 3, 4));
        offers.add(buy(CreatureItems.VOILE_DE_SPORELIN.get(), 3, 4));
        offers.add(buy(CreatureItems.CHITINE_DE_BRAISE.get(), 10, 3));
        offers.add(buy(CreatureItems.BAVE_LUMINEUSE.get(), 16, 3));
        offers.add(buy(Items.BONE, 20, 12));
        offers.add(buy(Items.STRING, 20, 12));
        offers.add(buy(Items.LEATHER, 10, 12));
        offers.add(buy(Items.SPIDER_EYE, 8, 12));
    }

    /** True for the offers the daily cap governs — goods the player sells for emeralds. */
    public static boolean isSale(MerchantOffer offer) {
        // Provisions and the cache map cost emeralds, so they are never counted as sales.
        return offer.getResult().is(Items.EMERALD) && !offer.getBaseCostA().is(Items.EMERALD);
    }

    private static MerchantOffer sell(int emeralds, ItemLike item, int count, int maxUses) {
        // Every sale gives 2 trade XP and has a 0.05 price multiplier.
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), new ItemStack(item, count), maxUses, 2, 0.05F);
    }

    private static MerchantOffer buy(ItemLike item, int count, int maxUses) {
        return new MerchantOffer(new ItemCost(item, count), new ItemStack(Items.EMERALD, 1), maxUses, 2, 0.05F);
    }
}
