/*
 * Runs two tests on the bounty board. The first follows a full contract: a level-2 colony places
 * its board, a contract is accepted over the network, and its named elite appears at the zone.
 * After the player kills it, the reward is claimed and must equal the contract's emerald count.
 * The second places a board by hand and checks four refusals: a second contract while one is held,
 * an offer abandoned the same day, a hostile reputation, and Peaceful difficulty. The helper act
 * sends one board action and returns the output that followed.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class BountiesTest {

    @Test
    @DisplayName("Q2 Bounty board: placed by a grown colony, a contract taken, its elite spawned and slain, the bounty claimed")
    void bounty() {
        try (Scene scene = new Scene()) {
            // Normal difficulty is set because the refusals test shows Peaceful blocks contracts.
            scene.level.setDifficulty(Difficulty.NORMAL);
            ColonySavedData.Colony colony = scene.village(Faction.MYCILIAN, Villages.site(0));
            colony.level = 2;
            scene.stand(colony.center);
            // Four hundred ticks give the level-2 colony time to place its heart and the board
            // beside it.
            TestGame.tick(400);
            assertNotNull(colony.heart, "the colony's heart stands");
            BlockPos board = null;
            // The search covers a 9x9 square, at the heart's level and one below. betweenClosed
            // reuses one mutable position, so a match is copied with immutable before the loop
            // moves on.
            for (BlockPos pos : BlockPos.betweenClosed(colony.heart.offset(-4, -1, -4), colony.heart.offset(4, 0, 4))) {
                if (scene.level.getBlockState(pos).is(QuestItems.BOUNTY_BOARD.get())) board = pos.immutable();
            }
            assertNotNull(board, "a bounty board beside the heart");

            scene.stand(board.north());
            TestGame.useBlock(board);
            List<String> out = TestGame.output();
            assertTrue(out.contains("[screen BountyBoardScreen]"), out.toString());

            PacketDistributor.sendToServer(new QuestNetwork.BountyActionPayload(board, Bounties.ACCEPT, 0));
            CompoundTag contract = QuestProfile.bounty(scene.player);
            assertNotNull(contract);
            // The displayed elite name is built from the contract's stored name and epithet
            // number. The same string is then matched in the chat, on the elite and in the payment
            // message.
            String name = EliteNames.fullName(contract.getString("name"), contract.getInt("epithet")).getString();
            assertTrue(Scene.saw(TestGame.output(), name));

            // Near the zone, the named elite turns up; slain by the player, the contract is done.
            BlockPos zone = BlockPos.of(contract.getLong("zone"));
            // A floor is laid at the zone so the player and the elite have ground to stand on.
            scene.floor(zone, 8, 4);
            scene.stand(zone);
            TestGame.tick(20);
            Mob elite = scene.level.getEntitiesOfClass(Mob.class, new AABB(zone).inflate(24),
                    m -> m.getTags().contains(Bounties.BOUNTY_TAG)).getFirst();
            assertEquals(name, elite.getCustomName().getString());
            // The damage uses a player-attack source, so the kill counts as the player's.
            elite.hurt(scene.player.damageSources().playerAttack(scene.player), 1000);
            assertTrue(Scene.toasted(TestGame.output(), name));

            // Back at the board, the bounty pays.
            scene.stand(board.north());
            PacketDistributor.sendToServer(new QuestNetwork.BountyActionPayload(board, Bounties.CLAIM, 0));
            // The whole currency count must equal the reward, which assumes the player held none
            // of this faction's currency before.
            assertEquals(contract.getInt("emeralds"), Currency.count(scene.player, Faction.MYCILIAN));
            assertTrue(Scene.done("quetes/chasseur_de_primes"));
            assertTrue(Scene.saw(TestGame.output(), Scene.text("bounty.sydaza.paid", name)));
        }
    }

    @Test
    @DisplayName("Q2 A contract is refused while another is held, once abandoned the same day, to a hostile player and on Peaceful")
    void refusals() {
        try (Scene scene = new Scene()) {
            scene.level.setDifficulty(Difficulty.NORMAL);
            ColonySavedData.Colony colony = scene.village(Faction.IGNEEN, Villages.site(8));
            // The board is placed by hand 3 blocks east of the centre, instead of waiting for the
            // colony to build one.
            BlockPos board = colony.center.east(3);
            scene.level.setBlockAndUpdate(board, QuestItems.BOUNTY_BOARD.get().defaultBlockState());
            scene.stand(board.north());

            act(board, Bounties.ACCEPT, 0);
            assertNotNull(QuestProfile.bounty(scene.player));
            // Offer 1 is refused while offer 0 is still held.
            assertTrue(act(board, Bounties.ACCEPT, 1).contains("[action bar] " + Scene.text("bounty.sydaza.one_at_a_time")));
            act(board, Bounties.ABANDON, 0);
            act(board, Bounties.ACCEPT, 0);
            // After offer 0 is abandoned, taking it again the same day leaves the player with no
            // contract.
            assertNull(QuestProfile.bounty(scene.player), "an abandoned poster stays taken today");

            MycilianReputation.addExact(scene.player, Faction.IGNEEN, -100);
            assertTrue(act(board, Bounties.ACCEPT, 1).contains("[action bar] " + Scene.text("bounty.sydaza.hostile")));
            // The 100 reputation points are given back so the Peaceful refusal is not masked by
            // the hostile one.
            MycilianReputation.addExact(scene.player, Faction.IGNEEN, 100);
            scene.level.setDifficulty(Difficulty.PEACEFUL);
            assertTrue(act(board, Bounties.ACCEPT, 1).contains("[action bar] " + Scene.text("bounty.sydaza.peaceful")));
            assertNull(QuestProfile.bounty(scene.player));
        }
    }

    /**
     * Each call sends one board action as the client would. It then returns the output read right
     * after, for the refusal message checks.
     */
    private static List<String> act(BlockPos board, int action, int offer) {
        PacketDistributor.sendToServer(new QuestNetwork.BountyActionPayload(board, action, offer));
        return TestGame.output();
    }
}
