/*
 * Checks reading a lore page. The first use of the page item must announce the find on the action
 * bar, open the journal with the found count raised by one, and grant the lore advancements. A
 * second read must stay silent, and the journal item must then open on the page's title.
 */
package com.sydaza.sydaza.quests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class LoreJournalTest {

    @Test
    @DisplayName("Q1 A lore page read grants its fragment, says so once, and the journal opens on it")
    void pageAndJournal() {
        try (Scene scene = new Scene()) {
            // Fragments found before reading, so the shown count can be checked as found + 1 out
            // of all fragments.
            int found = LoreJournal.found(scene.player).size();
            String title = Scene.text("lore.sydaza.page_pacte_brise.title");
            TestGame.useItem(new ItemStack(QuestItems.PAGES.get("pacte_brise").get()));
            List<String> out = TestGame.output();
            assertTrue(out.contains("[action bar] " + Scene.text("message.sydaza.lore_page_found", title)), out.toString());
            assertTrue(out.contains("[screen LoreJournalScreen]"), out.toString());
            // In the output, the count line of the journal screen is indented by two spaces.
            assertTrue(out.contains("  " + Scene.text("loreui.sydaza.count", found + 1, LoreJournal.fragments().size())), out.toString());
            assertTrue(Scene.done("lore/root") && Scene.done("lore/page_pacte_brise"));

            // Read again: no second "new page" line; the journal opened from its item shows the page.
            TestGame.useItem(new ItemStack(QuestItems.PAGES.get("pacte_brise").get()));
            // output() holds only lines since its last call, so no action bar line means the page
            // was not announced twice.
            assertTrue(TestGame.output().stream().noneMatch(l -> l.startsWith("[action bar]")));
            // Closing the screen the page opened means the next screen line can only come from the
            // journal item.
            Minecraft.getInstance().setScreen(null);
            TestGame.useItem(new ItemStack(QuestItems.LORE_JOURNAL.get()));
            out = TestGame.output();
            assertTrue(out.contains("[screen LoreJournalScreen]") && out.contains("  " + title), out.toString());
        }
    }
}
