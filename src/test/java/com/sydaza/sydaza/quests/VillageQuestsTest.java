/*
 * Walks the find-the-lost errand. The player is set on the colony's FIND_LOST side quest and asks
 * the elder. They find the lost colonist at the errand's target, lead him back to the elder, and
 * ask again to be paid. Each stage is checked through the screen or output line it produces. The
 * end checks the colonist's removal, 12 coins, and the side state moving past the errand.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ElderMenu;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ElderActionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class VillageQuestsTest {

    @Test
    @DisplayName("Q3 Village errand: the elder sends the player after a lost colonist, who follows him home, and the elder pays")
    void findTheLost() {
        try (Scene scene = new Scene()) {
            ColonySavedData.Colony colony = scene.village(Faction.MYCILIAN, Villages.site(4));
            MycilianEntity elder = scene.resident(colony, ColonistRole.ELDER);
            List<Quests.SideQuest> errands = Quests.sideQuests(colony.faction, colony);
            // indexOf of the first FIND_LOST entry gives its place in the colony's side-quest
            // list, which is the number the side state stores.
            int lost = errands.indexOf(errands.stream().filter(q -> q.type() == Quests.SideType.FIND_LOST).findFirst().orElseThrow());
            // Side state {index, 0} makes the lost errand the current one, at progress 0.
            colony.setSideState(scene.player.getUUID(), new int[]{lost, 0});
            scene.stand(elder.blockPosition().north());

            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SIDE, 0));
            // The SIDE action records the errand in the quest profile under the colony key, and
            // its target is stored as a packed position.
            BlockPos target = BlockPos.of(QuestProfile.errand(scene.player, VillageQuests.colonyKey(colony)).getLong("target"));
            List<String> drawn = Scene.screenText();
            // The quest line shows progress 0 of 1 for one lost colonist.
            assertTrue(Scene.shows(drawn, Scene.text("elder.sydaza.side_quest",
                    Scene.text("side.sydaza.lost", 1), 0, 1)), drawn.toString());

            // Out there, the lost colonist waits; he follows the player who reaches him.
            scene.floor(target, 10, 4);
            // The player stands on the errand's target, where ground has just been laid.
            scene.stand(target);
            // Ten ticks for the lost colonist to appear; he is sought within 16 blocks of the
            // target, and getFirst fails if none is found.
            TestGame.tick(10);
            MycilianEntity colonist = scene.level.getEntitiesOfClass(MycilianEntity.class, new AABB(target).inflate(16),
                    m -> m.getTags().contains("sydaza_lost_colonist")).getFirst();
            // Standing on his block must bring the found line within the next 10 ticks.
            scene.stand(colonist.blockPosition());
            TestGame.output();
            TestGame.tick(10);
            assertTrue(TestGame.output().contains(Scene.text("errand.sydaza.lost_found")));

            scene.stand(elder.blockPosition().north());
            // Back by the elder, 20 ticks must bring the colonist home and remove him.
            TestGame.tick(20);
            assertTrue(TestGame.output().contains(Scene.text("errand.sydaza.lost_home")));
            assertTrue(colonist.isRemoved(), "home, he joins the village");

            // Asking the elder again with the errand done pays out.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SIDE, 0));
            assertEquals(12, Currency.count(scene.player, Faction.MYCILIAN));
            // The first entry of the side state moves on to lost + 1, the next errand.
            assertEquals(lost + 1, colony.sideState(scene.player.getUUID())[0]);
        }
    }
}
