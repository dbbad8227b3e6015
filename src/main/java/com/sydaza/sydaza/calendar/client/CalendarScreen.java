/*
 * Shows the calendar entries that the server syncs as a two-tab, scrollable list inside a
 * fixed-size panel centred on the window. The constructor and update() sort each payload line into
 * its tab by status, and render() then draws the visible window of rows starting at the scroll
 * offset, with a tooltip for the hovered row. Mouse clicks, dragging, the wheel and the keys only
 * change the tab and scroll fields, and every change is clamped against maxScroll(). The static
 * lastTab carries the chosen tab over to the next screen that is opened, while scroll and
 * draggingBar belong to each instance.
 */
package com.sydaza.sydaza.calendar.client;

import com.sydaza.sydaza.calendar.CalendarSyncPayload;
import com.sydaza.sydaza.calendar.CalendarSyncPayload.Line;
import com.sydaza.sydaza.calendar.CalendarType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The calendar screen: two tabs, for what is happening now and what has been, counted
 * in Minecraft days. Each entry is a row with its title, detail, date and duration and,
 * where it has a place, the distance and compass direction from the player.
 *
 * The screen is rebuilt in place whenever the server pushes a new payload while it is open.
 */
public class CalendarScreen extends Screen {

    /**
     * Panel size in GUI pixels; left() and top() centre a box of this size in the window.
     */
    private static final int WIDTH = 300;
    private static final int HEIGHT = 234;
    private static final int TAB_W = 138;
    private static final int TAB_COUNT = 2;
    private static final int TAB_H = 14;
    /**
     * Five rows of 32 pixels make the list box 160 pixels tall, and render(), dragTo() and the bar
     * hit test all use that product.
     */
    private static final int ROW_H = 32;
    private static final int LIST_TOP = 54;
    private static final int ROWS = 5;

    /**
     * One Minecraft day in ticks, so 1000 ticks make an in-game hour in span().
     */
    private static final long DAY = 24000L;

    /** Last tab opened, remembered for the rest of the session. */
    private static int lastTab = -1;

    /**
     * The latest payload, kept so that render(), when() and the day header read its now() value.
     */
    private CalendarSyncPayload payload;
    /**
     * One list per tab, indexed by line status: 0 for current and 1 for past.
     */
    private final List<List<Line>> tabs = new ArrayList<>();
    private int tab;
    /**
     * Index of the first visible row in the current tab, kept between 0 and maxScroll().
     */
    private int scroll;
    private boolean draggingBar;

    public CalendarScreen(CalendarSyncPayload payload) {
        super(Component.translatable("calendar.sydaza.title"));
        // Must run before the tab is chosen, because the choice reads the sizes of the tabs that
        // update() fills.
        update(payload);
        if (lastTab < 0) {
            // Open on the current page if anything is happening, else on the history.
            tab = tabs.get(0).isEmpty() && !tabs.get(1).isEmpty() ? 1 : 0;
        } else {
            // Clamped so that the remembered tab always indexes a tab that exists.
            tab = Mth.clamp(lastTab, 0, TAB_COUNT - 1);
        }
    }

    /**
     * Called when a fresh payload arrives while the screen is open. Rebuilds the tabs in
     * place so the open calendar reflects the server's new state without being reopened.
     */
    public void update(CalendarSyncPayload payload) {
        this.payload = payload;
        // The tabs are rebuilt from scratch, so lines from an earlier payload never linger.
        tabs.clear();
        for (int i = 0; i < TAB_COUNT; i++) tabs.add(new ArrayList<>());
        for (Line line : payload.lines()) {
            // Lines whose status has no tab, or whose type is not a known CalendarType, are
            // dropped and never rendered.
            if (line.status() < 0 || line.status() >= TAB_COUNT) continue;
            if (CalendarType.byOrdinal(line.type()) == null) continue;
            tabs.get(line.status()).add(line);
        }
        // Current entries read newest first; the history keeps the server's order.
        tabs.get(0).sort(Comparator.<Line>comparingLong(Line::start).reversed());
        // The list may have shrunk, so the offset is pulled back into range. For example, with 12
        // lines and scroll 7, a new payload of 6 lines makes maxScroll() 1, so scroll becomes 1.
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the calendar is open.
        return false;
    }

