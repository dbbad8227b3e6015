// Stand-in for EMI 1.1's TextWidget: a line of text in a recipe display.
package dev.emi.emi.api.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TextWidget extends Widget {
    protected final Component text;
    protected final int x;
    protected final int y;
    protected final int color;
    protected final boolean shadow;

    public TextWidget(Component text, int x, int y, int color, boolean shadow) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
        this.shadow = shadow;
    }

    public Component getText() {
        return text;
    }

    @Override
    public Bounds getBounds() {
        // Width is always 0 here; EMI's TextWidget measures the text's width with the font.
        return new Bounds(x, y, 0, 10);
    }

    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.drawString(Minecraft.getInstance().font, text, x, y, color, shadow);
    }
}
