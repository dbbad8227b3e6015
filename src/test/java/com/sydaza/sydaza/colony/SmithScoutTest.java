/*
 * Tests the smith's repair and sneaking upgrade and the scout's daily map, then the cases in which
 * each of them refuses. Each test sets the day time, raises the colony to level 3, and ticks in
 * 200-tick steps until stage 3 is built, so that the smith and the scout are present. Each
 * interaction is then checked against a one-line TestGame.output list, so output is read and
 * discarded once before the first interaction.
 */
package com.sydaza.sydaza.colony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class SmithScoutTest {

    @Test
    @DisplayName("C5 The smith repairs and, sneaking, upgrades the held tool; the scout gives a map once a day")
    void smithAndScout() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 4);
            scene.stand(colony.center);
            level.setDayTime(1000);
            colony.level = 3; // stage 3 brings the smith and the scout
            while (colony.built < 3) TestGame.tick(200);
            MycilianEntity smith = scene.resident(colony, ColonistRole.SMITH);
            MycilianEntity scout = scene.resident(colony, ColonistRole.SCOUT);
            // Discards the messages from placing and building, so the exact-list checks below see
            // only the smith's reply.
            TestGame.output();

            ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
            // Half the durability is gone, and with 5 ingots the repair is expected to use 2,
            // leaving 3.
            pick.setDamageValue(pick.getMaxDamage() / 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, pick);
            player.getInventory().add(new ItemStack(Items.IRON_INGOT, 5));
            scene.use(smith);
            assertEquals(0, pick.getDamageValue());
            assertEquals(3, player.getInventory().countItem(Items.IRON_INGOT), "half worn: two ingots");
            assertEquals(List.of("[action bar] " + Component.translatable("smith.sydaza.repaired", pick.getHoverName()).getString()),
                    TestGame.output());

            // A fresh stone pickaxe held while sneaking asks for an upgrade rather than a repair,
            // and the 3 ingots left drop to 1.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE_PICKAXE));
            player.setShiftKeyDown(true);
            scene.use(smith);
            // Sneaking is cleared right away so later uses are plain interactions.
            player.setShiftKeyDown(false);
            assertTrue(player.getMainHandItem().is(Items.IRON_PICKAXE));
            assertEquals(1, player.getInventory().countItem(Items.IRON_INGOT), "a pickaxe upgrade costs three, one less at a Mycilian forge");
            assertEquals(List.of("[action bar] " + Component.translatable("smith.sydaza.upgraded",
                    player.getMainHandItem().getHoverName()).getString()), TestGame.output());

            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Reputation 20 is enough for the scout; the refusals test shows that 19 is not.
            FactionData.setReputation(player, Faction.MYCILIAN, 20);
            // Adds a named point 300 blocks east for the scout to map; its label comes back as
            // place.sydaza.point_cache.
            ColonySavedData.get(level).addPoint(colony.center.offset(300, 0, 0), "cache");
            scene.use(scout);
            assertEquals(1, player.getInventory().countItem(Items.FILLED_MAP));
            Component cache = Component.translatable("place.sydaza.point_cache");
            assertEquals(List.of(Component.translatable("scout.sydaza.gives", cache).getString()), TestGame.output());
            // A second use on the same day gets the tomorrow message and no second map.
            scene.use(scout);
            assertEquals(List.of("[action bar] " + Component.translatable("scout.sydaza.tomorrow").getString()), TestGame.output());
        }
    }

    @Test
    @DisplayName("C5 rules: the smith refuses the hostile, the undamaged, the unrepairable, the unpaid and diamond without trust; the scout needs a friend")
    void refusals() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 14);
            scene.stand(colony.center);
            level.setDayTime(1000);
            colony.level = 3;
            while (colony.built < 3) TestGame.tick(200);
            MycilianEntity smith = scene.resident(colony, ColonistRole.SMITH);
            TestGame.output();

            // Damaged by 10 so it needs a repair while the player holds no iron.
            ItemStack worn = new ItemStack(Items.IRON_SWORD);
            worn.setDamageValue(10);
            // Each row holds a reputation, the held item, whether the player sneaks, and the
            // expected message key. The rows cover a hostile player, an undamaged sword, a stick,
            // an unpaid repair, and an upgrade at reputation 0.
            Object[][] cases = {
                    {-20, new ItemStack(Items.IRON_SWORD), false, "smith.sydaza.refuses"},
                    {0, new ItemStack(Items.IRON_SWORD), false, "smith.sydaza.no_damage"},
                    {0, new ItemStack(Items.STICK), false, "smith.sydaza.not_repairable"},
                    {0, worn, false, "smith.sydaza.need"},
                    {0, new ItemStack(Items.IRON_AXE), true, "smith.sydaza.need_trust"},
            };
            for (Object[] c : cases) {
                FactionData.setReputation(player, Faction.MYCILIAN, (int) c[0]);
                // A copy is held, so the row's own stack stays unchanged for the untouched check.
                ItemStack held = ((ItemStack) c[1]).copy();
                player.setItemInHand(InteractionHand.MAIN_HAND, held);
                player.setShiftKeyDown((boolean) c[2]);
                // Every key is formatted with the iron ingot and 1 as arguments. Keys without
                // placeholders leave them unused, so one expected line form fits all rows.
                scene.use(smith);
                // "need" names the material and its price: one iron ingot
                assertEquals(List.of("[action bar] " + Component.translatable((String) c[3],
                        Items.IRON_INGOT.getDescription(), 1).getString()), TestGame.output());
                assertTrue(ItemStack.matches(held, player.getMainHandItem()), "the tool is untouched");
            }
            player.setShiftKeyDown(false);

            // One below the 20 that worked in smithAndScout, with an empty hand, so the scout
            // refuses and no map appears.
            FactionData.setReputation(player, Faction.MYCILIAN, 19);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            scene.use(scene.resident(colony, ColonistRole.SCOUT));
            assertEquals(List.of("[action bar] " + Component.translatable("scout.sydaza.not_friend").getString()), TestGame.output());
            assertEquals(0, player.getInventory().countItem(Items.FILLED_MAP));
        }
    }
}
