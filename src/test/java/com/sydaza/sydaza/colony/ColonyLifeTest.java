/*
 * Exercises a Mycilian colony's periodic upkeep, its level-up through trade, what happens when a
 * player hurts residents, and the conditions that hold upkeep back. Each test places a village at
 * its own site through ColonyScene and puts the player there with Scene.stand. It then edits the
 * colony record's fields directly, advances the server with TestGame.tick, and checks the record,
 * the residents that ColonyHeart.residents finds and the lines gathered by TestGame.output. Every
 * scene is opened in try-with-resources so it closes when the test ends. upkeep also changes the
 * shared respawn-delay config and restores it in a finally block.
 */
package com.sydaza.sydaza.colony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonyLifeTest {

    /**
     * Narrows the colony's residents to one role. Callers that take getFirst only rely on at least
     * one resident of that role existing, not on which one comes first.
     */
    private static List<MycilianEntity> residents(ServerLevel level, ColonySavedData.Colony colony, ColonistRole role) {
        return ColonyHeart.residents(level, colony).stream().filter(m -> m.getRole() == role).toList();
    }

    @Test
    @DisplayName("C1 Colony upkeep: a dead guard comes back, the wounded elder eats the cheapest safe food, the heart stands, stage 2 is built")
    void upkeep() {
        ServerLevel level = TestGame.level();
        // Saved so the finally block can put back the shared config value this test overrides.
        int delay = SydazaConfig.INSTANCE.colonyRespawnDelayTicks.get();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 0);
            scene.stand(colony.center);
            // Set before the guard dies, so the replacement queued by the kill below waits 200
            // ticks rather than the default delay.
            SydazaConfig.INSTANCE.colonyRespawnDelayTicks.set(200);
            residents(level, colony, ColonistRole.GUARD).getFirst().kill();
            assertEquals(1, colony.pending.size(), "the dead guard waits for its replacement");
            MycilianEntity elder = residents(level, colony, ColonistRole.ELDER).getFirst();
            // The health after the hit is read back rather than computed, so the heal check below
            // does not depend on the elder's maximum health.
            elder.hurt(level.damageSources().generic(), 30);
            float wounded = elder.getHealth();
            // Three foods in known slots. Upkeep is expected to take only the cheapest safe one,
            // the cod, and to leave the bread and the pufferfish in place.
            colony.chest.setItem(0, new ItemStack(Items.BREAD, 3));
            colony.chest.setItem(1, new ItemStack(Items.COD, 1));
            colony.chest.setItem(2, new ItemStack(Items.PUFFERFISH, 1));
            // Raising the level with the matching prosperity means a stage is owed while built is
            // still lower, so the coming upkeep should build stage 2.
            colony.level = 2;
            colony.prosperity = ColonySavedData.prosperityForLevel(2);

            // Ticks to the next multiple of 200 in game time. At time 1234, 1234 % 200 = 34, so
            // 166 ticks land on 1400; at an exact multiple it waits a full 200.
            TestGame.tick((int) (200 - level.getGameTime() % 200)); // to the next upkeep

            // The 0.01 tolerance absorbs float rounding in health; the expected gain is 4.
            assertEquals(wounded + 2 + 2, elder.getHealth(), 0.01f, "the cod (nutrition 2) healed 2 + 2");
            assertTrue(colony.chest.getItem(1).isEmpty());
            assertEquals(3, colony.chest.getItem(0).getCount(), "the bread is kept");
            assertEquals(1, colony.chest.getItem(2).getCount(), "the pufferfish is not safe food");
            assertTrue(level.getBlockState(colony.heart).is(ModBlocks.COLONY_HEART.get()));
            assertEquals(2, colony.built);
            assertEquals(1, residents(level, colony, ColonistRole.COOK).size(), "stage 2 brings a cook");
            // The growth message is matched as TestGame.output records it, an action-bar line
            // built from the same translation key with level 2 as its argument.
            assertTrue(TestGame.output().contains("[action bar] "
                    + Component.translatable("message.sydaza.colony_grew", 2).getString()));

            // A further 200 ticks passes the 200-tick respawn delay set above, so the queued guard
            // should be back by now.
            TestGame.tick(200);
            assertTrue(colony.pending.isEmpty(), "the replacement came");
            assertEquals(3, residents(level, colony, ColonistRole.GUARD).size(), "the replacement and stage 2's third guard");
        } finally {
            // Runs even when an assertion fails, so later tests see the normal delay.
            SydazaConfig.INSTANCE.colonyRespawnDelayTicks.set(delay);
        }
    }

    @Test
    @DisplayName("C2 A trade that crosses the threshold levels the colony up: action bar, toast, advancement at level 4")
    void levelUp() {
        ServerLevel level = TestGame.level();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 1);
            scene.stand(colony.center);
            // Level and built are both 3 and prosperity is one short of level 4's threshold, so
            // any trade that adds prosperity crosses it.
            colony.level = 3;
            colony.built = 3;
            colony.prosperity = ColonySavedData.prosperityForLevel(4) - 1;
            MycilianEntity guard = residents(level, colony, ColonistRole.GUARD).getFirst();
            // Iron for the sell offer located below. The scan assumes the guard has an offer whose
            // first cost is iron; otherwise offers.get runs past the end and throws.
            TestGame.player().getInventory().add(new ItemStack(Items.IRON_INGOT, 4));

            scene.use(guard);
            MerchantOffers offers = guard.getOffers();
            int sellIron = 0;
            while (!offers.get(sellIron).getCostA().is(Items.IRON_INGOT)) sellIron++;
            // Trades at the index of the first iron-costing offer found by the linear scan above.
            scene.trade(sellIron);

            assertEquals(4, colony.level);
            List<String> seen = TestGame.output();
            assertTrue(seen.contains("[action bar] "
                    + Component.translatable("message.sydaza.colony_level_up", 4).getString()), seen.toString());
            assertTrue(seen.stream().anyMatch(line -> line.startsWith("[toast] ")), seen.toString());
            assertTrue(Scene.done("metropole_souterraine"));
        }
    }

    @Test
    @DisplayName("C3 Hitting a resident costs reputation and turns the village on the player; a kill costs more and queues a replacement")
    void hurtResidents() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 2);
            scene.stand(colony.center);
            MycilianEntity farmer = residents(level, colony, ColonistRole.FARMER).getFirst();

            // A plain hit is expected to cost 15 reputation and to turn every resident of the
            // colony, not just the farmer, against the player.
            player.attack(farmer);
            assertEquals(-15, MycilianReputation.get(player, Faction.MYCILIAN));
            for (MycilianEntity resident : ColonyHeart.residents(level, colony)) {
                assertEquals(player, resident.getTarget(), resident.getRole() + " is angry");
            }

            // A 100-damage player attack should kill the farmer. The next check counts this as
            // another hit of 15 plus 40 for the kill, for -70 in total.
            farmer.hurt(level.damageSources().playerAttack(player), 100);
            assertEquals(-15 - 15 - 40, MycilianReputation.get(player, Faction.MYCILIAN), "the killing blow is a hit too");
            // The kill queues a replacement that carries the farmer's role.
            assertEquals(ColonistRole.FARMER, colony.pending.getFirst().role);
            assertEquals(0, MycilianReputation.get(player, Faction.IGNEEN), "the other people does not mind");
        }
    }

    @Test
    @DisplayName("C1 rules: no stage is built while no player is within 80 blocks, and a replacement waits for its delay")
    void upkeepWaits() {
        ServerLevel level = TestGame.level();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 16);
            // 81 blocks east is just outside the 80-block range, so upkeep must not build the owed
            // stage.
            scene.stand(colony.center.offset(81, 0, 0));
            // Level 2 while built is still 1 means a stage is owed. The default respawn delay is
            // left in place, so the killed guard's replacement is not due within the 400 ticks of
            // this test.
            colony.level = 2;
            residents(level, colony, ColonistRole.GUARD).getFirst().kill();
            // 200 ticks ensures one upkeep falls inside the run whatever the current game time is.
            TestGame.tick(200);
            assertEquals(1, colony.built, "nobody near");
            assertEquals(1, colony.pending.size(), "not due yet");

            // 79 blocks is inside the range, so the next upkeep builds stage 2 while the
            // replacement still waits.
            scene.stand(colony.center.offset(79, 0, 0));
            TestGame.tick(200);
            assertEquals(2, colony.built);
            assertEquals(1, colony.pending.size());
        }
    }
}
