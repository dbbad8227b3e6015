// Stand-in for EMI 1.1's TextureWidget: a texture region in a recipe display (drawn as nothing here).
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class TextureWidget extends Widget {
    protected final ResourceLocation texture;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final int u;
    protected final int v;

    public TextureWidget(ResourceLocation texture, int x, int y, int width, int height, int u, int v) {
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.u = u;
        this.v = v;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(x, y, width, height);
    }

    /**
     * This stub draws nothing, unlike EMI, which draws the texture region within its bounds.
     */
    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
    }
}
