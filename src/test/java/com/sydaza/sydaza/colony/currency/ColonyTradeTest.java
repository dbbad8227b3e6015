/*
 * Checks colonist trading in the colony's own coins: the merchant's prices in Mycilian coins or
 * purses, the reputation discount with its price floor, and the daily cap on coins earned by
 * selling. The test raises the colony to level 2 and ticks until stage 2 is built so that a
 * merchant exists. It then stocks the player with goods and trades every purchase offer of a guard
 * until each stops paying, and expects the coin total to stop at the cap.
 */
package com.sydaza.sydaza.colony.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ColonyScene;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.ModEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonyTradeTest {

    @Test
    @DisplayName("C6 Colonist trading: prices in the people's coins, reputation discount down to the price floor, 32 coins a day")
    void trade() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 5);
            scene.stand(colony.center);
            colony.level = 2; // stage 2 brings the merchant
            while (colony.built < 2) TestGame.tick(200);
            // Reputation 60 and the good-reputation effect at amplifier 3 for 600 ticks are the
            // two discounts that the diamond price check adds up.
            FactionData.setReputation(player, Faction.MYCILIAN, 60);
            player.addEffect(new MobEffectInstance(ModEffects.GOOD_REPUTATION, 600, 3));

            MycilianEntity merchant = scene.resident(colony, ColonistRole.MERCHANT);
            scene.use(merchant);
            MerchantOffers offers = merchant.getOffers();
            for (MerchantOffer offer : offers) {
                // For a sale the coins are the price the player pays; for any other offer they are
                // what the player receives.
                ItemStack coins = Currency.isSale(offer) ? offer.getCostA() : offer.getResult();
                assertTrue(coins.is(Currency.coin(Faction.MYCILIAN)) || coins.is(Currency.purse(Faction.MYCILIAN)), coins.toString());
            }
            MerchantOffer diamond = offers.stream().filter(o -> o.getResult().is(Items.DIAMOND)).findFirst().orElseThrow();
            assertEquals(4, diamond.getCostA().getCount(), "12 - 3 for reputation - 6 for the effect = 3, raised to what the colony pays + 1");
            // Closes the merchant's trade screen before the guard's is opened.
            player.closeContainer();

            MycilianEntity guard = scene.resident(colony, ColonistRole.GUARD);
            // Far more bones, iron and gunpowder than the cap allows to be sold, so the coin count
            // stops at the cap rather than when the goods run out.
            player.getInventory().add(new ItemStack(Items.BONE, 64 * 4));
            player.getInventory().add(new ItemStack(Items.IRON_INGOT, 4 * 12));
            player.getInventory().add(new ItemStack(Items.GUNPOWDER, 8 * 12));
            scene.use(guard);
            TestGame.output();
            for (int i = 0; i < guard.getOffers().size(); i++) {
                // Repeats each purchase offer until scene.trade returns an empty result, taken as
                // the trade no longer going through.
                if (Currency.isPurchase(guard.getOffers().get(i))) {
                    while (!scene.trade(i).isEmpty()) { }
                }
            }
            // The cap, not the goods, limits the coins, and a single cap message is shown.
            assertEquals(SaleCap.DAILY_CAP, Currency.count(player, Faction.MYCILIAN));
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.sale_cap",
                    Currency.amount(Faction.MYCILIAN, SaleCap.DAILY_CAP)).getString()), TestGame.output());
        }
    }
}
