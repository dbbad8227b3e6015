// Stand-in for Minecraft 1.21.1's Merchant: plain, only what Sydaza calls.
package net.minecraft.world.item.trading;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Declares no trade-sound method, which Minecraft's Merchant interface has, so implementers here
 * need not provide one.
 */
public interface Merchant {
    void setTradingPlayer(@Nullable Player player);

    @Nullable
    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    default boolean canRestock() {
        return false;
    }

    boolean isClientSide();

    default void openTradingScreen(Player player, net.minecraft.network.chat.Component displayName, int level) {
        java.util.OptionalInt id = player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (containerId, inventory, p) -> new net.minecraft.world.inventory.MerchantMenu(containerId, inventory, this), displayName));
        if (id.isPresent() && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer && !getOffers().isEmpty()) {
            serverPlayer.sendMerchantOffers(id.getAsInt(), getOffers(), level, getVillagerXp(), showProgressBar(), canRestock());
        }
    }
}
