/*
 * Shows a theme's lore as a non-pausing client screen: the picture framed on the left of a
 * cloth-styled panel, the translated title and wrapped text beside it, and a Done button that
 * closes it. init wraps the text, sizes and centres the panel from the line count, and places the
 * button; renderBackground paints the panel and picture, and render draws the text at the same
 * offsets init sized for, so the two must change together.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.LoreTheme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Reading screen for a tapestry: the woven picture at the left edge,
 * the lore text beside it, and a Done button to close.
 */
public class TapestryScreen extends Screen {

    /** Size of the picture as drawn on the panel. */
    private static final int PICTURE_W = 64;
    /**
     * Twice the 32x64 texture region that renderBackground blits, so the picture is drawn at
     * double scale.
     */
    private static final int PICTURE_H = 128;

    private static final int TEXT_W = 210;
    /**
     * Used three times across the width (left margin, gap between picture and text, right margin)
     * and twice down the height.
     */
    private static final int PADDING = 10;

    private final LoreTheme theme;
    private final ResourceLocation picture;
    private List<FormattedCharSequence> lines = List.of();

    private int left;
    private int top;
    private int panelW;
    private int panelH;

    public TapestryScreen(LoreTheme theme) {
        super(Component.translatable(theme.titleKey()));
        this.theme = theme;
        this.picture = ResourceLocation.fromNamespaceAndPath(
                "sydaza", "textures/block/" + theme.blockId() + ".png");
    }

    @Override
    protected void init() {
        // Rewrapped on every init, which also runs on resize, to at most TEXT_W pixels per line.
        lines = font.split(Component.translatable(theme.textKey()), TEXT_W);

        // 14 for the title row plus 10 per line, the same steps render takes; eight lines give 94.
        int textH = 14 + lines.size() * 10;
        panelW = PICTURE_W + TEXT_W + PADDING * 3;
        // With eight lines: max(128, 94) + 20 + 24 = 172, where the 24 leaves room for the 20-high
        // button.
        panelH = Math.max(PICTURE_H, textH) + PADDING * 2 + 24;   // +button row
        left = (width - panelW) / 2;
        // The top is kept at least 4 so a panel taller than the window still starts on screen;
        // left is not clamped.
        top = Math.max(4, (height - panelH) / 2);

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(left + panelW - PADDING - 80, top + panelH - PADDING - 20, 80, 20)
                .build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int right = left + panelW;
        int bottom = top + panelH;

        // rolled edges: a dark band, then the worn cream cloth
        graphics.fill(left - 2, top - 2, right + 2, bottom + 2, 0xFF2A1A10);
        graphics.fill(left, top, right, bottom, 0xFF6B4A2E);
        graphics.fill(left + 3, top + 3, right - 3, bottom - 3, 0xFFE8D6AE);
        // faint ruled lines
        for (int y = top + 5; y < bottom - 5; y += 4) {
            graphics.fill(left + 4, y, right - 4, y + 1, 0x18A07850);
        }

        // the painting itself, framed in dark thread
        int pictureX = left + PADDING;
        int pictureY = top + PADDING;
        graphics.fill(pictureX - 2, pictureY - 2,
                pictureX + PICTURE_W + 2, pictureY + PICTURE_H + 2, 0xFF3A2414);
        graphics.blit(picture, pictureX, pictureY, PICTURE_W, PICTURE_H,
                0.0F, 0.0F, 32, 64, 32, 64);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int textX = left + PADDING * 2 + PICTURE_W;
        int y = top + PADDING;
        graphics.drawString(font, title, textX, y, 0xFF7A2E0E, false);
        y += 14;
        for (FormattedCharSequence line : lines) {
            graphics.drawString(font, line, textX, y, 0xFF2E2216, false);
            y += 10;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
