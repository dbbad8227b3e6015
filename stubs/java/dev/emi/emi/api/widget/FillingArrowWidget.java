// Stand-in for EMI 1.1's FillingArrowWidget: an arrow that fills over a time in milliseconds.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

public class FillingArrowWidget extends Widget {
    private final int x;
    private final int y;
    private final int time;

    public FillingArrowWidget(int x, int y, int time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(x, y, 24, 17);
    }

    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
    }
}
