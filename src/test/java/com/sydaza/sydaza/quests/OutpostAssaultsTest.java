/*
 * Builds an Igneen outpost by placing its feature directly, swears the player to the Mycilian
 * side, and plants the war banner beside it. The loop then kills every assault or garrison mob
 * near the site each round until the win line appears or 60 rounds pass, gathering all output as
 * it goes. The assertions need the third of three waves announced, the Mycilian win, the outpost's
 * new owner, 16 coins and the capture advancement.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.world.structure.ModStructures;
import com.sydaza.sydaza.world.structure.Outposts;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class OutpostAssaultsTest {

    @Test
    @DisplayName("Q9 Outpost assault: the war banner planted near an enemy outpost calls three waves; beaten with the garrison, the outpost is taken")
    void assault() {
        try (Scene scene = new Scene()) {
            scene.level.setDifficulty(Difficulty.NORMAL);
            BlockPos site = scene.watch(Villages.site(7).atY(-20));
            // A RandomSource seeded with 0 makes the placement the same on every run.
            ModStructures.IGNEEN_OUTPOST.get().place(new FeaturePlaceContext<>(Optional.empty(), scene.level,
                    scene.level.getChunkSource().getGenerator(), RandomSource.create(0), site, NoneFeatureConfiguration.INSTANCE));
            // The outpost store must know the site just built; a null here would leave nothing to
            // assault.
            Outposts.Outpost outpost = Outposts.get(scene.level).at(scene.level, site, 2);
            assertNotNull(outpost);
            // Sworn to the Mycilian people, the player faces the Igneen outpost as an enemy, and
            // the started line names the Igneen faction.
            FactionData.setAllegiance(scene.player, Faction.MYCILIAN);
            scene.stand(site.south(6));
            scene.player.setGameMode(GameType.CREATIVE);

            // Drains earlier lines so the banner's output is read alone.
            TestGame.output();
            TestGame.useItem(new ItemStack(QuestItems.WAR_BANNER.get()));
            // Copied into a mutable list so each round's output can be appended.
            List<String> out = new ArrayList<>(TestGame.output());
            assertTrue(out.contains(Scene.text("assault.sydaza.started", Scene.text("faction.sydaza.igneen"))), out.toString());

            // The defenders and the garrison fall, wave after wave.
            String won = Scene.text("assault.sydaza.won", Scene.text("faction.sydaza.mycilien"));
            // At most 60 rounds of 20 ticks, 1200 ticks in all, before the asserts judge what was
            // seen.
            for (int step = 0; step < 60 && !out.contains(won); step++) {
                // The box reaches 30 blocks past the site on each side, and only mobs tagged as
                // assault wave or outpost guard are struck.
                for (Mob foe : scene.level.getEntitiesOfClass(Mob.class, new AABB(site).inflate(30),
                        m -> m.getTags().contains(OutpostAssaults.ASSAULT_TAG) || m.getTags().contains(Outposts.GUARD_TAG))) {
                    // 1000 damage dealt as a player attack kills each foe in one blow and counts
                    // the kill as the player's.
                    foe.hurt(scene.player.damageSources().playerAttack(scene.player), 1000);
                }
                TestGame.tick(20);
                out.addAll(TestGame.output());
            }
            assertTrue(out.contains("[action bar] " + Scene.text("assault.sydaza.next_wave", 3, 3)), out.toString());
            assertTrue(out.contains(won), out.toString());
            assertEquals(Faction.MYCILIAN, outpost.owner());
            assertEquals(16, Currency.count(scene.player, Faction.MYCILIAN));
            assertTrue(Scene.done("quetes/prise_d_avant_poste"));
        }
    }
}
