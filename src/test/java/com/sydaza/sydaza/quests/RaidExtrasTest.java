/*
 * Starts a mutiny raid in an Igneen village by command and finds the two colonists marked as
 * mutineers. Each one is struck with a trophy blade until he stops being a mutineer, with a check
 * after each blow that he is still alive. Once both surrender, 40 more ticks must end the raid and
 * announce the best defender on the action bar. They must also add a ranking calendar toast, grant
 * the advancement, and pay at least 6 Igneen coins.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.gear.trophy.TrophyGear;

import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class RaidExtrasTest {

    @Test
    @DisplayName("Q8 Raid extras: a mutiny's colonists are subdued, not slain, and the best defender is ranked and rewarded")
    void mutiny() {
        try (Scene scene = new Scene()) {
            scene.level.setDifficulty(Difficulty.NORMAL);
            ColonySavedData.Colony colony = scene.village(Faction.IGNEEN, Villages.site(6));
            scene.stand(colony.center);
            scene.player.setGameMode(GameType.CREATIVE);
            List<String> out = TestGame.command("sydaza quetes raid mutiny");
            assertTrue(Scene.saw(out, Scene.text("message.sydaza.raid_mutiny")), out.toString());
            // Only colonists within 30 blocks of the centre that RaidExtras counts as mutineers
            // are gathered.
            List<MycilianEntity> mutineers = scene.level.getEntitiesOfClass(MycilianEntity.class,
                    new AABB(colony.center).inflate(30), RaidExtras::isMutineer);
            assertEquals(2, mutineers.size());

            scene.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TrophyGear.WORM_TOOTH_BLADE.get()));
            out = new ArrayList<>();
            for (MycilianEntity mutineer : mutineers) {
                // Up to 20 blows each, stopping as soon as the colonist is no longer a mutineer.
                for (int hit = 0; hit < 20 && RaidExtras.isMutineer(mutineer); hit++) {
                    // A second of ticks passes between blows, and the player then stands north of
                    // the colonist again, since he may have moved.
                    TestGame.tick(20);
                    scene.stand(mutineer.blockPosition().north());
                    scene.player.attack(mutineer);
                    assertTrue(mutineer.isAlive(), "a mutineer is never slain");
                }
                assertTrue(!RaidExtras.isMutineer(mutineer), "he surrenders");
                out.addAll(TestGame.output());
            }
            // The surrender line is checked with the first mutineer's name only.
            assertTrue(Scene.saw(out, Scene.text("raid.sydaza.mutineer_surrenders", mutineers.get(0).getDisplayName())), out.toString());

            // Forty ticks after the last surrender, the raid must be cleared from the colony.
            TestGame.tick(40);
            out = TestGame.output();
            assertNull(colony.raid, "the mutiny is over");
            assertTrue(out.contains("[action bar] " + Scene.text("raid.sydaza.best_defender")), out.toString());
            assertTrue(Scene.toasted(out, Scene.text("calendar.sydaza.raid.ranking_title")), out.toString());
            assertTrue(Scene.done("quetes/meilleur_defenseur"));
            assertTrue(Currency.count(scene.player, Faction.IGNEEN) >= 6);
        }
    }
}
