// Stand-in for Minecraft 1.21.1's Gui: the HUD layers the stand-in draws (the boss bars).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
    private final BossHealthOverlay bossOverlay;

    public Gui(Minecraft minecraft) {
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    /** The HUD layers, drawn between NeoForge's RenderGuiEvent.Pre and Post. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        bossOverlay.render(graphics);
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }
}
