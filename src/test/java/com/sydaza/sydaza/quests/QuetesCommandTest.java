/*
 * Runs the quest subcommands of /sydaza on the shared test level and player rather than a fresh
 * scene. It first records the player's allegiance, quest state and profile, plus the world's
 * summoned bosses, and builds a far-off colony. The finally block discards what was made and
 * writes every recorded value back. In between, it checks the rank report and the step command
 * with and without a sworn people. It also checks that a collapse event starts and a second event
 * is refused, and that an unknown raid kind is refused while a beasts raid starts.
 */
package com.sydaza.sydaza.quests;

import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class QuetesCommandTest {

    @Test
    @DisplayName("K8 /sydaza quetes evenement|raid|rang|etape start events and raids and set the player's quest state")
    void quetesCommands() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        Faction people = Faction.MYCILIAN;
        int allegiance = player.getData(ModAttachments.ALLEGIANCE);
        int index = FactionData.questIndex(player, people), progress = FactionData.questProgress(player, people);
        long nextDay = FactionData.nextQuestDay(player, people);
        // A copy, since the commands below change the live profile tag and the whole tag is put
        // back at the end.
        CompoundTag profile = QuestProfile.get(player).copy();
        QuestWorldData world = QuestWorldData.get(level.getServer());
        // Copied into a new map so later changes to the world's map leave the saved entries
        // intact.
        Map<String, UUID> summoned = new HashMap<>(world.summonedBosses);

        ColonySavedData data = ColonySavedData.get(level);
        // The colony sits at 125000, 64, 125000, far from anything else on the shared level.
        ColonySavedData.Colony colony = new ColonySavedData.Colony(new BlockPos(125000, 64, 125000), "village",
                level.getGameTime() + 10_000_000L);
        data.add(colony);
        ColonyGrowth.add(level, data, colony, 30);
        ColonyGrowth.buildNext(level, data, colony);
        Vec3 back = player.position();
        // Half-block offsets put the player in the middle of the block 10 south of the colony
        // centre.
        player.teleportTo(125000.5, 64, 125010.5);
        // Drains earlier lines so each command's reply is read alone.
        TestGame.output();
        try {
            assertEquals(List.of(text("command.sydaza.quetes.rank", Ranks.describe(player), Ranks.bossesDefeated(player),
                    QuestProfile.counter(player, "bounties"), QuestProfile.counter(player, "raids"))),
                    TestGame.command("sydaza quetes rang"));

            // Allegiance -1 means no people, and the step command must answer with the no_people
            // line.
            player.setData(ModAttachments.ALLEGIANCE, -1);
            assertEquals(List.of(text("command.sydaza.quetes.no_people")), TestGame.command("sydaza quetes etape 3"));
            player.setData(ModAttachments.ALLEGIANCE, people.ordinal());
            // Progress is set to 4 so that its reset to 0 by the step command can be seen.
            FactionData.setQuestProgress(player, people, 4);
            assertTrue(TestGame.command("sydaza quetes etape 3").contains(text("command.sydaza.quetes.step", 3)));
            // Step 3 becomes quest index 2, so the command counts steps from 1.
            assertEquals(2, FactionData.questIndex(player, people));
            assertEquals(0, FactionData.questProgress(player, people));

            // The collapse picks its spot at random, eight tries a call; a few calls make a start certain.
            String started = text("command.sydaza.quetes.event_started", "collapse");
            List<String> collapse = TestGame.command("sydaza quetes evenement collapse");
            // With the first call, up to five tries in all.
            for (int i = 0; i < 4 && !collapse.contains(started); i++) collapse = TestGame.command("sydaza quetes evenement collapse");
            assertTrue(collapse.contains(started), collapse::toString);
            // Events are stored per colony under its key, with the kind in the type field.
            assertEquals("collapse", world.events.get(VillageQuests.colonyKey(colony)).getString("type"));
            assertEquals(List.of(text("command.sydaza.quetes.event_failed")), TestGame.command("sydaza quetes evenement merchant"),
                    "one event at a time per colony");

            // An unknown raid kind is refused with the raid_failed line.
            assertEquals(List.of(text("command.sydaza.quetes.raid_failed")), TestGame.command("sydaza quetes raid dragons"));
            List<String> raid = TestGame.command("sydaza quetes raid beasts");
            assertTrue(colony.raid != null, "a raid is running");
            assertEquals(ColonyRaid.Kind.BEASTS.ordinal(), colony.raid.kind);
            // The number in the started line is matched as a regex by passing \d+ in its place.
            assertTrue(raid.stream().anyMatch(line -> line.matches(text("command.sydaza.quetes.raid_started", "\\d+"))), raid.toString());
        } finally {
            player.teleportTo(back.x, back.y, back.z);
            colony.raid = null;
            data.remove(colony);
            world.events.remove(VillageQuests.colonyKey(colony));
            world.eventCooldown.remove(VillageQuests.colonyKey(colony));
            // Every entity within 100 blocks of the centre except players is discarded, and 10
            // ticks pass before the player state is restored.
            level.getEntitiesOfClass(Entity.class, new AABB(colony.center).inflate(100), e -> !(e instanceof ServerPlayer))
                    .forEach(Entity::discard);
            TestGame.tick(10);
            player.setData(ModAttachments.ALLEGIANCE, allegiance);
            FactionData.setQuestIndex(player, people, index);
            FactionData.setQuestProgress(player, people, progress);
            FactionData.setNextQuestDay(player, people, nextDay);
            player.getPersistentData().put(QuestProfile.KEY, profile);
            world.summonedBosses.putAll(summoned);
            // Ranks are refreshed after the restore so the player's shown rank follows the state
            // put back.
            Ranks.refresh(player, true);
        }
    }
}
