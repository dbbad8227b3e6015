package com.sydaza.sydaza.colony.currency;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ColonistTrades;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Keeps a colony from selling an item for less than it pays for it, using
 * the purchase offers in {@link ColonistTrades} as the colony's own books.
 */
public final class PriceFloor {

    private PriceFloor() {}

    /** per people: accepted item -> best {coins offered, units asked} it pays for it */
    private static final Map<Faction, Map<Item, int[]>> PAY = new EnumMap<>(Faction.class);

    /**
     * Built once per people on first use and then kept. Later changes to ColonistTrades are not
     * seen. Synchronized so two threads cannot build the same map at once.
     */
    private static synchronized Map<Item, int[]> pay(Faction people) {
        return PAY.computeIfAbsent(people, f -> {
            Map<Item, int[]> map = new HashMap<>();
            List<MerchantOffer> purchases = ColonistTrades.purchases(f);
            for (MerchantOffer offer : purchases) {
                if (!offer.getCostB().isEmpty()) continue; // a barter, not a price
                Item item = offer.getBaseCostA().getItem();
                int units = offer.getBaseCostA().getCount();
                // The purchase is valued in coins, so a purse result counts as 9.
                int coins = offer.getResult().getCount()
                        * (Currency.isCoin(offer.getResult()) ? 1 : Currency.PURSE_VALUE);

                int[] best = map.get(item);
                // Keeps the highest coins-per-unit rate, comparing by cross-multiplying in long so
                // there is neither division nor overflow. For example, 3 coins for 2 units beats 4
                // coins for 3.
                if (best == null || (long) coins * best[1] > (long) best[0] * units) {
                    map.put(item, new int[]{coins, units});
                }
            }
            return map;
        });
    }

    /**
     * Raises every sale in a mob's book to at least one coin more than the
     * best price the colony pays for that quantity of the item. Purchases
     * lose any discount.
     */
    public static void apply(MerchantOffers offers, Faction people) {
        Map<Item, int[]> pay = pay(people);
        for (MerchantOffer offer : offers) {
            if (Currency.isPurchase(offer)) {
                // Purchases lose only a discount; a positive special price is kept.
                if (offer.getSpecialPriceDiff() < 0) offer.setSpecialPriceDiff(0);
                continue;
            }
            if (!Currency.isSale(offer)) continue;

            int[] best = pay.get(offer.getResult().getItem());
            // An item the colony never buys has no floor.
            if (best == null) continue;

            // The price it has to beat, for what it is actually selling.
            int floor = (int) ((long) offer.getResult().getCount() * best[0] / best[1]) + 1;

            // If the colony pays 2 coins for 3 units, selling 4 units needs at least 4 * 2 / 3 + 1
            // = 3 coins. The price is raised only by the shortfall.
            int price = offer.getCostA().getCount();
            if (price < floor) offer.addToSpecialPriceDiff(floor - price);
        }
    }
}
