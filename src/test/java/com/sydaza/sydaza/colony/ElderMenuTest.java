/*
 * Checks the elder's menu: opening it, the oath that unlocks the main quest, the journal, order
 * delivery, the emblem, and the refusals for hostile or distant players. The tests act in two
 * ways. They click the client's ElderScreen through Minecraft.clickScreen, and they send
 * ElderActionPayload packets carrying the elder's id and an ElderMenu action constant. Screen
 * contents are checked through TestGame.output lines and Scene.screenText. The end of elderMenu
 * also checks that coins Currency.give cannot fit in the inventory are dropped near the player.
 */
package com.sydaza.sydaza.colony;

import static com.sydaza.sydaza.Scene.done;
import static com.sydaza.sydaza.Scene.screenText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.client.ElderScreen;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ElderActionPayload;
import com.sydaza.sydaza.quests.QuestItems;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ElderMenuTest {

    /** Whether the open screen shows the text (lines wrapped at spaces are joined back). */
    private static boolean shows(Component text) {
        // Joins the screen's lines with spaces, so a text that was wrapped at a space still
        // matches as one string.
        return String.join(" ", screenText()).contains(text.getString());
    }

    /** Clicks the first option button (the main quest) where the screen draws it: 340 wide, buttons from y 62, scaled to fit. */
    private static void clickMainQuest(int options, int orders) {
        // Recomputes the screen's layout: the panel height grows with the option count and with
        // the order count (at least 3 rows), and the panel is scaled down, never up, to fit the
        // screen with an 8-pixel margin on each side.
        ElderScreen screen = (ElderScreen) Minecraft.getInstance().screen;
        // With 7 options and 3 orders: max(194, 62 + 168 + 8 = 238) = 238, then 238 + 12 + 66 + 46
        // = 362.
        int panel = Math.max(194, 62 + options * 24 + 8) + 12 + Math.max(3, orders) * 22 + 46;
        // For a 427 by 240 screen: (427 - 16) / 340 ≈ 1.21 and (240 - 16) / 362 ≈ 0.62, so the
        // scale is 0.62.
        float scale = Math.min(1f, Math.min((screen.width - 16) / 340f, (screen.height - 16) / (float) panel));
        // The panel is centred on the screen, and the click goes 74 units in from its left edge
        // and 72 down from its top, both scaled.
        float x = (screen.width - 340 * scale) / 2f + 74 * scale;
        float y = (screen.height - panel * scale) / 2f + 72 * scale;
        Minecraft.getInstance().clickScreen(x, y, 0);
    }

    @Test
    @DisplayName("C4 Elder menu: right-click opens the screen; the oath unlocks the main quest; journal and an order are handed over")
    void elderMenu() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 3);
            MycilianEntity elder = scene.resident(colony, ColonistRole.ELDER);
            // One block north of the elder, close enough to act, unlike the 11 blocks tried in
            // elderRules.
            scene.stand(elder.blockPosition().north());

            scene.use(elder);
            List<String> opened = TestGame.output();
            assertEquals("[screen ElderScreen]", opened.getFirst());
            // The option lines that follow the screen header in the output are indented by two
            // spaces.
            assertTrue(opened.contains("  " + Component.translatable("elderui.sydaza.serves_none").getString()), opened.toString());

            // 7 options before the oath. The click must neither advance the quest index nor change
            // what the screen shows.
            clickMainQuest(7, 3);
            assertEquals(0, FactionData.questIndex(player, Faction.MYCILIAN));
            // Compares the opening output, minus its header line and stripped of indentation, with
            // the current screen text: nothing changed.
            assertEquals(opened.subList(1, opened.size()).stream().map(String::strip).toList(), screenText(),
                    "the main quest waits for the oath");

            // SWEAR is expected to set the player's allegiance and grant the oath advancement.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            assertEquals(Faction.MYCILIAN, FactionData.allegiance(player));
            assertTrue(done("serment_d_allegeance"));
            List<String> sworn = screenText();
            // 8 options after the oath, one more than before, so the click position moves with the
            // taller layout.
            clickMainQuest(8, 3);
            assertFalse(sworn.equals(screenText()), "the elder speaks of the main quest");
            assertFalse(shows(Component.translatable("elder.sydaza.pledge_offer")));

            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.JOURNAL, 0));
            assertTrue(player.getInventory().contains(new ItemStack(QuestItems.LORE_JOURNAL.get())));

            // Takes the first of today's orders for this colony and gives the player exactly the
            // item and count it asks for, so DELIVER with index 0 can fill it.
            ElderOrders.Order order = ElderOrders.today(colony, Quests.today(level)).getFirst();
            player.getInventory().add(new ItemStack(ElderOrders.item(order), order.count()));
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.DELIVER, 0));
            // The check assumes the player starts the scene with no Mycilian coins, so the whole
            // count equals the order's reward.
            assertEquals(ElderOrders.reward(order, Faction.MYCILIAN), Currency.count(player, Faction.MYCILIAN));
            assertFalse(player.getInventory().contains(new ItemStack(ElderOrders.item(order))));

            // Coins that only partly fit a full inventory are not lost: the rest falls at the player's feet.
            for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
            // Slot 0 holds 62 coins and the other 35 slots hold full cobblestone, so only 2 of the
            // 5 coins fit. The count reaches 64 and 3 coins lie as item entities within 4 blocks.
            player.getInventory().setItem(0, Currency.stack(Faction.MYCILIAN, 62));
            Currency.give(player, Faction.MYCILIAN, 5);
            assertEquals(64, Currency.count(player, Faction.MYCILIAN));
            assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4),
                    e -> e.getItem().is(Currency.coin(Faction.MYCILIAN))).stream().mapToInt(e -> e.getItem().getCount()).sum());
        }
    }

    @Test
    @DisplayName("C4 rules: a hostile player is offered tribute only, actions from afar are ignored, the emblem waits for the oath and 95")
    void elderRules() {
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 13);
            MycilianEntity elder = scene.resident(colony, ColonistRole.ELDER);
            scene.stand(elder.blockPosition().north());

            // At the hostile threshold the menu shows tribute but not the oath, and a SWEAR packet
            // leaves the allegiance unset.
            FactionData.setReputation(player, Faction.MYCILIAN, MycilianReputation.HOSTILE_AT);
            scene.use(elder);
            List<String> hostile = TestGame.output();
            assertTrue(hostile.contains("  " + Component.translatable("elderui.sydaza.tribute").getString()), hostile.toString());
            assertFalse(hostile.contains("  " + Component.translatable("elderui.sydaza.swear").getString()), hostile.toString());
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            assertEquals(null, FactionData.allegiance(player));

            // Reputation is raised to the emblem threshold before stepping 11 blocks away, so the
            // SWEAR sent from there is refused for distance alone.
            FactionData.setReputation(player, Faction.MYCILIAN, ElderMenu.EMBLEM_AT);
            scene.stand(elder.blockPosition().north(11));
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            assertEquals(null, FactionData.allegiance(player), "too far from the elder");

            scene.stand(elder.blockPosition().north());
            // EMBLEM before the oath is refused with the locked text, which names EMBLEM_AT.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.EMBLEM, 0));
            assertTrue(shows(Component.translatable("elderui.sydaza.emblem_locked", ElderMenu.EMBLEM_AT)));
            // Once sworn, the first EMBLEM gives one emblem, and a second request only shows the
            // claimed text.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.EMBLEM, 0));
            assertEquals(1, player.getInventory().countItem(ModGear.EMBLEM_MYCILIAN.get()));
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.EMBLEM, 0));
            assertTrue(shows(Component.translatable("elderui.sydaza.emblem_claimed")));
            assertEquals(1, player.getInventory().countItem(ModGear.EMBLEM_MYCILIAN.get()), "given once");
        }
    }
}
