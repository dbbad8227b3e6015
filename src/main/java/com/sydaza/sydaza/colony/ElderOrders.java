/*
 * Generates each colony's three daily Elder orders and carries out their delivery. today seeds a
 * Random from the colony centre and the day, so send and deliver each rebuild the same board on
 * their own, and an order index is only meaningful for that day. The reward for an order comes
 * from the largest lot of that item the faction's colonists sell, cached once per faction.
 * Completion is kept in colony.orders as one {day, bitmask} pair per player UUID. deliver checks
 * that pair, removes the goods, pays coins and reputation, grows the colony and sets the bit.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ColonistTrades;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Daily board requests from a colony's Elder : three orders (food, tool,
 * ore), picked from the colony position and the day; each order can be
 * delivered once per day by each player.
 */
public final class ElderOrders {
    private ElderOrders() {
    }

    /**
     * item is a registry id and count is the number required. emeralds is the base reward, which
     * is also the coin cap applied by reward. reputation is the reputation gained on delivery.
     */
    public record Order(String item, int count, int emeralds, int reputation) {
    }

    private static final List<Order> FOOD = List.of(
            new Order("minecraft:bread", 16, 3, 2),
            new Order("minecraft:cooked_beef", 12, 4, 2),
            new Order("minecraft:baked_potato", 16, 3, 2),
            new Order("sydaza:pain_du_camp", 8, 4, 3));
    /**
     * The food pool is FOOD plus exactly one of these faction lists, so it holds six entries for
     * either faction.
     */
    private static final List<Order> FOOD_MYCILIAN = List.of(
            new Order("sydaza:ble_des_trefonds", 16, 3, 2),
            new Order("sydaza:ragout_du_mineur", 4, 5, 3));
    private static final List<Order> FOOD_IGNEEN = List.of(
            new Order("sydaza:piment_de_braise", 16, 3, 2),
            new Order("sydaza:carpe_grillee", 6, 5, 3));
    private static final List<Order> TOOLS = List.of(
            new Order("minecraft:iron_pickaxe", 1, 5, 3),
            new Order("minecraft:iron_axe", 1, 4, 3),
            new Order("minecraft:shield", 1, 4, 3),
            new Order("minecraft:iron_sword", 1, 5, 3),
            new Order("minecraft:bow", 1, 4, 2));
    private static final List<Order> ORES = List.of(
            new Order("minecraft:iron_ingot", 12, 5, 3),
            new Order("minecraft:gold_ingot", 8, 6, 3),
            new Order("minecraft:coal", 32, 4, 2),
            new Order("minecraft:copper_ingot", 24, 4, 2),
            new Order("minecraft:diamond", 3, 10, 5),
            new Order("minecraft:redstone", 32, 4, 2),
            new Order("minecraft:lapis_lazuli", 20, 5, 3));

    /** The day's three orders, stable for a given colony. */
    public static List<Order> today(ColonySavedData.Colony colony, long day) {
        // The seed depends only on the colony centre and the day, so repeated calls on the same
        // day give the same three orders, and the next day adds 1 to the seed. The nextInt calls
        // run in the order food, tool, ore. Changing that order, or the size of any pool,
        // reshuffles every board.
        Random random = new Random(colony.center.asLong() * 31 + day);
        List<Order> food = new ArrayList<>(FOOD);
        food.addAll(colony.faction == Faction.MYCILIAN ? FOOD_MYCILIAN : FOOD_IGNEEN);
        return List.of(food.get(random.nextInt(food.size())),
                TOOLS.get(random.nextInt(TOOLS.size())),
                ORES.get(random.nextInt(ORES.size())));
    }

    /**
     * state[0] holds the day and state[1] holds the bitmask of delivered indices. A pair left from
     * an earlier day reads as not done, so the mask effectively resets each day without being
     * cleared.
     */
    public static boolean isDone(ColonySavedData.Colony colony, UUID player,
                                 long day, int index) {
        long[] state = colony.orders.get(player);
        return state != null && state[0] == day && (state[1] & (1L << index)) != 0;
    }

