/*
 * Replaces the vanilla boss bar with a custom framed bar, but only for bosses whose name is a
 * translatable component with a key found in STYLES. onBossBar looks up the style, then updates
 * the per-boss trailing value in TRAIL, which persists across frames. It then draws, in order: the
 * name, a glow halo, the frame, the empty track, the trail, the fill with its sweep, the notches
 * and the crystal ornaments. crystal shades each gem with lighten and darken.
 */
package com.sydaza.sydaza.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Barre de boss façonnée aux couleurs de chaque mini-boss. On annule la barre
 * vanilla et on la redessine. Distinguée par la clé de traduction du nom.
 * Rendu HUD seulement.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class MiniBossBarOverlay {

    private record Style(int frame, int frameLight, int fillTop, int fillBottom,
                         int glow, int text, int ornament) {}

    /**
     * A boss whose name is literal text, or whose key is not listed here, keeps the vanilla bar.
     */
    private static final Map<String, Style> STYLES = Map.of(
            "entity.sydaza.gardien_de_caverne", new Style(
                    0xFF5A5C68, 0xFF8E909E, 0xFFD9A0FF, 0xFF7A32C8,
                    0xFFB878FF, 0xFFEBD6FF, 0xFFB45CFF));

    private static final int WIDTH = 150;
    private static final int HEIGHT = 9;

    private static final Map<UUID, Float> TRAIL = new HashMap<>();

    private MiniBossBarOverlay() {}

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        if (!(boss.getName().getContents() instanceof TranslatableContents contents)) return;
        Style s = STYLES.get(contents.getKey());
        if (s == null) return;

        event.setCanceled(true);
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;

        float progress = Mth.clamp(boss.getProgress(), 0f, 1f);
        // A boss seen for the first time starts with its trail equal to its progress, so no trail
        // shows.
        float trail = TRAIL.getOrDefault(boss.getId(), progress);
        // When health drops, the trail falls by 0.004 per call but never below progress; when
        // health rises, it snaps to progress. For example, a drop from 0.8 to 0.5 takes 75 calls
        // to close, so the speed depends on frame rate.
        trail = trail > progress ? Math.max(progress, trail - 0.004f) : progress;
        TRAIL.put(boss.getId(), trail);
        // Past 16 entries, every id except the current boss is cleared, so other visible bosses
        // restart their trail at their current progress.
        if (TRAIL.size() > 16) TRAIL.keySet().removeIf(id -> !id.equals(boss.getId()));

        // Ranges from 0 to 1, with a period of about 1634 ms (2π × 260).
        float pulse = 0.5f + 0.5f * Mth.sin(Util.getMillis() / 260f);
        // Below 25% health, the glow and fill switch to red.
        boolean critical = progress < 0.25f;

        int x = event.getX() + 16;
        int y = event.getY() + 4;

        Component name = boss.getName();
        int nameWidth = font.width(name);
        // event x + 91 is the bar centre: x + 16 plus half of WIDTH (75).
        int nameX = event.getX() + 91 - nameWidth / 2;
        g.drawString(font, name, nameX, y - 12, s.text(), true);
        crystal(g, nameX - 9, y - 12, s.ornament(), pulse);
        crystal(g, nameX + nameWidth + 4, y - 12, s.ornament(), pulse);

        // The alpha pulses between 40 and 80 when critical and between 14 and 24 otherwise, out of
        // 255.
        int glow = (int) (critical ? 40 + 40 * pulse : 14 + 10 * pulse);
        int glowColor = critical ? 0xFF3030 : (s.glow() & 0x00FFFFFF);
        g.fill(x - 3, y - 3, x + WIDTH + 3, y + HEIGHT + 3, (glow << 24) | glowColor);

        // Later fills paint over earlier ones, so the light top and left edges must come after the
        // dark base.
        g.fill(x - 2, y - 2, x + WIDTH + 2, y + HEIGHT + 2, 0xFF14111A);
        g.fill(x - 2, y - 2, x + WIDTH + 2, y - 1, s.frameLight());
        g.fill(x - 2, y - 2, x - 1, y + HEIGHT + 2, s.frameLight());
        g.fill(x - 2, y + HEIGHT + 1, x + WIDTH + 2, y + HEIGHT + 2, s.frame());
        g.fill(x + WIDTH + 1, y - 2, x + WIDTH + 2, y + HEIGHT + 2, s.frame());
        g.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, s.frame());

        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF0B0910);

        // Casts truncate: progress 0.337 gives 50.55, which becomes 50 px.
        int trailPx = (int) (WIDTH * trail);
        int fillPx = (int) (WIDTH * progress);
        if (trailPx > fillPx) {
            g.fill(x + fillPx, y, x + trailPx, y + HEIGHT, 0xAAFFE8FF);
        }

        // Below 1/150 health, fillPx is 0 and no fill is drawn.
        if (fillPx > 0) {
            int top = critical ? 0xFFFF9A8A : s.fillTop();
            int bottom = critical ? 0xFFB02828 : s.fillBottom();
            g.fillGradient(x, y, x + fillPx, y + HEIGHT, top, bottom);
            g.fill(x, y, x + fillPx, y + 1, 0x66FFFFFF);
            // sweep cycles from -30 to 179 every 3360 ms; negative values are a pause before the
            // 10 px shine enters, and it is clipped to [0, fillPx].
            int sweep = (int) ((Util.getMillis() / 16) % 210) - 30;
            int sx0 = Math.max(sweep, 0);
            int sx1 = Math.min(sweep + 10, fillPx);
            if (sx1 > sx0) {
                g.fill(x + sx0, y + 1, x + sx1, y + HEIGHT - 2, 0x30FFFFFF);
            }
        }

        for (int i = 1; i < 10; i++) {
            // Multiplying before dividing gives notches at 15, 30, … 135 px.
            int notch = x + WIDTH * i / 10;
            g.fill(notch, y, notch + 1, y + HEIGHT, 0x88000000);
        }

        crystal(g, x - 8, y + 1, s.ornament(), pulse);
        crystal(g, x + WIDTH + 3, y + 1, s.ornament(), pulse);

        // With a 9 px line height, this gives 9 + 9 + 12 = 30.
        event.setIncrement(HEIGHT + font.lineHeight + 12);
    }

    /** Gemme losange 5×7. */
    private static void crystal(GuiGraphics g, int x, int y, int color, float pulse) {
        // Draws a 5×7 diamond row by row; shine lights the top tip and centre column, and the
        // bottom two rows are darkened.
        int shine = lighten(color, 0.45f + 0.2f * pulse);
        // facettes
        g.fill(x + 2, y, x + 3, y + 1, shine);
        g.fill(x + 1, y + 1, x + 4, y + 2, color);
        g.fill(x, y + 2, x + 5, y + 5, color);
        g.fill(x + 2, y + 1, x + 3, y + 5, shine);
        g.fill(x + 1, y + 5, x + 4, y + 6, darken(color));
        g.fill(x + 2, y + 6, x + 3, y + 7, darken(color));
    }

    /**
     * Moves each channel toward 255 by t and forces full alpha; for example, 180 with t = 0.5
     * becomes 217.
     */
    private static int lighten(int color, float t) {
        int r = (color >> 16) & 0xFF, gg = (color >> 8) & 0xFF, b = color & 0xFF;
        r = (int) (r + (255 - r) * t);
        gg = (int) (gg + (255 - gg) * t);
        b = (int) (b + (255 - b) * t);
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }

    /**
     * Scales each channel to 60% with integer division; for example, 180 becomes 108.
     */
    private static int darken(int color) {
        int r = ((color >> 16) & 0xFF) * 6 / 10;
        int gg = ((color >> 8) & 0xFF) * 6 / 10;
        int b = (color & 0xFF) * 6 / 10;
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }
}
