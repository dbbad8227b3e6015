package com.sydaza.sydaza.colony.currency;

import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * When a player opens a colonist's trading menu, applies the price floor and
 * the daily sale cap to its offers.
 *
 * <p>It runs LOWEST so that it sees the offers after the other handlers of
 * this event have had their turn.
 */
@EventBusSubscriber(modid = "sydaza")
public final class CurrencyEvents {

    private CurrencyEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTradeOpen(PlayerContainerEvent.Open event) {
        // Only merchant menus matter, and only on the server side.
        if (!(event.getContainer() instanceof MerchantMenu)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The colonist is the one within 10 blocks that is trading with this player. Only the
        // first match is handled.
        for (MycilianEntity trader : player.serverLevel().getEntitiesOfClass(MycilianEntity.class,
                player.getBoundingBox().inflate(10.0), e -> e.getTradingPlayer() == player)) {
            // The floor is applied before the cap, so the cap checks the same book the player is
            // about to see.
            PriceFloor.apply(trader.getOffers(), trader.getFaction());
            SaleCap.onOpen(player, trader);
            return;
        }
    }
}