    public static Item item(Order order) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(order.item()));
    }

    // Any cooked lava fish counts for the grilled carp order
    private static final TagKey<Item> COOKED_LAVA_FISH =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath(
                            "sydaza", "poissons_de_lave_cuits"));

    /** Le plus gros lot a la carte d'un objet, toutes merchandises confondues. */
    private static final Map<Faction, Map<Item, Integer>> SOLD_LOTS =
            new EnumMap<>(Faction.class);

    /**
     * The first call for a faction fills a throwaway MerchantOffers for every colonist role, using
     * that faction's trades. It keeps, for each sold item, the largest result count across all
     * roles. The map is built once per faction and is never rebuilt afterwards. The method is
     * synchronized so that concurrent first calls do not build the map twice.
     */
    private static synchronized Map<Item, Integer> soldLots(Faction faction) {
        return SOLD_LOTS.computeIfAbsent(faction, f -> {
            Map<Item, Integer> lots = new HashMap<>();
            for (ColonistRole role : ColonistRole.values()) {
                MerchantOffers offers = new MerchantOffers();
                ColonistTrades.fill(offers, role, f);
                for (MerchantOffer offer : offers) {
                    if (ColonistTrades.isSale(offer)) {
                        lots.merge(offer.getResult().getItem(),
                                offer.getResult().getCount(), Math::max);
                    }
                }
            }
            return lots;
        });
    }

    /** One coin per shop lot the order covers, capped at the order's base reward. */
    public static int reward(Order order, Faction faction) {
        Map<Item, Integer> lots = soldLots(faction);
        // An item the colonists do not sell gets 0 here and falls back to the base reward below.
        int perLot = lots.getOrDefault(item(order), 0);
        // Les differentes formes cuites du poisson de lave valent un seul lot
        if (order.item().equals("sydaza:carpe_grillee")) {
            for (var e : lots.entrySet()) {
                // The largest lot among all cooked lava fish sold is used as the carp's lot size.
                if (e.getKey().builtInRegistryHolder().is(COOKED_LAVA_FISH)) {
                    perLot = Math.max(perLot, e.getValue());
                }
            }
        }
        if (perLot <= 0) return order.emeralds();
        // This is a ceiling division. Example: 16 bread sold in lots of 6 gives (16+5)/6 = 3 lots,
        // so the reward is min(3, 3) = 3. Sold in lots of 1, the result is min(3, 16) = 3, so the
        // reward never exceeds emeralds.
        int lotsAsked = (order.count() + perLot - 1) / perLot;
        return Math.min(order.emeralds(), lotsAsked);
    }

    /** Les poissons de lave cuits se livrent ensemble pour la carpe grillee. */
    public static boolean accepts(Order order, ItemStack stack) {
        if (order.item().equals("sydaza:carpe_grillee") && stack.is(COOKED_LAVA_FISH)) {
            return true;
        }
        return stack.is(item(order));
    }

    public static int have(ServerPlayer player, Order order) {
        // This only counts the items: a count of 0 removes nothing. Crafting slots are included,
        // and every stack accepts matches is summed.
        return player.getInventory().clearOrCountMatchingItems(s -> accepts(order, s),
                0, player.inventoryMenu.getCraftSlots());
    }

    /** Removes the goods and pays for the player's order: once per order, per player and day. */
    public static Component deliver(ServerPlayer player, ServerLevel level,
                                    ColonySavedData data, ColonySavedData.Colony colony, int index) {
        // The day is read once and used for the board, the done check and the stored state, so all
        // three agree even if the day rolls over during the call.
        long day = Quests.today(level);
        List<Order> board = today(colony, day);
        // An out-of-range index returns an empty component and changes nothing.
        if (index < 0 || index >= board.size()) return Component.empty();
        if (isDone(colony, player.getUUID(), day, index)) {
            return Component.translatable("elderui.sydaza.order_done_already");
        }
        Order order = board.get(index);
        if (have(player, order) < order.count()) {
            return Component.translatable("elderui.sydaza.order_missing",
                    order.count(), item(order).getDescription());
        }
        // Exactly order.count() matching items are removed, using the same matcher as have, and
        // this happens before any payment.
        player.getInventory().clearOrCountMatchingItems(s -> accepts(order, s),
                order.count(), player.inventoryMenu.getCraftSlots());
        Currency.give(player, colony.faction, reward(order, colony.faction));
        MycilianReputation.add(player, colony.faction, order.reputation());
        // Each delivery adds 2 to the colony's growth.
        ColonyGrowth.add(level, data, colony, 2);
        long[] state = colony.orders.get(player.getUUID());
        // A missing pair, or one from an earlier day, is replaced with a fresh {day, 0}. Older
        // bits are dropped this way.
        if (state == null || state[0] != day) state = new long[]{day, 0};
        state[1] |= (1L << index);
        colony.orders.put(player.getUUID(), state);
        // The colony map was changed directly, so the saved data must be marked dirty for the
        // change to persist.
        data.setDirty();
        return Component.translatable("elderui.sydaza.order_delivered",
                Currency.amount(colony.faction, reward(order, colony.faction)),
                order.reputation());
    }

}
