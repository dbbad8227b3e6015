// Stand-in for EMI 1.1's EmiTexture: a region of a texture (drawn as nothing here).
package dev.emi.emi.api.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class EmiTexture implements EmiRenderable {
    private static final ResourceLocation WIDGETS = ResourceLocation.fromNamespaceAndPath("emi", "textures/gui/widgets.png");
    public static final EmiTexture EMPTY_ARROW = new EmiTexture(WIDGETS, 44, 0, 24, 17);
    public static final EmiTexture FULL_ARROW = new EmiTexture(WIDGETS, 44, 17, 24, 17);

    public final ResourceLocation texture;
    public final int u;
    public final int v;
    public final int width;
    public final int height;

    public EmiTexture(ResourceLocation texture, int u, int v, int width, int height) {
        this.texture = texture;
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
    }

    /**
     * This stub draws nothing, unlike EMI, which draws this texture region at x, y.
     */
    @Override
    public void render(GuiGraphics draw, int x, int y, float delta) {
    }
}
