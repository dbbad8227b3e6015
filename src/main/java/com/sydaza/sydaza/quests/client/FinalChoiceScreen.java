/*
 * Runs a two-step choice between peace and conquest for the entity given by entityId: the first
 * step shows both options side by side, the second asks to confirm the picked one. The chosen
 * field drives everything; pick sets it and rebuilds the buttons through init, while
 * renderBackground and render branch on it to draw panels or the confirm prompt. Only confirm
 * sends anything to the server, after which it returns to the parent screen, as the later button
 * and closing also do.
 */
package com.sydaza.sydaza.quests.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.network.ElderActionPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

// The two-step final choice screen. Peace and conquest are described side by
// side first; the chosen option is only sent after a separate confirm.
public class FinalChoiceScreen extends Screen {

    /**
     * With H = 210 the option buttons sit at top + 160, the panel frames end at top + 154 and
     * panel text stops past top + 142, keeping text, frames and buttons apart.
     */
    private static final int W = 360;
    private static final int H = 210;
    /**
     * Width of each option panel and its button; the left panel ends at 176 and the right starts
     * at 184, leaving an 8-pixel gap in the 360-pixel box.
     */
    private static final int PANEL_W = 166;

    /**
     * Screen restored on confirm, on the later button and on close.
     */
    private final Screen parent;
    private final int entityId;
    private final Faction faction;

    private int chosen = 0; // 0 choosing, 1 peace, 2 conquest
    private int left = 0;
    private int top = 0;

    public FinalChoiceScreen(Screen parent, int entityId, int factionOrdinal) {
        super(Component.translatable("finalui.sydaza.title"));
        this.parent = parent;
        this.entityId = entityId;
        Faction f = Faction.byOrdinal(factionOrdinal);
        // An unknown faction ordinal falls back to Mycilian, which then sets the accent color and
        // the conquest text key.
        this.faction = f == null ? Faction.MYCILIAN : f;
    }

    @Override
    protected void init() {
        // init runs again on every pick, so the old buttons are removed first; without this both
        // button sets would stack.
        this.clearWidgets();
        this.left = (this.width - W) / 2;
        this.top = Math.max(4, (this.height - H) / 2);
        int bottom = top + H;
        if (chosen == 0) {
            addRenderableWidget(Button.builder(Component.translatable("finalui.sydaza.peace"),
                    b -> pick(1)).bounds(left + 10, bottom - 50, PANEL_W, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("finalui.sydaza.conquest"),
                    b -> pick(2)).bounds(left + W - 10 - PANEL_W, bottom - 50, PANEL_W, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("finalui.sydaza.later"),
                    b -> back()).bounds(left + W / 2 - 50, bottom - 26, 100, 18).build());
        } else {
            // In the confirm step the confirm button sends the current choice and the back button
            // returns to choosing by picking 0.
            addRenderableWidget(Button.builder(Component.translatable("finalui.sydaza.confirm")
                            .withStyle(ChatFormatting.GOLD), b -> confirm())
                    .bounds(left + W / 2 - 110, bottom - 40, 105, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("finalui.sydaza.back"),
                    b -> pick(0)).bounds(left + W / 2 + 5, bottom - 40, 105, 20).build());
        }
    }

    /**
     * Changes the step and rebuilds the widgets at once by calling init; background and text
     * follow on the next frame since they read chosen directly.
     */
    private void pick(int choice) {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        this.chosen = choice;
        this.init();
    }

    /**
     * chosen is 1 or 2 here, since the confirm button only exists in the confirm step, and it is
     * sent as the payload's value under action 8.
     */
    private void confirm() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F));
        // Action 8: final choice.
        PacketDistributor.sendToServer(
                new ElderActionPayload(entityId, 8, chosen));
        Minecraft.getInstance().setScreen(parent);
    }

    private void back() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Escape returns to the parent screen rather than closing to the game.
     */
    @Override
    public void onClose() {
        back();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int right = left + W;
        int bottom = top + H;
        int accent = accent();
        g.fill(left - 2, top - 2, right + 2, bottom + 2, 0xFF120E16);
        // A one-pixel line in the faction's accent color, inside a dark outer border.
        g.fill(left - 1, top - 1, right + 1, bottom + 1, accent);
        g.fillGradient(left, top, right, bottom, 0xFF1E1826, 0xFF0C090F);
        // The empty panel frames belong only to the choosing step; the confirm step draws on the
        // bare background.
        if (chosen == 0) {
            panelFrame(g, left + 10);
            panelFrame(g, right - 10 - PANEL_W);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int right = left + W;
        int accent = accent();

        g.drawCenteredString(this.font, this.title.copy().withStyle(ChatFormatting.BOLD),
                left + W / 2, top + 8, 0xFFE9C46A);

        if (chosen == 0) {
            panelText(g, left + 10, Component.translatable("finalui.sydaza.peace"),
                    Component.translatable("finalui.sydaza.peace_desc"), 0xFFE9D8FF);
            panelText(g, right - 10 - PANEL_W, Component.translatable("finalui.sydaza.conquest"),
                    Component.translatable("finalui.sydaza.conquest_desc." + faction.id), accent);
        } else {
            Component which = Component.translatable(
                    chosen == 1 ? "finalui.sydaza.peace" : "finalui.sydaza.conquest");
            // The prompt wraps at 320 pixels and each line is drawn 11 pixels below the last, with
            // the red warning 10 pixels further down.
            List<FormattedCharSequence> lines = this.font.split(
                    Component.translatable("finalui.sydaza.sure", which), 320);
            int y = top + 50;
            for (FormattedCharSequence line : lines) {
                g.drawCenteredString(this.font, line, left + W / 2, y, 0xFFFFFFFF);
                y += 11;
            }
            g.drawCenteredString(this.font,
                    Component.translatable("finalui.sydaza.final_warning").withStyle(ChatFormatting.RED),
                    left + W / 2, y + 10, 0xFFFF6060);
        }
    }

    private int accent() {
        // Mycilian gets a cyan accent, every other faction orange.
        return faction == Faction.MYCILIAN ? 0xFF4FE6E0 : 0xFFFF8A2A;
    }

    private void panelFrame(GuiGraphics g, int px) {
        int py = top + 26;
        // The outer fill is one pixel larger on each side than the inner one, giving a one-pixel
        // border.
        g.fill(px - 1, py - 1, px + PANEL_W + 1, top + H - 56, 0xFF3A3040);
        g.fill(px, py, px + PANEL_W, top + H - 57, 0xFF17121C);
    }

    private void panelText(GuiGraphics g, int px, Component title, Component body, int color) {
        g.drawCenteredString(this.font, title.copy().withStyle(ChatFormatting.BOLD), px + PANEL_W / 2, top + 31, color);
        // Body text wraps 5 pixels inside each panel edge with 10-pixel line spacing; lines that
        // do not fit are dropped, not scrolled.
        int y = top + 45;
        for (FormattedCharSequence line : this.font.split(body, PANEL_W - 10)) {
            if (y > top + H - 68) break; // never run under the buttons
            g.drawString(this.font, line, px + 5, y, 0xFFD8D2E0);
            y += 10;
        }
    }
}
