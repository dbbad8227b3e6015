/*
 * Lists every lore fragment, naming only the ones the player has discovered, and shows the
 * selected fragment's text in a scrollable pane. The full fragment order comes from LoreJournal
 * and the discovered ids from the constructor; selected and scroll are the only state changed
 * afterward, by clicks in the index and by the mouse wheel. render draws the index with the same
 * row bands mouseClicked hit-tests, and clamps scroll to the current text's length on every frame.
 */
package com.sydaza.sydaza.quests.client;

import com.sydaza.sydaza.quests.LoreJournal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

// The lore journal: a two-pane book with the fragment list on the left and
// the reading pane on the right.
public class LoreJournalScreen extends Screen {

    private static final int W = 340;
    private static final int H = 240;
    private static final int LIST_W = 110;
    /**
     * Height of one index row; row i sits at top + 26 + 13 * i, and both render and mouseClicked
     * step by it.
     */
    private static final int ROW = 13;

    private final List<String> fragments;
    /**
     * Copied into a set so each row's lookup is quick and later changes to the caller's list do
     * not reach the screen.
     */
    private final Set<String> found;
    private int selected;
    private int scroll;
    private int left;
    private int top;

    public LoreJournalScreen(List<String> found, String openTo) {
        super(Component.translatable("loreui.sydaza.title"));
        this.fragments = LoreJournal.fragments();
        this.found = new HashSet<>(found);
        // The screen opens on openTo when it is one of the fragments.
        int index = fragments.indexOf(openTo);
        if (index < 0) {
            // Otherwise open on the first discovered fragment.
            index = 0;
            // If nothing is discovered either, index stays 0 and the first fragment is shown as
            // unknown.
            for (int i = 0; i < fragments.size(); i++) {
                if (this.found.contains(fragments.get(i))) {
                    index = i;
                    break;
                }
            }
        }
        this.selected = index;
    }