    private int left() {
        return (width - WIDTH) / 2;
    }

    private int top() {
        return (height - HEIGHT) / 2;
    }

    private int tabX(int i) {
        // The tabs start 9 pixels in and sit 141 pixels apart, so tab 0 spans left+9 to left+147
        // and tab 1 spans left+150 to left+288.
        return left() + 9 + i * (TAB_W + 3);
    }

    private int tabY() {
        return top() + 34;
    }

    private int listX() {
        return left() + 8;
    }

    private int listY() {
        return top() + LIST_TOP;
    }

    /** List width; the scroll bar sits on its own strip to the right. */
    private int listW() {
        // 278 pixels, so the list spans left+8 to left+286, and barX() puts the 4-pixel bar at
        // left+288.
        return WIDTH - 22;
    }

    private int barX() {
        return listX() + listW() + 2;
    }

    private List<Line> lines() {
        // The clamp keeps the index inside the tabs list even if tab were ever out of range.
        return tabs.get(Mth.clamp(tab, 0, TAB_COUNT - 1));
    }

    private int maxScroll() {
        // Guards against calls made before update() has built the tabs, when lines() would index
        // into an empty list.
        if (tabs.isEmpty()) return 0;
        // The number of rows that lie below a full page, for example 8 lines minus 5 rows gives 3.
        return Math.max(0, lines().size() - ROWS);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();

        // The frame and the calendar page.
        g.fill(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2, 0xFF2B2118);
        g.fill(left - 1, top - 1, left + WIDTH + 1, top + HEIGHT + 1, 0xFF4A3A26);
        g.fill(left, top, left + WIDTH, top + HEIGHT, 0xFF0F0B12);

        // Header gradient and the spiral binding.
        g.fillGradient(left, top, left + WIDTH, top + 30, 0xFF1E1610, 0xFF0F0B12);
        drawSpiral(g, left, top);
        g.drawCenteredString(font, title, width / 2, top + 8, 0xFFE9C46A);
        // Tick 0 counts as day 1, so a now() of 48000 reads as day 3.
        long day = payload.now() / DAY + 1;
        g.drawCenteredString(font, Component.translatable("calendar.sydaza.today",
                day), width / 2, top + 20, 0xFFB8A888);

        String[] tabKeys = {"calendar.sydaza.tab.current", "calendar.sydaza.tab.past"};
        for (int i = 0; i < TAB_COUNT; i++) {
            tab(g, i, Component.translatable(tabKeys[i], tabs.get(i).size()), i == tab, mouseX, mouseY);
        }

        int x = listX(), y = listY(), w = listW(), h = ROWS * ROW_H;
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2B2118);
        g.fill(x, y, x + w, y + h, 0xFF120D16);

        List<Line> lines = lines();
        Line hovered = null;
        if (lines.isEmpty()) {
            String[] emptyKeys = {"calendar.sydaza.empty.current", "calendar.sydaza.empty.past"};
            g.drawWordWrap(font, Component.translatable(emptyKeys[tab]), x + 12, y + h / 2 - 8,
                    w - 24, 0xFF8A8090);
        } else {
            // Clips the rows to the list box so that no overlong drawing leaks outside it.
            g.enableScissor(x, y, x + w, y + h);
            for (int i = 0; i < ROWS; i++) {
                int row = scroll + i;
                if (row >= lines.size()) break;
                Line line = lines.get(row);
                int ry = y + i * ROW_H;
                boolean over = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + ROW_H;
                row(g, line, x, ry, w, over);
                // The hovered line is only remembered here and drawn at the very end, so its
                // tooltip sits above the bar and the hint.
                if (over) hovered = line;
            }
            g.disableScissor();
        }

        int barX = barX();
        g.fill(barX, y, barX + 4, y + h, 0xFF1B1520);
        if (maxScroll() > 0) {
            // The thumb is proportional to the visible share of the list but never shorter than 12
            // pixels. With 20 lines it is 160×5/20 = 40 pixels and travels over the remaining 120
            // pixels as scroll goes from 0 to 15.
            int thumb = Math.max(12, h * ROWS / lines.size());
            int ty = y + (h - thumb) * scroll / maxScroll();
            g.fill(barX, ty, barX + 4, ty + thumb, 0xFF8A7A5A);
            g.fill(barX, ty, barX + 3, ty + thumb - 1, 0xFFE9C46A);
        }

