// Stand-in for Minecraft 1.21.1's BossHealthOverlay: the boss bars the server shows this client, drawn as the game
// draws them (NeoForge's BossEventProgress first; a listener that cancels it draws its own bar).
package net.minecraft.client.gui.components;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    private final Minecraft minecraft;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
    private final Map<UUID, BossEvent> shownBy = new HashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** What the game's boss-event packets tell the client: a bar added (or its update) or removed. */
    public void update(BossEvent source, boolean shown) {
        if (shown) {
            shownBy.put(source.getId(), source);
            events.computeIfAbsent(source.getId(), id -> new LerpingBossEvent(id, source.getName(), source.getProgress(),
                    source.getColor(), source.getOverlay(), source.shouldDarkenScreen(), source.shouldPlayBossMusic(),
                    source.shouldCreateWorldFog()));
        } else {
            shownBy.remove(source.getId());
            events.remove(source.getId());
        }
    }

    public void render(GuiGraphics graphics) {
        int width = graphics.guiWidth();
        int y = 12;
        for (LerpingBossEvent bar : events.values()) {
            // Values are copied from the shown BossEvent every frame, so progress jumps at once
            // instead of easing as in Minecraft.
            BossEvent source = shownBy.get(bar.getId());
            bar.setName(source.getName());
            bar.setProgress(source.getProgress());
            bar.setColor(source.getColor());
            bar.setOverlay(source.getOverlay());
            int x = width / 2 - BAR_WIDTH / 2;
            CustomizeGuiOverlayEvent.BossEventProgress event = NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(
                    graphics, DeltaTracker.ONE, bar, x, y, 10 + minecraft.font.lineHeight));
            if (!event.isCanceled()) {
                String color = bar.getColor().getName();
                // Only the colour's background and progress sprites are blitted; Minecraft also
                // draws the notch sprite for a notched overlay.
                graphics.blitSprite(ResourceLocation.withDefaultNamespace("boss_bar/" + color + "_background"), x, y, BAR_WIDTH, BAR_HEIGHT);
                int progress = (int) (bar.getProgress() * (BAR_WIDTH + 1));
                if (progress > 0) {
                    graphics.blitSprite(ResourceLocation.withDefaultNamespace("boss_bar/" + color + "_progress"), x, y, progress, BAR_HEIGHT);
                }
                Component name = bar.getName();
                graphics.drawString(minecraft.font, name, width / 2 - minecraft.font.width(name) / 2, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    public void reset() {
        events.clear();
        shownBy.clear();
    }
}