    @Override
    protected void init() {
        this.left = (this.width - W) / 2;
        this.top = Math.max(4, (this.height - H) / 2);
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,
                b -> this.onClose()).bounds(left + W - 70, top + H - 26, 60, 18).build());
        // The guide button is added only when QuestClient.patchouliLoaded reports true.
        if (QuestClient.patchouliLoaded()) {
            addRenderableWidget(Button.builder(Component.translatable("loreui.sydaza.guide"),
                    b -> QuestClient.openGuide()).bounds(left + W - 156, top + H - 26, 80, 18).build());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Fragment ids map to translation keys of the form lore.sydaza.<id>.title and
     * lore.sydaza.<id>.text.
     */
    private static String titleKey(String id) {
        return "lore.sydaza." + id + ".title";
    }

    private static String textKey(String id) {
        return "lore.sydaza." + id + ".text";
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int right = left + W;
        int bottom = top + H;
        // The covers and pages of the book.
        g.fill(left - 2, top - 2, right + 2, bottom + 2, 0xFF2A1A10);
        g.fill(left, top, right, bottom, 0xFF6B4A2E);
        g.fill(left + 3, top + 3, right - 3, bottom - 3, 0xFFEBDDB8);
        // Faint ruled lines down the page.
        for (int y = top + 5; y < bottom - 5; y += 4) {
            g.fill(left + 4, y, right - 4, y + 1, 0x14A07850);
        }
        // The gutter between the index and the text.
        int gutter = left + 8 + LIST_W;
        g.fill(gutter + 3, top + 24, gutter + 4, bottom - 32, 0x66704C2A);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        g.drawString(this.font, this.title.copy().withStyle(ChatFormatting.BOLD),
                left + 10, top + 9, 0xFF6A2A0C, false);
        Component tally = Component.translatable("loreui.sydaza.count",
                found.size(), fragments.size());
        g.drawString(this.font, tally, left + W - 10 - this.font.width(tally),
                top + 9, 0xFF5A4630, false);

        // --- The index ----------------------------------------------------
        int y = top + 26;
        for (int i = 0; i < fragments.size(); i++) {
            String id = fragments.get(i);
            boolean known = found.contains(id);
            // The hover band runs from one pixel above the row's text to one pixel above the next
            // row's text, the same band mouseClicked tests.
            boolean hovered = mouseX >= left + 8 && mouseX < left + 8 + LIST_W
                    && mouseY >= y - 1 && mouseY < y + ROW - 1;
            if (i == selected) {
                g.fill(left + 7, y - 2, left + 9 + LIST_W, y + ROW - 2, 0x40805A30);
            } else if (hovered) {
                g.fill(left + 7, y - 2, left + 9 + LIST_W, y + ROW - 2, 0x20805A30);
            }
            Component name = known
                    ? Component.translatable(titleKey(id))
                    : Component.literal("? ? ?");
            // Titles are cut to the index width minus 6 pixels, so long names are clipped rather
            // than wrapped.
            String trimmed = font.plainSubstrByWidth(name.getString(), LIST_W - 6);
            // Fragments whose id starts with "page_" are blue and italic through the § formatting
            // code; unknown ones are grey and named "? ? ?".
            int color = known ? (id.startsWith("page_") ? 0xFF2E4A6A : 0xFF3A2414) : 0xFF9A8A70;
            g.drawString(this.font, (id.startsWith("page_") ? "§o" : "") + trimmed,
                    left + 10, y, color, false);
            y += ROW;
        }

        // --- The reading pane --------------------------------------------
        int tx = left + 20 + LIST_W;
        // With W = 340 and LIST_W = 110 the pane is 340 - 12 - 130 = 198 pixels wide.
        int textWidth = (left + W - 12) - tx;
        String id = fragments.get(selected);
        boolean known = found.contains(id);

        Component heading = known
                ? Component.translatable(titleKey(id))
                : Component.translatable("loreui.sydaza.unknown");
        g.drawString(this.font, heading.copy().withStyle(ChatFormatting.BOLD),
                tx, top + 26, 0xFF7A2E0E, false);

        // Unknown fragments show a placeholder that differs between page ids and all others.
        List<FormattedCharSequence> lines = this.font.split(known
                ? Component.translatable(textKey(id))
                : Component.translatable(id.startsWith("page_") ? "loreui.sydaza.unknown_page"
                        : "loreui.sydaza.unknown_tapestry"), textWidth);
        int visible = 16;
        // scroll is clamped here, on each frame, to the range 0 to lines - 16, since mouseScrolled
        // only guards the lower end; 20 lines allow scroll 0 through 4.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - visible)));
        int ly = top + 42;
        for (int i = scroll; i < Math.min(lines.size(), scroll + visible); i++) {
            g.drawString(this.font, lines.get(i), tx, ly, 0xFF2E2216, false);
            ly += 10;
        }
        if (lines.size() > visible) {
            // Shows the position 1-based out of the number of positions: with 20 lines, scroll 4
            // shows 5 of 5.
            g.drawString(this.font, Component.translatable("loreui.sydaza.scroll",
                    scroll + 1, lines.size() - visible + 1), tx, top + H - 22, 0xFF8A7A60, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int y = top + 26;
        for (int i = 0; i < fragments.size(); i++) {
            if (mouseX >= left + 8 && mouseX < left + 8 + LIST_W
                    && mouseY >= y - 1 && mouseY < y + ROW - 1) {
                // Picking a different fragment resets scroll to the top and plays a page turn;
                // clicking the row already selected consumes the click silently.
                if (selected != i) {
                    selected = i;
                    scroll = 0;
                    Minecraft.getInstance().getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
                }
                return true;
            }
            y += ROW;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves two lines, with upward scrolling decreasing scroll; the upper
        // bound is left to render, and the event is always consumed.
        scroll -= (int) Math.signum(scrollY) * 2;
        if (scroll < 0) scroll = 0;
        return true;
    }
}
