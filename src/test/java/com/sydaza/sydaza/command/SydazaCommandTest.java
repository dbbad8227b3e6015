/*
 * Checks the /sydaza admin commands by seeding saved data (ore sphere sites, colonies, lairs,
 * bases, claimed sites) at a separate far-off spot per test. Each test then moves the player there
 * through at(), runs the command with TestGame.command and compares the returned lines with text()
 * built from the same translation keys. Tests that spawn entities or start raids discard what they
 * made afterwards. The colony test also removes its colony and clears its raid, and the op test
 * restores level 4, so later tests start unaffected.
 */
package com.sydaza.sydaza.command;

import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.social.SocialSavedData;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class SydazaCommandTest {

    /** Runs the body with the player standing at (x, 64, z), then puts it back. */
    private static void at(int x, int z, Runnable body) {
        ServerPlayer player = TestGame.player();
        Vec3 back = player.position();
        // The half-block offset centres the player in column (x, z). Reported distances in these
        // tests then work out as whole numbers from that block.
        player.teleportTo(x + 0.5, 64, z + 0.5);
        TestGame.output();
        try {
            body.run();
        } finally {
            player.teleportTo(back.x, back.y, back.z);
        }
    }

    @Test
    @DisplayName("K1 /sydaza giant-ore-sphere:<id> reports the nearest recorded site with its distance")
    void giantOreSphere() {
        at(101000, 101000, () -> {
            GiantOreSphereSavedData spheres = GiantOreSphereSavedData.get(TestGame.level());
            spheres.addSphere(Level.OVERWORLD, "iron", new BlockPos(101300, 20, 101000));
            spheres.addSphere(Level.OVERWORLD, "iron", new BlockPos(101030, 20, 101040));
            spheres.addSphere(Level.OVERWORLD, "gold", new BlockPos(101001, 64, 101000));
            // Nearest iron from (101000, 64, 101000) is (101030, 20, 101040): offsets 30, 44, 40
            // give sqrt(4436) ≈ 66.6, reported as 67. The iron at 300 blocks loses, and the gold
            // one block away is ignored because only the requested id counts.
            assertEquals(List.of(text("commands.sydaza.sphere_found", "iron", 101030, 20, 101040, 67)),
                    TestGame.command("sydaza giant-ore-sphere:iron"));
        });
    }

    @Test
    @DisplayName("K2 /sydaza trigger-meteorite drops a meteorite on open ground near the player")
    void triggerMeteorite() {
        ServerLevel level = TestGame.level();
        at(104000, 104000, () -> {
            // Lays a clay floor at y 63 over a 163 by 163 square under the player, so open ground
            // lies within reach for the landing spot.
            for (int x = -81; x <= 81; x++) {
                for (int z = -81; z <= 81; z++) level.setBlock(new BlockPos(104000 + x, 63, 104000 + z), Blocks.CLAY.defaultBlockState(), 3);
            }
            // The box reaches 90 blocks out and up to y 200, wide enough to hold the floor and the
            // falling block spawned high above it.
            AABB around = new AABB(104000 - 90, 0, 104000 - 90, 104000 + 90, 200, 104000 + 90);
            assertEquals(List.of(text("commands.sydaza.meteorite_triggered")), TestGame.command("sydaza trigger-meteorite"));
            List<FallingBlockEntity> falling = level.getEntitiesOfClass(FallingBlockEntity.class, around);
            assertEquals(1, falling.size());
            assertTrue(falling.get(0).getBlockState().is(Blocks.BLACKSTONE));
            // Spawned at y 124, which is 60 blocks above the player's y of 64.
            assertEquals(124, falling.get(0).getBlockY());

            // After 71 ticks the block has landed, and the impact should have recorded a
            // "meteorite" site within 90 blocks.
            TestGame.tick(71);
            BlockPos here = new BlockPos(104000, 64, 104000);
            assertTrue(GiantOreSphereSavedData.get(level).findNearestWithin(Level.OVERWORLD, "meteorite", here, 90).isPresent(),
                    "the impact records its crater");
            // Discards the meteorite and anything it spawned, but keeps the player.
            level.getEntitiesOfClass(Entity.class, around, e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
        });
    }

    @Test
    @DisplayName("K3 /sydaza colony locate|info|prosper|repair|attack act on the nearest colony")
    void colony() {
        ServerLevel level = TestGame.level();
        Component mycilian = Component.translatable(Faction.MYCILIAN.translationKey());
        Component igneen = Component.translatable(Faction.IGNEEN.translationKey());
        at(119000, 119000, () -> {
            ColonySavedData data = ColonySavedData.get(level);
            // Centre lies 20 blocks east of the player at the same height.
            ColonySavedData.Colony colony = new ColonySavedData.Colony(new BlockPos(119020, 64, 119000), "village",
                    level.getGameTime() + 10_000_000L);
            data.add(colony);
            try {
                // Expected reply: Mycilian faction, type "village", stage 1, its position and
                // distance 20.
                assertEquals(List.of(text("commands.sydaza.colony_found", mycilian, "village", 1, 119020, 64, 119000, 20)),
                        TestGame.command("sydaza colony locate"));
                // The only colony here is reported as Mycilian, so filtering by igneen finds none.
                assertEquals(List.of(text("commands.sydaza.no_colony_of", igneen)), TestGame.command("sydaza colony locate igneen"));
                // Only the prefix is compared, because the rest of the info line varies; "garde=0
                // " shows no guards at stage 1.
                assertTrue(TestGame.command("sydaza colony info").get(0)
                        .startsWith(text("commands.sydaza.colony_info", mycilian, "village", 1, 1, 0, "garde=0 ")));

                // Adding 30 prosperity is expected to report the colony at stage 2.
                assertTrue(TestGame.command("sydaza colony prosper 30").contains(text("commands.sydaza.prosperity", 30, 2, 2)));
                String info = TestGame.command("sydaza colony info").get(0);
                // Stage 2 must bring guards, so the info line still has "garde=" but no longer
                // "garde=0".
                assertTrue(info.startsWith(text("commands.sydaza.colony_info", mycilian, "village", 2, 2, 30, "garde=")) && !info.contains("garde=0"),
                        "stage 2 brings residents: " + info);

                // A floor block 18 blocks east of the centre, one below it, that stage 2 builds.
                BlockPos floor = colony.center.offset(18, -1, 0);
                assertFalse(level.getBlockState(floor).isAir(), "stage 2 laid the outer floor");
                level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
                // Removing that block and running repair must put it back without breaking other
                // parts, such as the lanterns checked next.
                assertEquals(List.of(text("commands.sydaza.colony_repaired")), TestGame.command("sydaza colony repair"));
                assertFalse(level.getBlockState(floor).isAir(), "the repair lays the floor again");
                assertTrue(level.getBlockState(colony.center.offset(0, 2, 17)).is(Blocks.LANTERN), "the market's lanterns still hang");

                List<String> attack = TestGame.command("sydaza colony attack");
                // Either the singular message for one attacker, or the plural one whose count
                // placeholder is filled with a regex for any positive whole number.
                assertTrue(attack.contains(text("commands.sydaza.attack_started_one", 1))
                        || attack.stream().anyMatch(l -> l.matches(text("commands.sydaza.attack_started", "[1-9]\\d*"))), attack.toString());
                assertTrue(colony.raid != null, "a raid is running");
            } finally {
                // Clears the raid and removes the colony, so no later test finds it. Discards
                // entities within 100 blocks and ticks 10 so the removals go through.
                colony.raid = null;
                data.remove(colony);
                level.getEntitiesOfClass(Entity.class, new AABB(colony.center).inflate(100), e -> !(e instanceof ServerPlayer))
                        .forEach(Entity::discard);
                TestGame.tick(10);
            }
        });
    }

    @Test
    @DisplayName("K4 /sydaza queen|camp|igneen locate report the nearest lair, camp and base")
    void locateLairCampBase() {
        at(107000, 107000, () -> {
            ColonySavedData data = ColonySavedData.get(TestGame.level());
            data.addLair(new BlockPos(107100, 64, 107000));
            data.addBase(new BlockPos(107000, 64, 107200), "camp");
            data.addBase(new BlockPos(106700, 64, 107000), "fortress");
            data.addBase(new BlockPos(107000, 64, 107050), "camp");
            // Lair 100 blocks east, so distance 100.
            assertEquals(List.of(text("commands.sydaza.lair_found", 107100, 64, 107000, 100)), TestGame.command("sydaza queen locate"));
            // Of the two camps, the one 50 blocks south beats the one at 200.
            assertEquals(List.of(text("commands.sydaza.camp_found", 107000, 64, 107050, 50)), TestGame.command("sydaza camp locate"));
            // The igneen search reports the fortress at 300 even though a camp lies 50 away, so
            // camps are left out of it.
            assertEquals(List.of(text("commands.sydaza.igneen_base_found", "fortress", 106700, 64, 107000, 300)),
                    TestGame.command("sydaza igneen locate"));
        });
    }

    @Test
    @DisplayName("K5 /sydaza structures <radius> counts the recorded sites by type within the radius")
    void structures() {
        at(110000, 110000, () -> {
            ColonySavedData data = ColonySavedData.get(TestGame.level());
            // claimSite returns true for each new site recorded here.
            assertTrue(data.claimSite(new BlockPos(110050, 30, 110000), "cavern"));
            assertTrue(data.claimSite(new BlockPos(109900, 30, 110000), "cavern"));
            assertTrue(data.claimSite(new BlockPos(110000, 30, 110100), "ruins"));
            assertTrue(data.claimSite(new BlockPos(110000, 30, 110101 + 100), "outpost"));
            // Radius 100 is inclusive and measured flat. The west cavern is exactly 100 away, yet
            // 105.6 away in 3D because of the 34-block height gap, and it still counts. The
            // outpost at 201 falls outside.
            assertEquals(List.of(text("commands.sydaza.structures", 100, "{cavern=2, ruins=1}")), TestGame.command("sydaza structures 100"));
        });
    }

    @Test
    @DisplayName("K3 /sydaza colony info with no colony within 80 blocks answers with its none message")
    void nothingFound() {
        at(113000, 113000, () -> assertEquals(List.of(text("commands.sydaza.no_colony_near", 80)), TestGame.command("sydaza colony info")));
    }

    @Test
    @DisplayName("K9 a player below op level 2 is refused every /sydaza command")
    void belowOpLevel2() {
        ServerPlayer player = TestGame.player();
        var players = TestGame.game().server.getPlayerList();
        at(116000, 116000, () -> {
            ColonySavedData data = ColonySavedData.get(TestGame.level());
            data.addLair(new BlockPos(116010, 64, 116000));
            long truce = SocialSavedData.get(TestGame.level()).truceUntil;
            // Drops the player to op level 1. Each command must then answer "Unknown command" and
            // change nothing, as the truce check shows.
            players.op(player.getGameProfile(), 1);
            try {
                for (String line : List.of("sydaza queen locate", "sydaza skill info Dev", "sydaza social truce start",
                        "sydaza quetes rang")) {
                    assertEquals("Unknown command", TestGame.command(line).get(0), line);
                }
                assertEquals(truce, SocialSavedData.get(TestGame.level()).truceUntil, "no truce was started");
            } finally {
                // Restores level 4 even on failure. The final locate proves the commands work
                // again at that level (lair 10 blocks away).
                players.op(player.getGameProfile(), 4);
            }
            assertEquals(List.of(text("commands.sydaza.lair_found", 116010, 64, 116000, 10)), TestGame.command("sydaza queen locate"));
        });
    }
}
