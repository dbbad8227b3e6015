/*
 * Shows three buttons. Each one sends a RaidChoiceActionPayload carrying its number (1 to 3) to
 * the server, then closes the screen. tick counts age up and closes the screen once the window
 * passes, while render shows the seconds left; the game keeps running underneath.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.RaidChoiceActionPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lets the player pick one of three raid options; the choice is sent to the server. The screen
 * closes itself after 20 seconds.
 */
public class RaidChoiceScreen extends Screen {

    /**
     * 400 ticks, which is 20 seconds at 20 ticks per second.
     */
    private static final int PAUSE_TICKS = 20 * 20;

    /**
     * Advanced only in tick. init runs again on resize but leaves this field alone, so resizing
     * doesn't restart the countdown.
     */
    private int age;

    public RaidChoiceScreen() {
        super(Component.translatable("raid.sydaza.choice_window"));
    }

    @Override
    protected void init() {
        int w = 220;
        int x = (this.width - w) / 2;
        int y = this.height / 2 - 30;
        for (int i = 1; i <= 3; i++) {
            // A per-iteration final copy, so each button's lambda sends its own number rather than
            // the loop variable.
            final int choice = i;
            Button b = Button.builder(Component.translatable("raid.sydaza.choice_" + i), btn -> {
                PacketDistributor.sendToServer(new RaidChoiceActionPayload(choice));
                onClose();
            }).bounds(x, y + (i - 1) * 26, w, 20)
              .tooltip(Tooltip.create(Component.translatable("raid.sydaza.choice_" + i + "_hint")))
              .build();
            addRenderableWidget(b);
        }
    }

    @Override
    public void tick() {
        // The screen is one-shot: past the window it closes itself.
        if (++age > PAUSE_TICKS) onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title.copy().withStyle(ChatFormatting.GOLD),
                this.width / 2, this.height / 2 - 52, 0xFFFFFFFF);
        // Example: at age 390, (400 - 390) / 20 is 0 by integer division, so the last second reads
        // 0. Math.max keeps the number from going negative.
        int secs = Math.max(0, (PAUSE_TICKS - age) / 20);
        graphics.drawCenteredString(this.font, Component.translatable("raid.sydaza.choice_time", secs),
                this.width / 2, this.height / 2 + 52, 0xFFB9B2C4);
    }
}
