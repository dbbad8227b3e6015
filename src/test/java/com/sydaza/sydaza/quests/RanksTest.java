/*
 * Swears the player to the Igneen people, sets their reputation to exactly 30, and moves the quest
 * index from 1 to 2. The elder's first sale must then cost one less, and a rank-up message must
 * follow within 100 ticks. The soldier advancement and the soldier title before the player's name
 * must follow too. The helper reads the price from the trade screen that the elder's shop action
 * opens.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ElderMenu;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ElderActionPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class RanksTest {

    @Test
    @DisplayName("Q6 Ranks: a sworn player's promotion is announced, granted and worn as a title, and the people's merchants sell cheaper")
    void promotion() {
        try (Scene scene = new Scene()) {
            ColonySavedData.Colony colony = scene.village(Faction.IGNEEN, Villages.site(1));
            MycilianEntity elder = scene.resident(colony, ColonistRole.ELDER);
            scene.stand(elder.blockPosition().north());
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            assertEquals(Faction.IGNEEN, FactionData.allegiance(scene.player));
            // Adding the difference to 30 lands on exactly 30 from any start; from 12 it adds 18.
            MycilianReputation.addExact(scene.player, Faction.IGNEEN, 30 - MycilianReputation.get(scene.player, Faction.IGNEEN));
            FactionData.setQuestIndex(scene.player, Faction.IGNEEN, 1);
            // Price at index 1, the recruit baseline for the discount check.
            int recruit = salePrice(elder);

            // Two main quests done: soldier.
            FactionData.setQuestIndex(scene.player, Faction.IGNEEN, 2);
            // At index 2 the player counts as a soldier, and the same sale must cost one less than
            // the recruit price.
            assertEquals(recruit - 1, salePrice(elder), "a soldier's discount");
            // Drains earlier lines so the rank-up message is looked for among new output only.
            TestGame.output();
            TestGame.tick(100);
            Component soldier = Ranks.rankName(Ranks.Rank.SOLDIER, Faction.IGNEEN);
            assertTrue(TestGame.output().contains(Scene.text("message.sydaza.rank_up", soldier,
                    Component.translatable(Faction.IGNEEN.translationKey()), Component.translatable("rank.sydaza.perk.soldier"))));
            assertTrue(Scene.done("quetes/rang_soldat"));
            assertEquals("[" + soldier.getString() + "] Dev", scene.player.getDisplayName().getString());
        }
    }

    /** The price of the elder's first sale, as the trade screen opened by the player shows it. */
    private static int salePrice(MycilianEntity elder) {
        PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SHOP, 0));
        // The SHOP action must leave the player in a merchant menu; the cast fails if any other
        // menu is open.
        MerchantMenu menu = (MerchantMenu) TestGame.player().containerMenu;
        // The first offer Currency counts as a sale; if there is none, orElseThrow fails the test.
        MerchantOffer sale = menu.getOffers().stream().filter(Currency::isSale).findFirst().orElseThrow();
        int price = sale.getCostA().getCount();
        // Closing the container ends the trade, so the next call opens a new one.
        TestGame.player().closeContainer();
        return price;
    }
}
