package com.sydaza.sydaza.colony.currency;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ModAttachments;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Caps how many coins a colony pays one player per day for what it buys.
 *
 * <p>The cap is per day and per colony, it is announced when reached, and it
 * resets with the day.
 */
public final class SaleCap {

    private SaleCap() {}

    /** Coins a colony will pay one player per day. */
    public static final int DAILY_CAP = 32;

    private static final String DAY = "day";

    /**
     * One cap per colony, keyed by its centre. Colonists outside any colony
     * keep their own, keyed by their UUID.
     */
    public static String key(ServerLevel level, MycilianEntity mob) {
        ColonySavedData.Colony colony = ColonyMorale.colonyOf(level, mob);
        // The "c" and "e" prefixes keep colony keys and UUID keys from ever colliding.
        return colony != null ? "c" + colony.center.asLong() : "e" + mob.getStringUUID();
    }

    private static CompoundTag today(ServerPlayer player) {
        CompoundTag root = player.getData(ModAttachments.COLONY_SALES);
        long day = Quests.today(player.level());
        // A missing day or a tag from another day is replaced by an empty one, which is how every
        // count resets with the day.
        if (!root.contains(DAY) || root.getLong(DAY) != day) {
            root = new CompoundTag();
            root.putLong(DAY, day);
            player.setData(ModAttachments.COLONY_SALES, root);
        }
        return root;
    }

    public static int earned(ServerPlayer player, String key) {
        // A key not seen today reads as 0.
        return today(player).getInt(key);
    }

    public static int remaining(ServerPlayer player, String key) {
        // Clamped at zero, so overspending never reports a negative remainder.
        return Math.max(0, DAILY_CAP - earned(player, key));
    }

    private static void add(ServerPlayer player, String key, int coins) {
        // Works on a copy and stores it back with setData, so the attachment is replaced rather
        // than edited in place.
        CompoundTag root = today(player).copy();
        root.putInt(key, root.getInt(key) + coins);
        player.setData(ModAttachments.COLONY_SALES, root);
    }

    /** Whether anything in the book would overdraw what is left of the day. */
    private static boolean overLimit(MycilianEntity mob, int left) {
        // A single purchase paying more than what is left is enough to trigger.
        return mob.getOffers().stream()
                .anyMatch(o -> Currency.isPurchase(o) && Currency.payout(o) > left);
    }

    /** On opening the menu: lock away what cannot be afforded today. */
    public static void onOpen(ServerPlayer player, MycilianEntity mob) {
        int left = remaining(player, key(player.serverLevel(), mob));
        if (overLimit(mob, left)) {
            mob.lockPurchases(left);
            // The message only appears once the day's budget is gone; a partial budget locks
            // silently.
            if (left <= 0) {
                player.displayClientMessage(Component.translatable(
                        "message.sydaza.sale_cap",
                        Currency.amount(mob.getFaction(), DAILY_CAP))
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /**
     * After each trade: spend the budget, and lock the book once what is left
     * no longer covers every purchase.
     */
    public static void onTrade(ServerPlayer player, MycilianEntity mob, MerchantOffer offer) {
        // Only trades paying out colony currency spend the budget; emerald payouts are not
        // counted.
        if (Currency.peopleOf(offer.getResult()) == null) return;

        String key = key(player.serverLevel(), mob);
        add(player, key, Currency.payout(offer));
        int left = remaining(player, key);

        if (!overLimit(mob, left)) return;
        mob.lockPurchases(left);

        if (player.containerMenu instanceof MerchantMenu menu) {
            // Resends the book so the open menu shows the locked offers right away.
            player.sendMerchantOffers(menu.containerId, mob.getOffers(), 1,
                    mob.getVillagerXp(), mob.showProgressBar(), mob.canRestock());
        }
        if (left <= 0) {
            player.displayClientMessage(Component.translatable(
                    "message.sydaza.sale_cap",
                    Currency.amount(mob.getFaction(), DAILY_CAP))
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }
}
