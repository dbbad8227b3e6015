package com.sydaza.sydaza.calendar.client;

import com.sydaza.sydaza.calendar.CalendarType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Toast announcing a new calendar entry: the icon of the kind of entry, its title in
 * the accent of its side, and up to four lines of detail. It stays for six seconds
 * (scaled by the notification time setting) with a bar shrinking along the bottom.
 */
final class CalendarToast implements Toast {

    /**
     * Toast time is in milliseconds.
     */
    private static final long DURATION = 6000L;
    private static final int WIDTH = 200;
    private static final int MAX_LINES = 4;

    private final CalendarType type;
    private final int people;
    private final Component title;
    private final ItemStack icon;
    private final List<FormattedCharSequence> lines;

    CalendarToast(CalendarType type, int people, Component title, Component detail) {
        this.type = type;
        this.people = people;
        this.title = title;
        this.icon = CalendarClient.icon(type, people);

        Font font = Minecraft.getInstance().font;
        // Wraps to 160 px, since text starts 32 px in.
        List<FormattedCharSequence> split = font.split(detail, WIDTH - 40);
        // Lines past the fourth are dropped with no ellipsis.
        this.lines = split.size() > MAX_LINES ? split.subList(0, MAX_LINES) : split;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        // 20 px plus 9 per line, at least 32 so the icon square fits. One line gives 32 px and
        // four lines give 56 px.
        return Math.max(32, 20 + 9 * lines.size());
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent component, long time) {
        Font font = component.getMinecraft().font;
        int accent = CalendarClient.accent(people);
        int dark = CalendarClient.dark(people);
        int w = width(), h = height();

        // Frame, background and glow.
        g.fill(0, 0, w, h, type.danger ? 0xFF8A2A1E : accent);
        g.fill(1, 1, w - 1, h - 1, dark);
        g.fillGradient(1, 1, w - 1, h / 2, (accent & 0xFFFFFF) | 0x30000000, 0x00000000);

        // Icon on a tinted square.
        g.fill(4, 4, 28, 28, (accent & 0xFFFFFF) | 0x40000000);
        g.renderFakeItem(icon, 8, 8);

        // Cut to 154 px with no ellipsis, so it ends before the corner page at x 188.
        g.drawString(font, Language.getInstance().getVisualOrder(font.substrByWidth(title, w - 46)),
                32, 6, type.danger ? 0xFFFF8A7A : accent, false);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), 32, 17 + 9 * i, 0xFFEDE6DA, false);
        }

        // A small calendar page in the corner.
        int qx = w - 12;
        g.fill(qx, 4, qx + 8, 12, 0xFFE8DCC0);
        g.fill(qx, 4, qx + 8, 6, 0xFFB0382C);
        g.fill(qx + 2, 8, qx + 6, 9, 0xFF6B5A48);
        g.fill(qx + 2, 10, qx + 5, 11, 0xFF6B5A48);

        // Remaining time, as a bar shrinking along the bottom.
        double shown = Math.min(1d, (double) time / (DURATION * component.getNotificationDisplayTimeMultiplier()));
        g.fill(1, h - 2, 1 + (int) ((w - 2) * (1d - shown)), h - 1, (accent & 0xFFFFFF) | 0x80000000);

        // Hides once the full, scaled time has passed.
        return shown >= 1d ? Visibility.HIDE : Visibility.SHOW;
    }
}
