/*
 * Starts a collapse event in a Mycilian village by command. It reads the event's spot from the
 * world quest data and expects two trapped miners there and a calendar toast. Digging out every
 * gravel block around the spot must then end the event with a win toast and pay 6 to 10 coins. It
 * must also add exactly 5 reputation, grant the rescuer advancement, and send the miners away.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class RandomEventsTest {

    @Test
    @DisplayName("Q7 Colony event: a fall of gravel traps two miners; the player digs them out and is rewarded")
    void collapse() {
        try (Scene scene = new Scene()) {
            ColonySavedData.Colony colony = scene.village(Faction.MYCILIAN, Villages.site(5));
            Villages.ground(scene, colony);
            scene.stand(colony.center);
            // Reputation before the event, so the reward can be checked as exactly 5 more.
            int reputation = MycilianReputation.get(scene.player, Faction.MYCILIAN);
            List<String> out = TestGame.command("sydaza quetes evenement collapse");
            assertTrue(out.contains(Scene.text("command.sydaza.quetes.event_started", "collapse")), out.toString());
            CompoundTag event = QuestWorldData.get(scene.level.getServer()).events.get(VillageQuests.colonyKey(colony));
            // The spot is kept as a packed long in the event tag and unpacked with BlockPos.of.
            BlockPos spot = BlockPos.of(event.getLong("spot"));
            assertEquals(2, scene.level.getEntitiesOfClass(MycilianEntity.class, new AABB(spot).inflate(2),
                    m -> m.getTags().contains("sydaza_trapped_miner")).size());
            assertTrue(Scene.toasted(out, Scene.text("calendar.sydaza.colony_event.collapse")), out.toString());

            // Standing 3 blocks east keeps the player just outside the box being dug.
            scene.stand(spot.offset(3, 0, 0));
            // The dig box spans 2 either side of the spot on x and z and 0 to 2 up on y, so 5 by 3
            // by 5 gives 75 positions.
            for (BlockPos pos : BlockPos.betweenClosed(spot.offset(-2, 0, -2), spot.offset(2, 2, 2))) {
                // betweenClosed reuses one mutable position, so each position is made immutable
                // before it is handed on.
                if (scene.level.getBlockState(pos).is(Blocks.GRAVEL)) scene.player.gameMode.destroyBlock(pos.immutable());
            }
            TestGame.tick(20);
            out = TestGame.output();
            assertTrue(Scene.toasted(out, Scene.text("event.sydaza.collapse_won")), out.toString());
            int coins = Currency.count(scene.player, Faction.MYCILIAN);
            // The pay varies, and any amount from 6 to 10 passes.
            assertTrue(coins >= 6 && coins <= 10, "paid " + coins);
            assertEquals(reputation + 5, MycilianReputation.get(scene.player, Faction.MYCILIAN));
            assertTrue(Scene.done("quetes/sauveteur"));
            assertTrue(scene.level.getEntitiesOfClass(MycilianEntity.class, new AABB(spot).inflate(2),
                    m -> m.getTags().contains("sydaza_trapped_miner")).isEmpty(), "the miners go home");
        }
    }
}
