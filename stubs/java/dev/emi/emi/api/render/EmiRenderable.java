// Stand-in for EMI 1.1's EmiRenderable: something EMI can draw.
package dev.emi.emi.api.render;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface EmiRenderable {
    void render(GuiGraphics draw, int x, int y, float delta);
}
