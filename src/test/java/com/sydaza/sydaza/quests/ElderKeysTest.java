/*
 * Plays the Mycilian elder's relic step from start to finish. The player swears to a colony and is
 * set at quest index 5. They take the queen's key from the elder twice, then try each key on a
 * spore altar placed east of the village. The first key must give the cold message and vanish
 * without waking a queen, and the second must raise exactly one. The elder's next main-quest line
 * must then name the risen queen. The helpers find the key stack, count queens near the altar, and
 * check the elder's on-screen answer.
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
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;
import com.sydaza.sydaza.network.ElderActionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ElderKeysTest {

    @Test
    @DisplayName("Q5 Elder keys: a second key turns the first cold, the cold key crumbles on the altar, the queen woken by the new one is credited")
    void keysAndAltar() {
        try (Scene scene = new Scene()) {
            scene.level.setDifficulty(Difficulty.NORMAL);
            ColonySavedData.Colony colony = scene.village(Faction.MYCILIAN, Villages.site(2));
            MycilianEntity elder = scene.resident(colony, ColonistRole.ELDER);
            scene.stand(elder.blockPosition().north());
            // The elder's SWEAR action binds the player to the Mycilian people before their quest
            // index and day are written.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            FactionData.setQuestIndex(scene.player, Faction.MYCILIAN, 5);
            // Setting the next quest day to today makes the main quest due at once rather than on
            // a later day.
            FactionData.setNextQuestDay(scene.player, Faction.MYCILIAN, Quests.today(scene.level));

            // The relic step: the elder hands over the queen's key; lost, it is handed over again.
            talk(elder, "elder.sydaza.own_key.reveal.mycilien");
            // copyAndClear empties the live slot that key() returned, so the player holds no key
            // and the elder hands it over again on the next talk.
            ItemStack first = key(scene).copyAndClear();
            talk(elder, "elder.sydaza.own_key.again.mycilien");
            ItemStack second = key(scene).copyAndClear();

            BlockPos altar = colony.center.offset(60, 0, 0);
            scene.floor(altar, 6, 6);
            scene.level.setBlockAndUpdate(altar, ModBlocks.SPORE_ALTAR.get().defaultBlockState());
            scene.stand(altar.south(2));
            // The first key goes back in hand; a second key has been issued since, so this one is
            // the cold one.
            scene.player.setItemInHand(InteractionHand.MAIN_HAND, first);
            // The result is discarded, so this call only drains earlier lines and the next
            // output() holds just what the altar use prints.
            TestGame.output();
            TestGame.useBlock(altar);
            assertTrue(TestGame.output().contains("[action bar] " + Scene.text("message.sydaza.elder_key_cold")));
            assertTrue(scene.player.getMainHandItem().isEmpty(), "the cold key crumbles");
            // No queen may be found in the box around the altar after the cold key.
            assertTrue(queens(scene, altar).isEmpty());

            scene.player.setItemInHand(InteractionHand.MAIN_HAND, second);
            TestGame.useBlock(altar);
            assertEquals(1, queens(scene, altar).size(), "the queen rises");

            // Back beside the elder, the main quest is asked again; the risen line shows the queen
            // woken by the second key was credited.
            scene.stand(elder.blockPosition().north());
            talk(elder, "elder.sydaza.own_key.risen.mycilien");
        }
    }

    /**
     * Scans slots from 0 up to the container size and returns the inventory's own stack for the
     * first spore heart, which callers clear with copyAndClear. No match fails the test with an
     * AssertionError.
     */
    private static ItemStack key(Scene scene) {
        for (int i = 0; i < scene.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = scene.player.getInventory().getItem(i);
            if (stack.is(ModItems.SPORE_HEART.get())) return stack;
        }
        throw new AssertionError("no key");
    }

    /**
     * new AABB(altar) covers the altar's single block; inflate(8) widens it by 8 on each side, so
     * queens are counted in a 17 by 17 by 17 box centred on it.
     */
    private static List<SporeQueenEntity> queens(Scene scene, BlockPos altar) {
        return scene.level.getEntitiesOfClass(SporeQueenEntity.class, new AABB(altar).inflate(8));
    }

    /** The main quest asked of the elder; the screen shows his answer. */
    private static void talk(MycilianEntity elder, String line) {
        // Action MAIN with argument 0 asks for the main quest; the drawn screen text is then
        // searched for the translated line, and the whole list becomes the failure message.
        PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.MAIN, 0));
        List<String> drawn = Scene.screenText();
        assertTrue(Scene.shows(drawn, Scene.text(line)), drawn.toString());
    }
}
