package com.sydaza.sydaza.colony.currency;

import com.sydaza.sydaza.colony.Faction;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jetbrains.annotations.Nullable;

/**
 * The two colony currencies and everything that acts on them.
 */
public final class Currency {

    private Currency() {}

    /** Coins held by one purse. The conversion rate between the two forms. */
    public static final int PURSE_VALUE = 9;

    public static Item coin(Faction people) {
        // Only IGNEEN mints marks; every other people gets the ecu.
        return people == Faction.IGNEEN ? CurrencyItems.MARK.get() : CurrencyItems.ECU.get();
    }

    public static Item purse(Faction people) {
        return people == Faction.IGNEEN
                ? CurrencyItems.MARK_PURSE.get()
                : CurrencyItems.ECU_PURSE.get();
    }

    public static ItemStack stack(Faction people, int coins) {
        // The count is floored at one, so asking for zero or a negative amount still yields a
        // single coin.
        return new ItemStack(coin(people), Math.max(1, coins));
    }

    /**
     * The people a stack is minted for, {@code null} for anything that is not
     * a colony currency.
     */
    @Nullable
    public static Faction peopleOf(ItemStack stack) {
        // Coins and purses both answer here; only the item class is checked, never the count.
        return stack.getItem() instanceof CurrencyItem item ? item.people() : null;
    }

    public static boolean isCoin(ItemStack stack) {
        return stack.getItem() instanceof CurrencyItem item && !item.isPurse();
    }

    // =============================================================
    //  Naming
    // =============================================================

    /**
     * A number of coins, named in the currency of the given people.
     */
    public static Component amount(Faction people, int coins) {
        return Component.translatable("currency.sydaza.amount." + people.id, coins);
    }

    public static Component name(Faction people) {
        return Component.translatable("currency.sydaza.name." + people.id);
    }

    // =============================================================
    //  Ownership
    // =============================================================

    /**
     * What a player carries of one people, in coins. Walks the inventory
     * instead of trusting a counter.
     */
    public static int count(Player player, Faction people) {
        Item coin = coin(people);
        Item purse = purse(people);
        Inventory inv = player.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(coin)) {
                total += stack.getCount();
            } else if (stack.is(purse)) {
                // A purse adds its face value: a stack of 3 purses counts as 27 coins.
                total += stack.getCount() * PURSE_VALUE;
            }
        }
        return total;
    }

    /**
     * Removes a price, loose coins first and then purses, the way change is
     * made. Returns false without touching anything when the player cannot
     * cover it, so a failed purchase never eats coins.
     */
    public static boolean take(ServerPlayer player, Faction people, int coins) {
        // A zero or negative price is always covered and removes nothing.
        if (coins <= 0) return true;
        // Checked before anything is removed, so a refused price leaves the inventory exactly as
        // it was.
        if (count(player, people) < coins) return false;

        Item coin = coin(people);
        Item purse = purse(people);

        // Removes at most the price in loose coins and returns how many it actually removed. The
        // crafting grid slots are searched as well.
        int fromCoins = player.getInventory().clearOrCountMatchingItems(
                s -> s.is(coin), coins, player.inventoryMenu.getCraftSlots());
        int missing = coins - fromCoins;
        if (missing > 0) {
            // Rounds up to whole purses: 10 coins still missing takes 2 purses.
            int purses = (missing + PURSE_VALUE - 1) / PURSE_VALUE;
            player.getInventory().clearOrCountMatchingItems(
                    s -> s.is(purse), purses, player.inventoryMenu.getCraftSlots());
            // The overpaid remainder comes back as loose coins: 2 purses for 10 coins returns 2 *
            // 9 - 10 = 8.
            int change = purses * PURSE_VALUE - missing;
            if (change > 0) give(player, people, change);
        }
        // Pushes the changed slots to the client's open menu.
        player.containerMenu.broadcastChanges();
        return true;
    }

    public static void give(ServerPlayer player, Faction people, int coins) {
        Item coin = coin(people);
        while (coins > 0) {
            // Hands coins out in stacks no larger than the coin's maximum: 100 coins with a
            // maximum of 64 go out as 64, then 36.
            int n = Math.min(coins, coin.getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(coin, n);
            // Whatever addItem could not place stays in the stack and is dropped at the player
            // instead.
            player.addItem(stack);
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
            coins -= n;
        }
    }

    // =============================================================
    //  Conversion
    // =============================================================

    /**
     * Turns an emerald into the matching colony coin and an emerald block into
     * a purse, count for count. Anything else is returned untouched.
     */
    public static ItemStack convert(ItemStack stack, Faction people) {
        if (stack.is(Items.EMERALD)) {
            // Count for count, not value for value: 5 emeralds become 5 coins.
            return new ItemStack(coin(people), stack.getCount());
        }
        if (stack.is(Items.EMERALD_BLOCK)) {
            return new ItemStack(purse(people), stack.getCount());
        }
        return stack;
    }

    // =============================================================
    //  The economy proper
    // =============================================================

    /** You hand the colony coins and take something. */
    public static boolean isSale(MerchantOffer offer) {
        // A plain emerald also counts, so a book not yet converted is classified the same way.
        return peopleOf(offer.getBaseCostA()) != null || offer.getBaseCostA().is(Items.EMERALD);
    }

    /** The colony hands you coins and takes something. */
    public static boolean isPurchase(MerchantOffer offer) {
        return peopleOf(offer.getResult()) != null || offer.getResult().is(Items.EMERALD);
    }

    /**
     * What one trade pays out, in loose-coin terms. Purses count at their
     * face value in coins.
     */
    public static int payout(MerchantOffer offer) {
        ItemStack result = offer.getResult();
        Faction people = peopleOf(result);
        // A purse pays 9 coins each; a coin or any non-currency result, emeralds included, counts
        // 1 per item. For example, 2 purses make 18.
        return result.getCount() * (people == null || isCoin(result) ? 1 : PURSE_VALUE);
    }

    /**
     * Rewrites a mob's whole offer book for one people. Returns whether
     * anything changed.
     *
     * <p>Every emerald becomes the colony coin of the given people and the
     * counts are left untouched, along with uses, xp, price multiplier,
     * demand and special price.
     */
    public static boolean convertOffers(MerchantOffers offers, Faction people) {
        boolean changed = false;
        Item coin = coin(people);
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Only vanilla emeralds are rewritten; colony coins, purses and emerald blocks are
            // left as they are.
            boolean costA = offer.getBaseCostA().is(Items.EMERALD);
            boolean costB = offer.getCostB().is(Items.EMERALD);
            boolean result = offer.getResult().is(Items.EMERALD);
            if (!costA && !costB && !result) continue;

            ItemCost newA = costA
                    ? new ItemCost(coin, offer.getItemCostA().count())
                    : offer.getItemCostA();
            Optional<ItemCost> newB = costB
                    ? Optional.of(new ItemCost(coin, offer.getItemCostB().get().count()))
                    : offer.getItemCostB();
            ItemStack newResult = result
                    ? new ItemStack(coin, offer.getResult().getCount())
                    : offer.getResult().copy();

            // Costs are fixed when an offer is built, so a new offer replaces the old one at the
            // same index. The special price is not among these arguments and is carried over just
            // below.
            MerchantOffer rewritten = new MerchantOffer(
                    newA, newB, newResult,
                    offer.getUses(), offer.getMaxUses(),
                    offer.getXp(), offer.getPriceMultiplier(), offer.getDemand());
            rewritten.setSpecialPriceDiff(offer.getSpecialPriceDiff());
            offers.set(i, rewritten);
            changed = true;
        }
        return changed;
    }
}
