/*
 * Drives colony raids through to their end: one won raid with the choice screen between waves, and
 * one lost raid. The first test makes the colony's own schedule start the raid by setting
 * nextAttackTick to now, then ticks until colony.raid appears. It then repeatedly kills the
 * raiders listed in the raid record, clicks the choice screen when it opens, and gathers output
 * lines until the record is cleared. The second test starts a raid by command and kills every
 * defender instead. Both tests put the player in creative mode, which keeps the player from being
 * killed during the raid.
 */
package com.sydaza.sydaza.colony;

import static com.sydaza.sydaza.Scene.done;
import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.client.RaidChoiceScreen;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonyRaidTest {

    /**
     * Hits each loaded raider with a 1000-damage player attack; ids with no loaded entity are
     * skipped. The id list is copied first so the loop does not walk the live list if a death
     * removes an id from it.
     */
    private static void killRaiders(ServerLevel level, ColonySavedData.Colony colony, ServerPlayer player) {
        for (UUID id : new ArrayList<>(colony.raid.raiders)) {
            Entity raider = level.getEntity(id);
            if (raider != null) raider.hurt(level.damageSources().playerAttack(player), 1000);
        }
    }

    @Test
    @DisplayName("C7 Raid: it starts on the upkeep tick, a cleared wave offers the choice screen, victory pays, the damage is listed for repair")
    void raid() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 6);
            scene.stand(colony.center);
            player.setGameMode(GameType.CREATIVE);
            colony.raidsWon = 1; // not its first raid: two waves and a choice between them
            // Makes the next attack due now. The loop below then ticks one at a time, for up to
            // 8000 ticks, until an upkeep tick starts the raid.
            colony.nextAttackTick = level.getGameTime();
            for (int i = 0; i < 8000 && colony.raid == null; i++) TestGame.tick(1);
            ColonySavedData.RaidRecord raid = colony.raid;
            assertNotNull(raid, "a raid starts once its time has come and a player is near");
            assertTrue(TestGame.output().stream().anyMatch(line -> line.startsWith("[toast] ")));

            // Gathers every output line seen while the raid runs, since the checks after the loop
            // look for messages printed at different ticks.
            List<String> seen = new ArrayList<>();
            TestGame.tick(20); // the colony is taken down as it stands
            // A raider is passed as the entity that broke the silo. The silo's position is later
            // expected among the colony's repairs.
            level.destroyBlock(colony.silo, false, level.getEntity(raid.raiders.getFirst())); // a raider pulls the silo down
            // Up to 40 rounds of killing the raiders and then waiting 20 ticks, stopping once the
            // raid record is cleared. Two waves need at least two rounds.
            for (int i = 0; i < 40 && colony.raid != null; i++) {
                killRaiders(level, colony, player);
                TestGame.tick(20);
                seen.addAll(TestGame.output());
                // The click y treats the buttons as rows that start 30 above the centre and lie 26
                // apart, so index 2 is the third, and +10 lands inside it. On a 240-high screen
                // that is 120 - 30 + 52 + 10 = 152.
                if (Minecraft.getInstance().screen instanceof RaidChoiceScreen screen) {
                    // the third button: bigger rewards
                    Minecraft.getInstance().clickScreen(screen.width / 2.0, screen.height / 2.0 - 30 + 2 * 26 + 10, 0);
                    // Checked right after the click: choosing the third button is expected to set
                    // the reward multiplier to 1.5.
                    assertEquals(1.5, raid.rewardMultiplier);
                }
            }
            TestGame.tick(20); // the colony looks at what the raid left
            seen.addAll(TestGame.output());
            assertTrue(seen.contains("[action bar] " + text("raid.sydaza.wave_cleared")), seen.toString());
            assertTrue(seen.contains("[screen RaidChoiceScreen]"), seen.toString());
            assertTrue(seen.contains("[action bar] " + text("raid.sydaza.choice_done_3")), seen.toString());
            assertTrue(seen.contains("[action bar] " + text("raid.sydaza.victory")), seen.toString());
            // The repairs message takes an argument, so it is built with a "#" placeholder and
            // only the text before it is kept as a prefix to match.
            String repairs = "[action bar] " + text("message.sydaza.repairs_needed", "#").split("#")[0];
            assertTrue(seen.stream().anyMatch(line -> line.startsWith(repairs)), seen.toString());
            assertTrue(colony.dev.repairs.stream().anyMatch(r -> r.pos.equals(colony.silo)), "the silo is to be rebuilt");
            assertEquals(2, colony.raidsWon);
            assertTrue(done("heros_de_la_colonie"));
            // A lower bound on the reward: for strength 3, (2 + 3) * 1.5 = 7.5 rounds to 8 coins.
            // The >= lets the player hold more than this reward.
            assertTrue(Currency.count(player, Faction.MYCILIAN) >= Math.round((2 + raid.strength) * 1.5), "the reward, times 1.5");
        }
    }

    @Test
    @DisplayName("C7 rules: a raid that kills every defender is lost: 10 prosperity gone, the raiders leave")
    void defeat() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 15);
            scene.stand(colony.center);
            player.setGameMode(GameType.CREATIVE);
            // Prosperity 15, so the expected loss of 10 leaves 5.
            colony.prosperity = 15;
            // The command starts the raid at once, so colony.raid is read on the next line without
            // ticking.
            TestGame.command("sydaza colony attack");
            List<UUID> raiders = new ArrayList<>(colony.raid.raiders);
            assertFalse(raiders.isEmpty());

            // Killing every resident leaves no defenders, and ten ticks later the raid is expected
            // to be lost.
            for (MycilianEntity defender : ColonyHeart.residents(level, colony)) defender.kill();
            TestGame.tick(10);
            assertTrue(TestGame.output().contains("[action bar] " + text("raid.sydaza.defeat")));
            assertEquals(5, colony.prosperity);
            assertEquals(1, colony.raidsLost);
            assertNull(colony.raid);
            // A raider counts as gone if it is no longer loaded (null) or is dead.
            assertTrue(raiders.stream().map(level::getEntity).allMatch(e -> e == null || !e.isAlive()));
        }
    }
}
