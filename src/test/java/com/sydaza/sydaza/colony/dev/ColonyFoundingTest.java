/*
 * Checks founding, managing, refusing and dissolving a colony through the Colony Heart. The shared
 * helper found digs a cave, pledges the player to the Igneen with reputation 20, uses the heart on
 * the floor and returns the colony that now stands there. Each test then drives the heart by block
 * use, by payloads sent to the server and by sneaking clicks. It asserts on the drained message
 * lines, the colony record, the heart block, and the player's inventory and coins. Each test uses
 * its own ColonyScene.site inside its own Scene.
 */
package com.sydaza.sydaza.colony.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ColonyScene;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.PayRespawnPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonyFoundingTest {

    /** The player, sworn to the Igneen and trusted, places a Colony Heart on the floor under pos. */
    static ColonySavedData.Colony found(Scene scene, BlockPos pos) {
        ServerPlayer player = TestGame.player();
        // The cave's roof block lies at pos.above(7): foundingRefused clears exactly that block to
        // make the site count as not underground.
        scene.cave(pos, 9, 7);
        scene.watch(pos);
        scene.stand(pos.offset(2, 0, 0));
        FactionData.setAllegiance(player, Faction.IGNEEN);
        FactionData.setReputation(player, Faction.IGNEEN, 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.COLONY_HEART.get()));
        // The heart is used against the floor block under pos, so it lands at pos itself.
        TestGame.useBlock(pos.below());
        // nearest yields null where no colony stands, as the check after dissolving shows, so a
        // refused founding reaches callers as a null colony.
        return ColonySavedData.get(TestGame.level()).nearest(TestGame.level(), pos, 1);
    }

    @Test
    @DisplayName("C8 Placing a Colony Heart underground founds a colony; its founder dissolves it with two sneaking clicks")
    void founding() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            BlockPos pos = ColonyScene.site(7);
            ColonySavedData.Colony colony = found(scene, pos);
            // A successful founding prints one plain chat line, with no action-bar prefix, naming
            // the people.
            assertEquals(List.of(Component.translatable("message.sydaza.found_done",
                    Component.translatable(Faction.IGNEEN.translationKey())).getString()), TestGame.output());
            assertTrue(colony.dev.founded);
            assertEquals(player.getUUID(), colony.dev.founder);
            assertTrue(level.getBlockState(pos).is(ModBlocks.COLONY_HEART.get()));
            assertTrue(Scene.done("fondateur_de_colonie"));
            assertTrue(player.getMainHandItem().isEmpty(), "the heart was spent");

            // While sneaking, the first use on the heart only asks for confirmation; the second
            // dissolves the colony, removes its record and the block, and returns the heart to the
            // inventory.
            player.setShiftKeyDown(true);
            TestGame.useBlock(pos);
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.dissolve_confirm").getString()),
                    TestGame.output());
            TestGame.useBlock(pos);
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.dissolve_done").getString()),
                    TestGame.output());
            assertNull(ColonySavedData.get(level).nearest(level, pos, 1));
            assertTrue(level.getBlockState(pos).isAir());
            // The returned heart is searched among the main inventory items; orElseThrow fails the
            // test if it never came back.
            ItemStack back = player.getInventory().items.stream()
                    .filter(stack -> stack.is(ModBlocks.COLONY_HEART.get().asItem())).findFirst().orElseThrow();
            assertTrue(ColonyFounding.wasLit(back), "the heart comes back marked: its next dome gets no lights");
        }
    }

    @Test
    @DisplayName("C9 Heart screen: using the heart opens it; a vacancy is paid for in coins; a resident is given another trade")
    void heartScreen() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            BlockPos pos = ColonyScene.site(8);
            ColonySavedData.Colony colony = found(scene, pos);
            TestGame.output();
            // Ten Igneen coins are enough for one guard; the balance check below subtracts
            // ColonyHeart.cost(GUARD) from 10.
            player.getInventory().add(Currency.stack(Faction.IGNEEN, 10));

            TestGame.useBlock(pos);
            List<String> opened = TestGame.output();
            // The recorded screen starts with a "[screen ColonyHeartScreen]" line; missing
            // residents follow as lines indented by two spaces, and a fresh colony lists the guard
            // name twice.
            assertEquals("[screen ColonyHeartScreen]", opened.getFirst());
            Component guardName = ModEntities.colonist(Faction.IGNEEN, ColonistRole.GUARD).getDescription();
            assertEquals(2, opened.stream().filter(line -> line.equals("  " + guardName.getString())).count(),
                    "a new colony misses its two guards");

            // The payload carries the role as its ordinal in ColonistRole; a successful payment
            // answers with heart_paid naming the guard.
            PacketDistributor.sendToServer(new PayRespawnPayload(ColonistRole.GUARD.ordinal(), 2));
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.heart_paid", guardName).getString()),
                    TestGame.output());
            assertEquals(10 - ColonyHeart.cost(ColonistRole.GUARD), Currency.count(player, Faction.IGNEEN));
            // Right after the payment the revived guard is the first resident listed.
            MycilianEntity guard = ColonyHeart.residents(level, colony).getFirst();
            assertEquals(ColonistRole.GUARD, guard.getRole());

            // The Manage payload carries the action, the entity id and the new role's ordinal;
            // ASSIGN turns the guard into a farmer, leaving one farmer as the only resident and a
            // guard missing again.
            PacketDistributor.sendToServer(new DevNetwork.Manage(ColonyManagement.ASSIGN, guard.getId(), ColonistRole.FARMER.ordinal()));
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.manage_done",
                    ModEntities.colonist(Faction.IGNEEN, ColonistRole.FARMER).getDescription()).getString()), TestGame.output());
            assertEquals(List.of(ColonistRole.FARMER), ColonyHeart.residents(level, colony).stream().map(MycilianEntity::getRole).toList());
            // screenText reads the screen that is already open, so the order check shows it was
            // refreshed without reopening: the farmer is listed before the missing guard.
            List<String> refreshed = Scene.screenText();
            assertTrue(refreshed.indexOf(ModEntities.colonist(Faction.IGNEEN, ColonistRole.FARMER).getDescription().getString())
                    < refreshed.indexOf(guardName.getString()), "the open screen now lists the farmer first, the guard as missing");
        }
    }

    @Test
    @DisplayName("C8 rules: the heart is refused and handed back without allegiance, trust, a roof, or room from the next colony")
    void foundingRefused() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            BlockPos pos = ColonyScene.site(11);
            scene.cave(pos, 9, 7);
            scene.watch(pos);
            scene.stand(pos.offset(2, 0, 0));
            ItemStack heart = new ItemStack(ModBlocks.COLONY_HEART.get());
            // The refusals are checked in this order because each case adds one condition and
            // keeps the earlier ones: no allegiance, then allegiance without reputation, then
            // reputation with the roof block opened, then the roof restored but another colony
            // founded 90 blocks away.
            String[] refusals = {"no_allegiance", "no_trust", "not_underground", "too_close"};
            for (String refusal : refusals) {
                switch (refusal) {
                    case "no_trust" -> FactionData.setAllegiance(player, Faction.IGNEEN);
                    case "not_underground" -> {
                        FactionData.setReputation(player, Faction.IGNEEN, 20);
                        level.setBlockAndUpdate(pos.above(7), Blocks.AIR.defaultBlockState());
                    }
                    case "too_close" -> {
                        level.setBlockAndUpdate(pos.above(7), Blocks.STONE.defaultBlockState());
                        // found sets allegiance and reputation again and moves the player beside
                        // that other site; its founding message is drained next so only the
                        // refusal is compared.
                        found(scene, pos.offset(0, 0, 90)); // another colony 90 blocks away
                        TestGame.output();
                    }
                    default -> { }
                }
                // Clearing the inventory first makes countItem count only the heart handed back;
                // each round uses a fresh copy because a placed heart leaves the hand.
                player.getInventory().clearContent();
                player.setItemInHand(InteractionHand.MAIN_HAND, heart.copy());
                TestGame.useBlock(pos.below());
                // Each refusal prints a plain chat line keyed "message.sydaza.found_" plus its
                // name, for example found_too_close.
                assertEquals(List.of(Component.translatable("message.sydaza.found_" + refusal).getString()), TestGame.output());
                assertTrue(level.getBlockState(pos).isAir(), refusal + ": the heart is taken down");
                assertEquals(1, player.getInventory().countItem(heart.getItem()), refusal + ": and given back");
            }
        }
    }

    @Test
    @DisplayName("C9 rules: a revival is refused to the poor and the hostile, and an inhabited colony is not dissolved")
    void heartRefusals() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            BlockPos pos = ColonyScene.site(12);
            ColonySavedData.Colony colony = found(scene, pos);
            TestGame.output();
            // Slot 9 holds one coin less than a guard costs, so paying for the guard must fail
            // while a cheaper farmer still succeeds.
            player.getInventory().setItem(9, Currency.stack(Faction.IGNEEN, ColonyHeart.cost(ColonistRole.GUARD) - 1));
            TestGame.useBlock(pos); // the heart screen opens
            TestGame.output();

            PacketDistributor.sendToServer(new PayRespawnPayload(ColonistRole.GUARD.ordinal(), 2));
            // The poor message names the full guard cost as a currency amount, not the shortfall.
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.heart_poor",
                    Currency.amount(Faction.IGNEEN, ColonyHeart.cost(ColonistRole.GUARD))).getString()), TestGame.output());
            PacketDistributor.sendToServer(new PayRespawnPayload(ColonistRole.FARMER.ordinal(), 2));
            // The farmer paid from the same coins becomes the only resident, which also makes the
            // colony inhabited for the dissolve check below.
            assertEquals(1, ColonyHeart.residents(level, colony).size(), "a farmer is cheaper");
            TestGame.output();

            player.setShiftKeyDown(true);
            // A sneaking use on an inhabited colony answers at once with dissolve_inhabited; no
            // confirmation line comes first.
            TestGame.useBlock(pos);
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.dissolve_inhabited").getString()),
                    TestGame.output());
            player.setShiftKeyDown(false);

            // At -20 reputation the heart refuses further revivals; the coin check after it shows
            // only the farmer was ever charged, leaving cost(GUARD) - 1 - cost(FARMER).
            FactionData.setReputation(player, Faction.IGNEEN, -20);
            PacketDistributor.sendToServer(new PayRespawnPayload(ColonistRole.FARMER.ordinal(), 2));
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.heart_refused").getString()),
                    TestGame.output());
            assertEquals(ColonyHeart.cost(ColonistRole.GUARD) - 1 - ColonyHeart.cost(ColonistRole.FARMER),
                    Currency.count(player, Faction.IGNEEN));
            assertTrue(level.getBlockState(pos).is(ModBlocks.COLONY_HEART.get()));
        }
    }
}
