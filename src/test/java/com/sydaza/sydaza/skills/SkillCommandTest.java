/*
 * Runs each /sydaza skill subcommand against the shared player Dev and checks both the reply lines
 * and the SkillData left behind. The steps build on each other: XP feeds the miner level, the
 * level command takes back the node just unlocked, and the star count caps what unlockall spent.
 * Levels, XP, stars, unlocked nodes and the ultimate timestamp are copied first and written back
 * in finally, because the commands change the shared player's real data.
 */
package com.sydaza.sydaza.skills;

import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.sydaza.sydaza.TestGame;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class SkillCommandTest {

    @Test
    @DisplayName("K6 /sydaza skill xp|level|unlock|unlockall|reset|info|stars|ultimate change the player's skills")
    void skillCommands() {
        ServerPlayer player = TestGame.player();
        UUID id = player.getUUID();
        SkillData data = SkillData.get(player.server);
        int n = SkillCategory.values().length;
        // One slot per category, indexed by ordinal, so the restore loop puts each value back into
        // the same category.
        int[] level = new int[n], xp = new int[n], stars = new int[n];
        for (SkillCategory c : SkillCategory.values()) {
            level[c.ordinal()] = data.level(id, c);
            xp[c.ordinal()] = data.xp(id, c);
            stars[c.ordinal()] = data.stars(id, c);
        }
        List<String> unlocked = new ArrayList<>(data.unlocked(id));
        long ultimate = data.ultimateReadyAt(id);
        Component miner = Component.translatable(SkillCategory.MINER.translationKey());
        TestGame.output();
        try {
            assertEquals(List.of(text("commands.sydaza.skill.reset", "Dev")), TestGame.command("sydaza skill reset Dev"));
            // 110 XP ends at level 2 with 10 left over, so the first two miner levels cost 100
            // together.
            assertTrue(TestGame.command("sydaza skill xp Dev miner 110").contains(text("commands.sydaza.skill.xp", 110, miner, "Dev")));
            assertEquals(2, data.level(id, SkillCategory.MINER));
            assertEquals(10, data.xp(id, SkillCategory.MINER));

            assertEquals(List.of(text("commands.sydaza.skill.unlocked", "miner_speed_1", "Dev")), TestGame.command("sydaza skill unlock Dev miner_speed_1"));
            // miner_wood hangs off a parent that is not unlocked, so the unlock is refused.
            assertEquals(List.of(text("commands.sydaza.skill.unlock_failed")), TestGame.command("sydaza skill unlock Dev miner_wood"));
            // Dropping the level to 0 takes back the one node unlocked above, so the list is empty
            // afterwards.
            assertEquals(List.of(text("commands.sydaza.skill.level_revoked", miner, 0, "Dev", 1)), TestGame.command("sydaza skill level Dev miner 0"));
            assertEquals(List.of(), data.unlocked(id));

            assertEquals(List.of(text("commands.sydaza.skill.unlockall", miner, "Dev")), TestGame.command("sydaza skill unlockall Dev miner"));
            // The level is still 0 here, yet unlockall gives the whole miner tree.
            assertEquals(SkillTree.nodes(SkillCategory.MINER).size(), data.unlocked(id).size());
            assertEquals(List.of(text("commands.sydaza.skill.stars", miner, 5, "Dev")), TestGame.command("sydaza skill stars Dev miner 5"));
            assertEquals(5, data.stars(id, SkillCategory.MINER));
            int spent = data.spent(id, SkillCategory.MINER);
            assertTrue(spent > 0 && spent <= 10, "the nodes beyond the 10 points of 5 stars are revoked: " + spent);

            data.setUltimateReadyAt(id, player.level().getGameTime() + 10_000);
            assertTrue(TestGame.command("sydaza skill ultimate Dev").contains(text("commands.sydaza.skill.ultimate", "Dev")));
            assertEquals(0L, data.ultimateReadyAt(id));

            List<String> info = TestGame.command("sydaza skill info Dev");
            // One line per category plus a closing node-count line, so n categories give n + 1
            // lines and the node line sits at index n.
            assertEquals(n + 1, info.size());
            assertEquals(text("commands.sydaza.skill.info", miner, 0, 50, 0, data.points(id, SkillCategory.MINER)), info.get(0));
            assertEquals(text("commands.sydaza.skill.info_nodes", data.unlocked(id).size()), info.get(n));

            assertEquals(List.of(text("commands.sydaza.skill.unknown_category", "digger")), TestGame.command("sydaza skill xp Dev digger 5"));
        } finally {
            // Reset comes first so that addXp adds to zero rather than to what the test left
            // behind.
            data.reset(id);
            for (SkillCategory c : SkillCategory.values()) {
                data.setLevel(id, c, level[c.ordinal()]);
                data.addXp(id, c, xp[c.ordinal()]);
                data.setStars(id, c, stars[c.ordinal()]);
            }
            unlocked.forEach(node -> data.forceUnlock(id, node));
            data.setUltimateReadyAt(id, ultimate);
            SkillManager.refresh(player);
        }
    }
}
