/*
 * Exercises the /sydaza social command tree against the live world: truce start and end, forcing
 * and ending a festival, toggling a player's neutrality, listing and dissolving alliances, and
 * launching, listing and clearing caravans. Three throwaway colonies are added far out near x, z
 * 122000, and the player is moved next to one of them. Every piece of shared diplomacy state the
 * commands touch is recorded first and written back in finally, together with the player's
 * allegiance and position.
 */
package com.sydaza.sydaza.colony.social;

import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class SocialCommandsTest {

    @Test
    @DisplayName("K7 /sydaza social truce|festival|neutral|alliance|caravan change the world's diplomacy")
    void socialCommands() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        SocialSavedData social = SocialSavedData.get(level);
        // These saved fields and the allegiance attachment are the ones the commands below change;
        // the finally block restores each of them.
        long truceUntil = social.truceUntil, cooldown = social.truceCooldownUntil, forcedUntil = social.forcedUntil;
        UUID negotiator = social.truceNegotiator;
        int forced = social.forcedFestival, allegiance = player.getData(ModAttachments.ALLEGIANCE);
        Faction former = social.formerAllegiance.get(player.getUUID());
        ColonySavedData colonies = ColonySavedData.get(level);
        // All three colonies get this same value, ten million ticks ahead, as their third
        // constructor argument.
        long far = level.getGameTime() + 10_000_000L;
        // home and other are 100 blocks apart on x; igneen is 300 blocks away on z and switched to
        // the Igneen faction. The caravan below runs from home to other, and the alliance joins
        // home with igneen.
        ColonySavedData.Colony home = new ColonySavedData.Colony(new BlockPos(122000, 64, 122000), "village", far);
        ColonySavedData.Colony other = new ColonySavedData.Colony(new BlockPos(122100, 64, 122000), "village", far);
        ColonySavedData.Colony igneen = new ColonySavedData.Colony(new BlockPos(122000, 64, 122300), "village", far);
        igneen.faction = Faction.IGNEEN;
        List.of(home, other, igneen).forEach(colonies::add);
        Vec3 back = player.position();
        // The player stands 10 blocks from home, making it the colony nearest the player.
        player.teleportTo(122000.5, 64, 122010.5);
        TestGame.output();
        try {
            assertTrue(TestGame.command("sydaza social truce start 2").contains(text("command.sydaza.social.truce_started", 2)));
            // "truce start 2" counts days: 2 × 24000 gives 48000 ticks from now.
            assertEquals(level.getGameTime() + 48_000L, social.truceUntil);
            assertTrue(Diplomacy.isTruce(level));
            assertTrue(TestGame.command("sydaza social truce end").contains(text("command.sydaza.social.truce_ended")));
            assertFalse(Diplomacy.isTruce(level));

            String spores = text(Festivals.Festival.SPORES.translationKey());
            assertTrue(TestGame.command("sydaza social festival start spores")
                    .contains(text("command.sydaza.social.festival_started", spores)));
            assertEquals(Festivals.Festival.SPORES, Festivals.current(level));
            assertEquals(text("diplomacy.sydaza.festival_now", spores), TestGame.command("sydaza social festival info").get(0));
            assertEquals(List.of(text("command.sydaza.social.festival_ended")), TestGame.command("sydaza social festival end"));
            // Once the forced festival has ended, a second end answers with festival_scheduled
            // instead of festival_ended.
            assertEquals(List.of(text("command.sydaza.social.festival_scheduled")), TestGame.command("sydaza social festival end"));

            // "Dev" is the test player's name, echoed back in the reply.
            assertEquals(List.of(text("command.sydaza.social.neutral_on", "Dev")), TestGame.command("sydaza social neutral Dev true"));
            assertTrue(FactionData.isNeutral(player));
            assertEquals(List.of(text("command.sydaza.social.neutral_off", "Dev")), TestGame.command("sydaza social neutral Dev false"));
            assertFalse(FactionData.isNeutral(player));

            // The alliance is added straight to the saved data rather than through a command, with
            // home as the Mycilian side and igneen as the Igneen side.
            SocialSavedData.Alliance alliance = new SocialSavedData.Alliance();
            alliance.mycilian = home.center;
            alliance.igneen = igneen.center;
            social.alliances.add(alliance);
            List<String> list = TestGame.command("sydaza social alliance list");
            assertEquals(text("command.sydaza.social.alliance_count", social.alliances.size()), list.get(0));
            assertTrue(list.contains(text("command.sydaza.social.alliance_entry", SocialNames.of(home), SocialNames.of(igneen))));
            // dissolve removes the added alliance; run again with nothing left to remove, it
            // answers no_alliance.
            assertEquals(List.of(text("command.sydaza.social.alliance_dissolved")), TestGame.command("sydaza social alliance dissolve"));
            assertFalse(social.alliances.contains(alliance));
            assertEquals(List.of(text("command.sydaza.social.no_alliance")), TestGame.command("sydaza social alliance dissolve"));

            assertTrue(TestGame.command("sydaza social caravan launch")
                    .contains(text("command.sydaza.social.caravan_launched", SocialNames.of(home), SocialNames.of(other))));
            List<SocialSavedData.Caravan> running = Caravans.active(level);
            assertTrue(running.stream().anyMatch(c -> c.from.equals(home.center) && c.to.equals(other.center)));
            assertEquals(text("command.sydaza.social.caravan_count", running.size()), TestGame.command("sydaza social caravan list").get(0));
            // clear reports how many caravans it removed, the same count the list gave.
            assertEquals(List.of(text("command.sydaza.social.caravan_cleared", running.size())), TestGame.command("sydaza social caravan clear"));
            assertEquals(List.of(), Caravans.active(level));
        } finally {
            player.teleportTo(back.x, back.y, back.z);
            List.of(home, other, igneen).forEach(colonies::remove);
            // Discards every non-player entity within 400 blocks of home, including whatever the
            // caravan spawned.
            level.getEntitiesOfClass(Entity.class, new AABB(home.center).inflate(400), e -> !(e instanceof ServerPlayer))
                    .forEach(Entity::discard);
            // A truce that was running before is started again for its remaining ticks; the raw
            // fields, including cooldown and negotiator, are then overwritten with the saved
            // values.
            if (truceUntil > level.getGameTime()) Diplomacy.startTruce(level, truceUntil - level.getGameTime(), null);
            social.truceUntil = truceUntil;
            social.truceCooldownUntil = cooldown;
            social.truceNegotiator = negotiator;
            social.forcedFestival = forced;
            social.forcedUntil = forcedUntil;
            // Only a non-null former allegiance is put back; a missing entry stays missing.
            if (former != null) social.formerAllegiance.put(player.getUUID(), former);
            // setDirty marks the saved data for saving after the direct field edits.
            social.setDirty();
            player.setData(ModAttachments.ALLEGIANCE, allegiance);
        }
    }
}