        g.drawCenteredString(font, Component.translatable("calendar.sydaza.hint"),
                width / 2, top + HEIGHT - 12, 0xFF6F6676);

        if (hovered != null) g.renderTooltip(font, tooltip(hovered), mouseX, mouseY);
    }

    /** The two rings binding the top of the calendar. */
    private void drawSpiral(GuiGraphics g, int left, int top) {
        for (int i = 0; i < 2; i++) {
            // The rings sit at left+26 and left+274, the same distance in from each edge of the
            // 300-pixel panel.
            int cx = left + 26 + i * 248;
            g.fill(cx - 3, top - 5, cx + 3, top + 4, 0xFF4A3A26);
            g.fill(cx - 2, top - 4, cx + 2, top + 3, 0xFF9A8A6A);
            g.fill(cx - 1, top - 3, cx + 1, top + 2, 0xFF2B2118);
        }
    }

    private void tab(GuiGraphics g, int index, Component label, boolean active, int mouseX, int mouseY) {
        int x = tabX(index), y = tabY();
        boolean hover = mouseX >= x && mouseX < x + TAB_W && mouseY >= y && mouseY < y + TAB_H;
        // The border is gold for the active tab, muted gold when hovered and grey otherwise.
        g.fill(x - 1, y - 1, x + TAB_W + 1, y + TAB_H + 1,
                active ? 0xFFE9C46A : hover ? 0xFF8A7A5A : 0xFF3A3340);
        g.fill(x, y, x + TAB_W, y + TAB_H, active ? 0xFF2E2414 : 0xFF17121C);
        g.drawCenteredString(font, label, x + TAB_W / 2, y + 3, active ? 0xFFFFE9A8 : 0xFFAAAAAA);
    }

    private void row(GuiGraphics g, Line line, int x, int y, int w, boolean over) {
        CalendarType type = CalendarType.byOrdinal(line.type());
        int accent = CalendarClient.accent(line.people());
        boolean past = line.status() == 1;

        // Row background, lightened while the mouse is over the row.
        g.fill(x + 1, y + 1, x + w - 1, y + ROW_H - 1, over ? 0xFF2A2030 : 0xFF1A141E);
        // Status stripe: danger and side at a glance.
        g.fill(x + 1, y + 1, x + 3, y + ROW_H - 1,
                type != null && type.danger && !past ? 0xFFD0503A : accent);

        // The entry's icon on a tinted square.
        g.fill(x + 6, y + 4, x + 26, y + 24, (accent & 0xFFFFFF) | 0x30000000);
        // An unknown type falls back to the STORY icon, and the people value still picks the side
        // variant in CalendarClient.icon().
        ItemStack icon = CalendarClient.icon(type == null ? CalendarType.STORY : type, line.people());
        g.renderItem(icon, x + 8, y + 6);

        int textX = x + 30;
        int rightW = 74;
        // With the 278-pixel list this leaves 170 pixels for the title and detail, beside a
        // 74-pixel right column.
        int textW = w - 30 - rightW - 4;

        // An explicit title wins; otherwise the type's translated name is shown.
        Component name = line.title() != null ? line.title()
                : Component.translatable(type == null ? "" : type.translationKey());
        g.drawString(font, trim(name, textW), textX, y + 3,
                past ? dim(accent) : accent, false);
        g.drawString(font, trim(line.detail(), textW), textX, y + 13,
                past ? 0xFF9A929E : 0xFFE0D8CC, false);

        Component where = where(line);
        if (where != null) {
            // The location line is allowed the right column's width as well, because nothing is
            // drawn on the right at that height.
            g.drawString(font, trim(where, textW + rightW), textX, y + 23, 0xFF7E8C9A, false);
        }

        // Right side: the date over the duration (or time since, for past entries).
        int rx = x + w - 5;
        // The day is right-aligned against rx by subtracting the text width, so longer numbers
        // grow leftward.
        Component date = Component.translatable("calendar.sydaza.day", line.start() / DAY + 1);
        g.drawString(font, date, rx - font.width(date), y + 3,
                past ? 0xFF8A8090 : 0xFFE9C46A, false);
        Component when = when(line);
        g.drawString(font, when, rx - font.width(when), y + 13, 0xFFA8A0AC, false);
    }

    /** An accent color darkened to three quarters, for entries in the past. */
    private static int dim(int accent) {
        // Each channel is scaled by 3/4 with integer division, and alpha is forced to opaque. For
        // example, 0xFFFF8A2A becomes 0xFFBF671F.
        int r = ((accent >> 16) & 0xFF) * 3 / 4;
        int gr = ((accent >> 8) & 0xFF) * 3 / 4;
        int b = (accent & 0xFF) * 3 / 4;
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    private FormattedCharSequence trim(Component text, int width) {
        if (font.width(text) <= width) return text.getVisualOrderText();
        // Text that does not fit is cut short enough to leave room for the ellipsis, so the text
        // plus the ellipsis stays within the width.
        FormattedText cut = font.substrByWidth(text, width - font.width("…"));
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, FormattedText.of("…")));
    }

    /** Days and hours, or a moment when less than an hour. */
    static Component span(long ticks) {
        // A negative span, such as a deadline already passed, reads as a moment instead of a
        // negative time.
        ticks = Math.max(0, ticks);
        long days = ticks / DAY;
        // Leftover hours are whole 1000-tick hours. For example, 30500 ticks gives 1 day and 6
        // hours.
        long hours = (ticks % DAY) / 1000;
        if (days > 0) {
            if (hours > 0) return Component.translatable("calendar.sydaza.time.days_hours",
                    days, hours);
            return Component.translatable("calendar.sydaza.time.days", days);
        }
        if (hours > 0) return Component.translatable("calendar.sydaza.time.hours", hours);
        return Component.translatable("calendar.sydaza.time.moment");
    }

    private Component when(Line line) {
        long now = payload.now();
        if (line.status() == 0) {
            // For a current entry, a negative end means it has no end, so it reads as ongoing
            // instead of showing a countdown.
            if (line.end() < 0) return Component.translatable("calendar.sydaza.when.ongoing");
            return Component.translatable("calendar.sydaza.when.left", span(line.end() - now));
        }
        // The time since is counted from the later of start and end, so a past entry with no end
        // (-1) counts from its start.
        return Component.translatable("calendar.sydaza.when.ago",
                span(now - Math.max(line.start(), line.end())));
    }

    /**
     * Where the entry lies relative to the player, or null when the entry has no place
     * or there is no player.
     */
    private Component where(Line line) {
        BlockPos pos = line.pos();
        Player player = Minecraft.getInstance().player;
        if (pos == null || player == null) return null;
        // Only compared as strings. An entry in another dimension gets no distance, since the
        // coordinates would mean nothing there.
        if (!player.level().dimension().location().toString().equals(line.dimension())) {
            return Component.translatable("calendar.sydaza.where.elsewhere");
        }

        // Aims at the block's centre and ignores height, so the distance is horizontal only.
        double dx = pos.getX() + 0.5 - player.getX();
        double dz = pos.getZ() + 0.5 - player.getZ();
        // The distance is truncated to whole blocks.
        int meters = (int) Math.sqrt(dx * dx + dz * dz);
        if (meters < 16) return Component.translatable("calendar.sydaza.where.here");

        // Rounded to tens up close, fifties farther out.
        int distance = meters < 100 ? ((meters + 5) / 10) * 10 : ((meters + 25) / 50) * 50;

        // Minecraft compass headings: north is -Z, east is +X.
        double heading = Math.toDegrees(Math.atan2(dx, -dz));
        // The heading is 0 for north and 90 for east, and each 45° sector is rounded to a compass
        // point. For example, a heading of -135° gives round(-3) = -3, which floorMod maps to 5,
        // south_west.
        int sector = Math.floorMod((int) Math.round(heading / 45d), 8);
        String[] directions = {"north", "north_east", "east", "south_east",
                "south", "south_west", "west", "north_west"};
        return Component.translatable("calendar.sydaza.where.far", distance,
                Component.translatable("direction.sydaza." + directions[sector]));
    }

    private List<FormattedCharSequence> tooltip(Line line) {
        List<FormattedCharSequence> out = new ArrayList<>();
        CalendarType type = CalendarType.byOrdinal(line.type());

        Component name = line.title() != null ? line.title()
                : Component.translatable(type == null ? "" : type.translationKey());
        // withColor takes RGB only, so the alpha byte of the accent is masked off.
        out.add(name.copy().withColor(CalendarClient.accent(line.people()) & 0xFFFFFF).getVisualOrderText());
        // The type name is added as a subtitle only when a custom title has replaced it in the
        // first line.
        if (line.title() != null && type != null) {
            out.add(Component.translatable(type.translationKey()).withColor(0x8A8090).getVisualOrderText());
        }

        // The detail wraps at 220 pixels, which can add several tooltip lines.
        out.addAll(font.split(line.detail(), 220));

        long startDay = line.start() / DAY + 1;
        if (line.end() < 0) {
            out.add(Component.translatable("calendar.sydaza.tip.since", startDay)
                    .withColor(0xB8A888).getVisualOrderText());
        } else {
            // The end tick is treated as exclusive. An entry from tick 0 to 24000 ends on day 1
            // and reads as a single day, and the max with start keeps endDay no earlier than
            // startDay.
            long endDay = Math.max(line.start(), line.end() - 1) / DAY + 1;
            Component dates = endDay == startDay
                    ? Component.translatable("calendar.sydaza.tip.on", startDay)
                    : Component.translatable("calendar.sydaza.tip.from_to", startDay, endDay);
            out.add(dates.copy().withColor(0xB8A888).getVisualOrderText());
            // Duration is shown only for a positive span, so an instant entry lists just its date.
            if (line.end() > line.start()) {
                out.add(Component.translatable("calendar.sydaza.tip.duration",
                        span(line.end() - line.start())).withColor(0xB8A888).getVisualOrderText());
            }
        }

        if (line.pos() != null) {
            BlockPos pos = line.pos();
            out.add(Component.translatable("calendar.sydaza.tip.coords",
                    pos.getX(), pos.getY(), pos.getZ()).withColor(0x7E8C9A).getVisualOrderText());
        }
        return out;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = 0; i < TAB_COUNT; i++) {
            int tx = tabX(i), ty = tabY();
            if (mouseX >= tx && mouseX < tx + TAB_W && mouseY >= ty && mouseY < ty + TAB_H) {
                // Clicking the tab that is already active is consumed silently, with no sound and
                // no scroll reset.
                if (i != tab) {
                    tab = i;
                    lastTab = i;
                    // Scroll resets to the top because the offset from the other tab may not fit
                    // this one.
                    scroll = 0;
                    click();
                }
                return true;
            }
        }
        // The hit area is 5 pixels wide, one more than the drawn bar, and exists only when there
        // is something to scroll.
        if (maxScroll() > 0 && mouseX >= barX() && mouseX < barX() + 5
                && mouseY >= listY() && mouseY < listY() + ROWS * ROW_H) {
            draggingBar = true;
            // Jumps straight to the clicked position, and the drag then continues from there.
            dragTo(mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingBar) {
            dragTo(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any release, so a drag never outlives the button press.
        draggingBar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void dragTo(double mouseY) {
        double relative = (mouseY - listY()) / (double) (ROWS * ROW_H);
        // Maps the mouse height in the list box onto the scroll range. Halfway down with a
        // maxScroll() of 3 gives 1.5, which rounds to 2. Positions above or below the box are
        // clamped.
        scroll = Mth.clamp((int) Math.round(relative * maxScroll()), 0, maxScroll());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) {
            // Moves one row per wheel notch whatever the magnitude, and a positive scrollY (wheel
            // up) moves toward the top.
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The open key also closes the calendar.
        if (CalendarKeys.OPEN_CALENDAR.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN) {
            // Page Down moves by a whole page of five rows, and the down arrow moves by one.
            scroll = Mth.clamp(scroll + (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN ? ROWS : 1), 0, maxScroll());
            return true;
        }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_UP || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP) {
            scroll = Mth.clamp(scroll - (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP ? ROWS : 1), 0, maxScroll());
            return true;
        }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT) {
            // Left and right stop at the first and last tab without wrapping around.
            int next = Mth.clamp(tab + (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT ? -1 : 1), 0, TAB_COUNT - 1);
            if (next != tab) {
                tab = next;
                lastTab = next;
                scroll = 0;
                click();
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private static void click() {
        // Page-turn sound for a tab change, played by both mouse and keyboard switching.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1f));
    }
}
