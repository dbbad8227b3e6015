/*
 * Draws the fermenting barrel's container screen from menu state. renderBg blits the background, a
 * progress arrow while stage is 1, and a level gauge sized by servings. render adds hover tooltips
 * for the gauge and the arrow. Stage 0 reads as empty, stage 1 as fermenting, and any other stage
 * as ready.
 */
package com.sydaza.sydaza.food.client;

import com.sydaza.sydaza.food.FermentingBarrelMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class FermentingBarrelScreen extends AbstractContainerScreen<FermentingBarrelMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("sydaza", "textures/gui/tonneau_de_fermentation.png");

    // Level gauge region on the background texture.
    private static final int GAUGE_X = 104, GAUGE_Y = 17, GAUGE_W = 10, GAUGE_H = 52;
    /**
     * This is the serving count that fills the 52-pixel gauge; 3 servings draw 26 pixels.
     */
    private static final int GAUGE_SERVINGS = 6;

    public FermentingBarrelScreen(FermentingBarrelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // The inventory label sits at y 72.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        int ox = mouseX - leftPos;
        int oy = mouseY - topPos;
        // Hover information, not numbers in the art: fermentation time lives on the arrow.
        if (ox >= GAUGE_X && ox < GAUGE_X + GAUGE_W && oy >= GAUGE_Y && oy < GAUGE_Y + GAUGE_H) {
            graphics.renderComponentTooltip(this.font, gaugeTooltip(), mouseX, mouseY);
        } else if (ox >= 68 && ox < 92 && oy >= 34 && oy < 51 && this.menu.stage() == 1) {
            graphics.renderComponentTooltip(this.font, java.util.List.of(fermentingLine()), mouseX, mouseY);
        }
    }

    private Component fermentingLine() {
        // Duration is floored at 1 to avoid dividing by zero. Example: progress 600 of 2400 gives
        // 25%, and (2400-600)/20 = 90 seconds, which shows as 1 and "30". Percent is capped at
        // 100, and seconds never go negative.
        int duration = Math.max(1, this.menu.duration());
        int percent = Math.min(100, this.menu.progress() * 100 / duration);
        int secs = Math.max(0, (duration - this.menu.progress()) / 20);
        return Component.translatable("gui.sydaza.barrel.fermenting", percent, secs / 60,
                String.format("%02d", secs % 60)).withStyle(ChatFormatting.GOLD);
    }

    private java.util.List<Component> gaugeTooltip() {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        Item drink = this.menu.drink();
        // An empty stage or a missing drink shows the empty message and hint instead of drink
        // details.
        if (this.menu.stage() == 0 || drink == Items.AIR) {
            lines.add(Component.translatable("gui.sydaza.barrel.empty"));
            lines.add(Component.translatable("gui.sydaza.barrel.hint").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        lines.add(drink.getDescription().copy().withStyle(ChatFormatting.YELLOW));
        lines.add(Component.translatable("gui.sydaza.barrel.servings", this.menu.servings())
                .withStyle(ChatFormatting.GRAY));
        lines.add(this.menu.stage() == 1 ? fermentingLine()
                : Component.translatable("gui.sydaza.barrel.ready").withStyle(ChatFormatting.GREEN));
        return lines;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // Fermentation arrow: grows from the left, in proportion to the elapsed time.
        int stage = this.menu.stage();
        if (stage == 1 && this.menu.duration() > 0) {
            // The +1 makes the arrow at least 1 pixel wide from the start, capped at 24. For
            // example, 1200/2400 gives 13 pixels.
            int width = Math.min(24, this.menu.progress() * 24 / this.menu.duration() + 1);
            graphics.blit(TEXTURE, leftPos + 68, topPos + 34, 176, 0, width, 17);
        }
        // Level gauge, rising from the bottom; a ready drink uses a different strip than a fermenting one.
        if (stage > 0 && this.menu.servings() > 0) {
            // The height is clamped to between 4 and 52 pixels; one serving gives 52/6 = 8.
            int height = Math.min(52, Math.max(4, this.menu.servings() * 52 / GAUGE_SERVINGS));
            int u = stage == 2 ? 176 : 186;
            // The source v is 69-height, so the drawn slice is always the bottom of the 52-pixel
            // strip ending at texture row 69. It is drawn at the gauge's bottom, so the level
            // rises upward.
            graphics.blit(TEXTURE, leftPos + GAUGE_X, topPos + GAUGE_Y + (GAUGE_H - height), u, 69 - height,
                    GAUGE_W, height);
        }
    }
}
