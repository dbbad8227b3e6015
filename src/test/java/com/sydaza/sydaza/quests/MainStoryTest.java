/*
 * Drives the last step of the Mycilian main chain. After swearing, the quest index is set to the
 * chain's final entry, and the elder's main-quest answer must be the final intro. Sending the
 * peace pick must show the peace line. It must also hand out both peoples' coins, Igneen
 * reputation, the elder's statue, the peacemaker advancement, a calendar toast and a title prefix.
 * A second, different pick must change neither the coins nor the stored choice.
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
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ElderActionPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class MainStoryTest {

    @Test
    @DisplayName("Q4 Main story's end: the elder offers the final choice, and peace pays both peoples' coins, the statue, the title and a calendar entry")
    void finalPeace() {
        try (Scene scene = new Scene()) {
            ColonySavedData.Colony colony = scene.village(Faction.MYCILIAN, Villages.site(3));
            MycilianEntity elder = scene.resident(colony, ColonistRole.ELDER);
            scene.stand(elder.blockPosition().north());
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.SWEAR, 0));
            // Chain size minus one is the index of its last quest, so the elder goes straight to
            // the ending.
            FactionData.setQuestIndex(scene.player, Faction.MYCILIAN, Quests.chain(Faction.MYCILIAN).size() - 1);
            FactionData.setNextQuestDay(scene.player, Faction.MYCILIAN, Quests.today(scene.level));

            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.MAIN, 0));
            List<String> drawn = Scene.screenText();
            assertTrue(Scene.shows(drawn, Scene.text("elder.sydaza.final_intro.mycilien")), drawn.toString());

            // The choice screen sends the player's pick: peace.
            TestGame.output();
            // Argument 1 of FINAL_CHOICE is the peace pick; the stored choice is later read back
            // as 1.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.FINAL_CHOICE, 1));
            drawn = Scene.screenText();
            assertTrue(Scene.shows(drawn, Scene.text("elder.sydaza.final_peace.mycilien")), drawn.toString());
            assertEquals(16, Currency.count(scene.player, Faction.MYCILIAN));
            assertEquals(16, Currency.count(scene.player, Faction.IGNEEN));
            // Peace must also leave the player at 75 reputation with the Igneen people.
            assertEquals(75, MycilianReputation.get(scene.player, Faction.IGNEEN));
            // The statue is looked up by its registry id in the sydaza namespace.
            assertTrue(scene.player.getInventory().contains(new ItemStack(
                    BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("sydaza", "statue_de_l_ancien")))));
            assertTrue(Scene.done("quetes/pacificateur"));
            assertTrue(Scene.toasted(TestGame.output(), Scene.text("calendar.sydaza.story.peace_title")));
            // The title is worn as a bracketed prefix before the player's name.
            assertTrue(scene.player.getDisplayName().getString().startsWith("[" + Scene.text("title.sydaza.end.pacificateur") + "] "));

            // The chain is closed: the choice cannot be made twice.
            PacketDistributor.sendToServer(new ElderActionPayload(elder.getId(), ElderMenu.FINAL_CHOICE, 2));
            // Coins still at 16 and the stored choice still 1 show that the second pick, argument
            // 2, changed nothing.
            assertEquals(16, Currency.count(scene.player, Faction.MYCILIAN));
            assertEquals(1, QuestProfile.finalChoice(scene.player));
        }
    }
}
