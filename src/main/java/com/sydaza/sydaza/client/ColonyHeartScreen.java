/*
 * Draws and drives a client-side colony panel from a ColonyHeartPayload snapshot plus the optional
 * DevNetwork overview that DevClient last held. Everything is laid out in a fixed 320 by 312
 * design space, and render and the input handlers convert the mouse back into that space with the
 * same scale and origin, so hit tests match what was drawn. Clicking a recall button sends a
 * PayRespawnPayload, and a manager's post button opens a picker overlay whose choice is sent as a
 * DevNetwork.Manage request. The picking index is shared state: while it is non-negative, clicks,
 * scrolling and Escape go to the picker instead of the list.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.colony.dev.DevNetwork;
import com.sydaza.sydaza.colony.dev.client.DevClient;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.network.ColonyHeartPayload;
import com.sydaza.sydaza.network.PayRespawnPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The Colony Heart's panel.
 *
 * The whole panel is designed at one fixed size and scaled down to fit the
 * window as a unit instead of reflowing the layout. It shows level, citizens
 * and raids, a prosperity bar and, when a colony overview is known, a morale
 * bar. Filled bars carry a moving shimmer.
 *
 * The members list scrolls with the mouse wheel. Dead or returning members can
 * be recalled for coins; a manager can move a living resident (but not the
 * Elder) to another post.
 */
public class ColonyHeartScreen extends Screen {

    /**
     * Design-space size of the whole panel; every drawing and hit-test coordinate below is in
     * these units before scaling.
     */
    private static final int WIDTH = 320, HEIGHT = 312;
    private static final int GOLD = 0xFFE9C46A;
    private static final int OK = 0xFF59C36A;
    /**
     * Widths, in design units, of the recall button, the post button and the post picker overlay.
     */
    private static final int BUTTON_W = 100, POST_W = 56, PICK_W = 260;

    /**
     * Returns the overview DevClient last held, which may be null; each caller here checks for
     * null and re-reads it rather than caching it.
     */
    @Nullable
    private static DevNetwork.Overview dev() {
        return DevClient.last();
    }

    /**
     * Current snapshot; replaced as a whole by update.
     */
    private ColonyHeartPayload data;
    /**
     * Base time for the return countdowns in ticksLeft; reset whenever fresh data arrives.
     */
    private long openedAt = System.currentTimeMillis();
    /**
     * Index of the first member row shown; clampScroll keeps it between 0 and the member count
     * minus rows().
     */
    private int scroll;

    /**
     * -1 means no picker is open; a post-button click sets it, and any picker click, Escape or
     * update resets it.
     */
    private int picking = -1; // member index whose post we are choosing

    public ColonyHeartScreen(ColonyHeartPayload data) {
        super(Component.translatable("heart.sydaza.title"));
        this.data = data;
    }

    /**
     * Fresh data may reorder or shorten the member list, so an open picker is dropped because its
     * index could now point elsewhere, and scroll is re-clamped; openedAt restarts so countdowns
     * run from the new values.
     */
    public void update(ColonyHeartPayload fresh) {
        this.data = fresh;
        this.openedAt = System.currentTimeMillis();
        this.picking = -1;
        clampScroll();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // ── The fixed design space ─────────────────────────────────────────────────

    /** The whole panel, at one size, scaled to fit. */
    private float scale() {
        // Never enlarges past 1, keeps 8 units of margin per side and follows the tighter axis.
        // Example: a 240 by 200 window gives min(224/320 = 0.7, 184/312 ≈ 0.59) ≈ 0.59.
        return Math.min(1.0f, Math.min((width - 16) / (float) WIDTH, (height - 16) / (float) HEIGHT));
    }

    /**
     * Centres the scaled panel; with the window above, (240 - 320 × 0.59) / 2 ≈ 25.6 pixels from
     * the left.
     */
    private float originX() { return (width - WIDTH * scale()) / 2f; }

    private float originY() { return (height - HEIGHT * scale()) / 2f; }

    /** Roles on screen at once. The mouse wheel finds the rest. */
    private static final int LIST_TOP = 160, LIST_BOTTOM = 282, ROW = 20;

    /**
     * (282 - 160) / 20 gives 6 full rows by integer division; the 2 leftover units let a seventh
     * row peek in, which the drawing and click loops include and the scissor clips.
     */
    private int rows() {
        return (LIST_BOTTOM - LIST_TOP) / ROW;
    }

    private void clampScroll() {
        // The largest useful scroll leaves the last rows() members on screen; 10 members give a
        // range of 0 to 4, and 6 or fewer pin scroll to 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, data.members().size() - rows())));
    }

    /** Clipped in the list's own design-space coordinates, scaled like the panel. */
    private void scissor(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // Converts design coordinates to screen positions with the panel's own origin and scale,
        // so the clip rectangle lines up with the scaled drawing.
        float s = scale();
        g.enableScissor(Math.round(originX() + x0 * s), Math.round(originY() + y0 * s),
                Math.round(originX() + x1 * s), Math.round(originY() + y1 * s));
    }

    // ── Faction colours, coins and role icons ──────────────────────────────────

    private int accent() {
        // IGNEEN gets an orange accent; every other ordinal, including unknown ones, gets green.
        return data.faction() == Faction.IGNEEN.ordinal() ? 0xFFE07B39 : 0xFF59C36A;
    }

    /**
     * Scales each RGB channel and forces full alpha; 0xFFE07B39 at 0.45 becomes red 100, green 55
     * and blue 25 after truncation, which is used for the darker header tint.
     */
    private static int dim(int color, float factor) {
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Same two-way split as accent: anything not IGNEEN is treated as MYCILIAN, so coin lookup and
     * currency formatting always get a faction.
     */
    private Faction people() {
        return data.faction() == Faction.IGNEEN.ordinal() ? Faction.IGNEEN : Faction.MYCILIAN;
    }

    private Item coin() {
        return Currency.coin(people());
    }

    /**
     * Exhaustive switch expression over the roles, so a new ColonistRole constant stops this
     * compiling until it is given an icon.
     */
    private static Item icon(ColonistRole role) {
        return switch (role) {
            case ELDER -> Items.BOOK;
            case GUARD -> Items.IRON_SWORD;
            case MAGE -> Items.END_ROD;
            case SMITH -> Items.ANVIL;
            case MERCHANT -> Items.GOLD_NUGGET;
            case FARMER -> Items.WHEAT;
            case COOK -> Items.BREAD;
            case MINER -> Items.IRON_PICKAXE;
            case APOTHECARY -> Items.BREWING_STAND;
            case ARCHIVIST -> Items.FILLED_MAP;
            case BREEDER -> Items.EGG;
            case FISHER -> Items.FISHING_ROD;
            case BUILDER -> Items.BRICKS;
            case SCOUT -> Items.SPYGLASS;
            case BARD -> Items.NOTE_BLOCK;
        };
    }

    /** Clamped to a valid role. */
    private static ColonistRole roleOf(int ordinal) {
        // Out-of-range ordinals from the payload are pulled to the nearest end, so -3 becomes the
        // first role and 99 the last, and the array lookup cannot throw.
        return ColonistRole.values()[Math.max(0, Math.min(ordinal, ColonistRole.values().length - 1))];
    }

    private ColonistRole role(ColonyHeartPayload.Member member) {
        return roleOf(member.role());
    }

    /**
     * Unlike people(), this falls back only when byOrdinal gives null, so any known faction keeps
     * its own value here.
     */
    private Faction faction() {
        Faction f = Faction.byOrdinal(data.faction());
        return f == null ? Faction.MYCILIAN : f;
    }

    /** The colonist entity's own name for this role in this faction. */
    private Component roleName(ColonistRole role) {
        // Looks up the colonist entity type for this faction and role and uses its display name.
        return ModEntities.colonist(faction(), role).getDescription();
    }

    /** Ticks until return, counted down locally since the data arrived. */
    private int ticksLeft(ColonyHeartPayload.Member member) {
        // Counts 50 ms per game tick. With value 1200 and 3 s elapsed, 60 ticks have passed and
        // 1140 remain; the result floors at 0 instead of going negative.
        int elapsed = (int) ((System.currentTimeMillis() - openedAt) / 50);
        return Math.max(0, member.value() - elapsed);
    }

    /** Whether this player may move residents between posts. */
    private boolean manager() {
        // With no overview known, nobody counts as a manager.
        DevNetwork.Overview d = dev();
        return d != null && d.manager();
    }

    /** The entity of a living member whose overview resident at the same index has the same role; else -1. */
    private int entityOf(int index) {
        // Relies on the overview's residents being index-aligned with the payload's members; the
        // role comparison rejects a misaligned pair, and dead or returning members (state not 0)
        // never match.
        DevNetwork.Overview d = dev();
        if (d == null || index < 0 || index >= d.residents().size()
                || data.members().get(index).state() != 0
                || d.residents().get(index).role() != data.members().get(index).role()) {
            return -1;
        }
        return d.residents().get(index).entityId();
    }

    // ── Drawing, in design space ───────────────────────────────────────────────

    private void card(GuiGraphics g, int x, int y, int w, int h, int accent,
                      Component label, String value, @Nullable Component under) {
        // A dark outline one unit outside, then the gradient body, then a 2-unit accent strip
        // across the top.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2B2118);
        g.fillGradient(x, y, x + w, y + h, 0xFF211B29, 0xFF15101B);
        g.fill(x, y, x + w, y + 2, accent);
        g.drawString(font, label, x + 6, y + 6, 0xFFB9B2C4);

        // The number carries the card, at twice the size.
        g.pose().pushPose();
        // Translate before scale, so the value's origin stays at card coordinates while its glyphs
        // double.
        g.pose().translate(x + 6, y + 17, 0);
        g.pose().scale(2.0f, 2.0f, 1.0f);
        g.drawString(font, value, 0, 0, 0xFFFFFFFF);
        g.pose().popPose();

        // The optional detail line sits below the doubled value.
        if (under != null) g.drawString(font, under, x + 6, y + 36, 0xFF9A93A6);
    }

    private void bar(GuiGraphics g, int x, int y, int w, int h, float fill,
                     Component text, int top, int bottom) {
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF2B2118);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF8A6A2E);
        g.fill(x, y, x + w, y + h, 0xFF0A070D);
        // Fill is a 0..1 fraction; width 300 at 0.25 puts the fill edge 75 units in. The filled
        // part, shimmer and edge marker are skipped when this rounds to zero width.
        int filled = x + Math.round(w * fill);
        if (filled > x) {
            g.fillGradient(x, y + 1, filled, y + h, top, bottom);
            g.fill(x, y + 1, filled, y + 2, 0x66FFFFFF);
            // The shimmer: a bright band sweeping across the filled part.
            int p = (int) ((System.currentTimeMillis() / 14) % (w + 60)) - 30;
            scissor(g, x, y + 1, filled, y + h);
            g.fill(x + p, y + 1, x + p + 14, y + h, 0x30FFFFFF);
            g.fill(x + p + 4, y + 1, x + p + 9, y + h, 0x40FFFFFF);
            g.disableScissor();
            // A bright edge marks where a partial fill stops; a full bar has none.
            if (fill < 1.0f) g.fill(filled - 1, y, filled + 1, y + h, 0xFFFFF3C4);
        }
        // Tenths.
        for (int i = 1; i < 10; i++) {
            // Dividers at each tenth; for width 300 they fall at x + 30, x + 60 and so on up to x
            // + 270.
            g.fill(x + w * i / 10, y + 1, x + w * i / 10 + 1, y + h - 1, 0x33000000);
        }
        // Vertically centres 8-unit-tall text in the bar.
        g.drawCenteredString(font, text, x + w / 2, y + (h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private static int moraleTop(int morale) {
        // Colour bands: below 20, 20 to 39, 40 to 69, and 70 upward; 35 falls in the second band.
        // moraleBottom uses the same thresholds for the gradient's lower colour.
        return morale < 20 ? 0xFFE05050 : morale < 40 ? 0xFFE0A040
                : morale < 70 ? 0xFFB8D86A : 0xFF7CF0B0;
    }

    private static int moraleBottom(int morale) {
        return morale < 20 ? 0xFF7A1E1E : morale < 40 ? 0xFF8A5A1E
                : morale < 70 ? 0xFF5A7A2A : 0xFF1E7A5A;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        float s = scale();
        // Undoes the translate and scale below, giving the mouse position in design units for all
        // hover tests.
        double vx = (mouseX - originX()) / s, vy = (mouseY - originY()) / s;
        Faction f = Faction.byOrdinal(data.faction());
        int accent = accent();
        DevNetwork.Overview d = dev();
        // Tooltip chosen while drawing; a later assignment wins, so the picker's tip replaces the
        // morale, arrival and post tips.
        List<Component> tipOverride = null;

        // From here to popPose, everything is drawn in design units.
        graphics.pose().pushPose();
        graphics.pose().translate(originX(), originY(), 0);
        graphics.pose().scale(s, s, 1.0f);

        // The frame.
        graphics.fill(-3, -3, WIDTH + 3, HEIGHT + 3, 0xFF1A140F);
        // Nested outlines around the body gradient, followed by a 36-unit header tinted with the
        // dimmed accent and an accent rule beneath it.
        graphics.fill(-2, -2, WIDTH + 2, HEIGHT + 2, 0xFF8A6A2E);
        graphics.fill(-1, -1, WIDTH + 1, HEIGHT + 1, 0xFF2B2118);
        graphics.fillGradient(0, 0, WIDTH, HEIGHT, 0xFF17121C, 0xFF0C090F);
        graphics.fillGradient(0, 0, WIDTH, 36, dim(accent, 0.45f), 0xFF17121C);
        graphics.fill(0, 36, WIDTH, 37, accent);

        graphics.renderItem(new ItemStack(ModItems.COLONY_HEART.get()), 10, 10);
        graphics.drawString(font, title.copy().withStyle(ChatFormatting.BOLD), 34, 10, GOLD);
        // The faction line is skipped when the ordinal matches no faction; capital takes
        // precedence over founded.
        if (f != null) {
            Component line = Component.translatable(f.translationKey());
            if (d != null && d.capital()) {
                line = line.copy().append(" · ").append(Component.translatable("heart.sydaza.capital")
                        .withStyle(ChatFormatting.GOLD));
            } else if (d != null && d.founded()) {
                line = line.copy().append(" · ").append(Component.translatable("heart.sydaza.founded"));
            }
            graphics.drawString(font, line, 34, 22, 0xFFD8D2E0);
        }
        Component lvl = Component.translatable("heart.sydaza.level", data.level());
        // Right-aligned with a 10-unit margin.
        graphics.drawString(font, lvl, WIDTH - 10 - font.width(lvl), 16, 0xFFFFFFFF);

        // Stat cards.
        int gap = 6, cardW = (WIDTH - 20 - gap * 2) / 3, cardY = 46;
        // Sum of raids won and lost; the raids card shows this total, with the split on its detail
        // line.
        int lost = data.raidsLost() + data.raidsWon();
        card(graphics, 10, cardY, cardW, 50, accent,
                Component.translatable("heart.sydaza.level_label"), String.valueOf(data.level()), null);
        card(graphics, 10 + cardW + gap, cardY, cardW, 50, accent,
                Component.translatable("heart.sydaza.citizens_label"), String.valueOf(data.citizens()), null);
        card(graphics, 10 + (cardW + gap) * 2, cardY, cardW, 50, accent,
                Component.translatable("heart.sydaza.raids_label"), String.valueOf(lost),
                Component.translatable("heart.sydaza.raids_detail", data.raidsWon(), data.raidsLost()));

        // A target of zero or less means there is no next level, so the bar is full and shows the
        // max text; otherwise 30 of 120 fills a quarter, and any overshoot is capped at full.
        float fill = data.prosperityNext() <= 0 ? 1.0f
                : Math.min(1.0f, (float) data.prosperity() / data.prosperityNext());
        Component prosText = data.prosperityNext() <= 0
                ? Component.translatable("heart.sydaza.max")
                : Component.translatable("heart.sydaza.prosperity", data.prosperity(), data.prosperityNext());
        bar(graphics, 10, 104, WIDTH - 20, 12, fill, prosText, 0xFFFFE590, 0xFFC9782A);

        // The living bars &mdash; only where there is a colony to ask.
        if (d != null) {
            // Passed to bar as morale / 100, so a value from 0 to 100 spans the bar.
            int morale = d.morale();
            Component mood = Component.translatable(ColonyMorale.moodKey(morale));
            bar(graphics, 10, 124, WIDTH - 20, 12, morale / 100.0f,
                    Component.translatable("heart.sydaza.morale", morale, mood),
                    moraleTop(morale), moraleBottom(morale));
            // The bar carries a tooltip: what is lifting morale, and what is not.
            if (vx >= 10 && vx < WIDTH - 10 && vy >= 122 && vy < 138) tipOverride = moraleTooltip(d);

            Component works = Component.translatable("heart.sydaza.works",
                    d.fields(), d.mines(), d.warehouses(), d.towers(), d.repairs());
            graphics.drawString(font, works, 10, 142, 0xFFB9B2C4);

            // The blocker string is appended to a translation key, so each blocker value needs its
            // own key; the info mark and its tooltip appear only once the colony is founded.
            if (d.founded() && !d.blocker().isEmpty()) {
                Component why = Component.translatable("heart.sydaza.arrival_" + d.blocker());
                if (vx >= 10 && vx < WIDTH - 10 && vy >= 140 && vy < 152) tipOverride = List.of(why);
                graphics.drawString(font, Component.literal("ℹ"), WIDTH - 16, 142, GOLD);
            }
        }

        graphics.drawString(font, Component.translatable("heart.sydaza.members").copy()
                .withStyle(ChatFormatting.BOLD), 10, 151, GOLD);
        if (manager()) {
            // The hint is drawn only for managers.
            Component post = Component.translatable("heart.sydaza.manage_hint");
            graphics.drawString(font, post, WIDTH - 10 - font.width(post), 151, 0xFF9A93A6);
        }

        // Outline and background of the list area, drawn before the rows.
        graphics.fill(5, 159, WIDTH - 5, LIST_BOTTOM + 1, 0xFF2B2118);
        graphics.fill(6, 160, WIDTH - 6, LIST_BOTTOM, 0xFF15101B);

        // The list &mdash; every role, the wheel finds the rest.
        scissor(graphics, 6, LIST_TOP, WIDTH - 6, LIST_BOTTOM);
        ColonyHeartPayload.Member hovered = null;
        boolean picker = picking >= 0;
        // Draws rows() + 1 members from scroll, so a partial row shows at the bottom under the
        // scissor; the size bound stops short lists early.
        for (int i = scroll; i < data.members().size() && i < scroll + rows() + 1; i++) {
            ColonyHeartPayload.Member m = data.members().get(i);
            int y = LIST_TOP + (i - scroll) * ROW;
            // Stripes follow the absolute index, so they move with the content when scrolling.
            graphics.fill(6, y, WIDTH - 6, y + ROW, i % 2 == 0 ? 0xFF1B1622 : 0xFF17121C);
            graphics.renderItem(new ItemStack(icon(role(m))), 10, y + 2);
            graphics.drawString(font, roleName(role(m)), 30, y + 6, 0xFFFFFFFF);

            Component status;
            int color;
            if (m.state() == 0) { // alive
                status = Component.translatable("heart.sydaza.alive", m.value());
                // Living-member colour: 50 or more is green, 25 to 49 amber, below 25 red.
                color = m.value() >= 50 ? OK : m.value() >= 25 ? 0xFFE0A030 : 0xFFD04040;
            } else if (m.state() == 1) { // returning
                // Countdown shown as minutes:seconds; 1140 ticks gives 57 s, shown as "0:57".
                int secs = ticksLeft(m) / 20;
                status = Component.translatable("heart.sydaza.returns",
                        String.format("%d:%02d", secs / 60, secs % 60));
                color = 0xFFE0A030;
            } else {
                status = Component.translatable("heart.sydaza.absent");
                color = 0xFFD04040;
            }
            graphics.drawString(font, status, 140, y + 6, color);

            if (m.state() != 0) {
                int bx = 210, by = y + 1;
                // Compared against the payload's coin balance; an unaffordable button is greyed
                // and never highlighted.
                boolean afford = data.emeralds() >= m.cost();
                // Hover is suppressed while the picker is open, and the pointer must also be above
                // LIST_BOTTOM so a clipped partial row cannot be hovered.
                boolean over = !picker && vx >= bx && vx < bx + BUTTON_W && vy >= by && vy < y + ROW - 1 && vy < LIST_BOTTOM;
                int border = afford ? (over ? GOLD : OK) : 0xFF55505A;
                graphics.fill(bx - 1, by, bx + BUTTON_W + 1, y + ROW - 1, border);
                graphics.fillGradient(bx, by + 1, bx + BUTTON_W, y + ROW - 2,
                        over && afford ? 0xFF3A2D1E : 0xFF242030, 0xFF17131E);
                graphics.drawString(font, Component.translatable("heart.sydaza.recall"), bx + 6, y + 6,
                        afford ? 0xFFFFFFFF : 0xFF888888);
                // Coin icon and price sit at the right end of the button.
                graphics.renderItem(new ItemStack(coin()), bx + BUTTON_W - 38, y + 2);
                graphics.drawString(font, String.valueOf(m.cost()), bx + BUTTON_W - 19, y + 6,
                        afford ? 0xFFFFFFFF : 0xFFD04040);
                // Remembered so the affordability tooltip can be drawn after the pose is popped.
                if (over) hovered = m;
            } else if (manager() && role(m) != ColonistRole.ELDER && entityOf(i) >= 0) {
                // Every living resident but the Elder can be moved to another post.
                int bx = WIDTH - 10 - POST_W, by = y + 1;
                boolean over = !picker && vx >= bx && vx < bx + POST_W && vy >= by && vy < y + ROW - 1 && vy < LIST_BOTTOM;
                graphics.fill(bx - 1, by, bx + POST_W + 1, y + ROW - 1, over ? GOLD : 0xFF6A5A8A);
                graphics.fillGradient(bx, by + 1, bx + POST_W, y + ROW - 2,
                        over ? 0xFF3A2D1E : 0xFF242030, 0xFF17131E);
                graphics.drawCenteredString(font, Component.translatable("heart.sydaza.post"),
                        bx + POST_W / 2, y + 6, 0xFFFFFFFF);
                if (over) tipOverride = List.of(Component.translatable("heart.sydaza.post_hint"));
            }
        }
        // Ends the list clip before the scrollbar, footer and picker are drawn.
        graphics.disableScissor();

        // Scrollbar.
        if (data.members().size() > rows()) {
            // Thumb length follows the visible share, with a minimum of 12; 15 members give 122 ×
            // 6 / 15 = 48, and at the maximum scroll of 9 its top is at (122 - 48) × 1 = 74.
            int track = LIST_BOTTOM - LIST_TOP;
            int thumb = Math.max(12, track * rows() / data.members().size());
            int top = (int) ((track - thumb) * ((float) scroll / (data.members().size() - rows())));
            graphics.fill(WIDTH - 9, LIST_TOP + top, WIDTH - 7, LIST_TOP + top + thumb, 0xFF8A6A2E);
        }

        // Coins.
        graphics.fill(0, LIST_BOTTOM + 4, WIDTH, LIST_BOTTOM + 5, 0xFF2B2118);
        graphics.renderItem(new ItemStack(coin()), 10, LIST_BOTTOM + 9);
        graphics.drawString(font, Component.translatable("heart.sydaza.emeralds",
                Currency.amount(people(), data.emeralds())), 30, LIST_BOTTOM + 13, 0xFFFFFFFF);

        // The picker is drawn last so it covers the panel, and its tooltip replaces any other.
        if (picker) tipOverride = renderPicker(graphics, vx, vy);

        graphics.pose().popPose();

        // The tooltip itself &mdash; from screen coordinates, so it fits the screen
        // at any scale.
        if (tipOverride != null) {
            // A post, morale, arrival or picker tip takes precedence over the recall hint.
            graphics.renderComponentTooltip(font, tipOverride, mouseX, mouseY);
        } else if (hovered != null) {
            // Shows either the recall hint or a not-enough-coins message, both naming the price.
            graphics.renderTooltip(font, Component.translatable(
                    data.emeralds() >= hovered.cost() ? "heart.sydaza.recall_hint" : "heart.sydaza.recall_poor",
                    Currency.amount(people(), hovered.cost())), mouseX, mouseY);
        }
    }

    private List<Component> moraleTooltip(DevNetwork.Overview d) {
        // Starts with a heading showing current and target morale, adds one line per factor, and
        // ends with an effects line.
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("heart.sydaza.morale_title", d.morale(), d.target())
                .withStyle(ChatFormatting.GOLD));
        // These names pair with d.factors() by index; the loop stops at the shorter of the two
        // arrays, so any extra factors go unlisted.
        String[] names = {"food", "light", "decor", "music", "losses", "housing", "pride"};
        for (int i = 0; i < names.length && i < d.factors().length; i++) {
            int v = d.factors()[i];
            // Housing and pride are only listed when they count.
            if (v == 0 && (i == 5 || i == 6)) continue;
            // Positive values show in green with a plus sign, negative in red and zero in grey.
            ChatFormatting c = v > 0 ? ChatFormatting.GREEN : v < 0 ? ChatFormatting.RED : ChatFormatting.GRAY;
            lines.add(Component.translatable("heart.sydaza.morale_" + names[i])
                    .append(": ").append(Component.literal((v > 0 ? "+" : "") + v).withStyle(c)));
        }
        lines.add(Component.translatable("heart.sydaza.morale_effects").withStyle(ChatFormatting.GRAY));
        return lines;
    }

    // ── Posting ────────────────────────────────────────────────────────────────

    private List<DevNetwork.Quota> postChoices() {
        // Empty when no overview is known, which leaves the picker with only its heading and
        // cancel line.
        List<DevNetwork.Quota> out = new ArrayList<>();
        DevNetwork.Overview d = dev();
        if (d == null) return out;
        for (DevNetwork.Quota q : d.quotas()) {
            // The Elder post is never offered, in line with the Elder not being movable.
            if (q.role() == ColonistRole.ELDER.ordinal()) continue;
            out.add(q);
        }
        return out;
    }

    private int pickerX() {
        // (320 - 260) / 2 = 30.
        return (WIDTH - PICK_W) / 2;
    }

    private int pickerY() {
        // Two columns, so the row count rounds up; 14 choices make 7 rows, a height of 30 + 140 =
        // 170 and a top of (312 - 170) / 2 = 71, never less than 40.
        int rows = (postChoices().size() + 1) / 2;
        return Math.max(40, (HEIGHT - (30 + rows * ROW)) / 2);
    }

    /**
     * Picker row height; pickerY sizes the overlay with ROW, which has the same value.
     */
    private static final int PICK_ROW = 20;

    @Nullable
    private List<Component> renderPicker(GuiGraphics g, double vx, double vy) {
        List<DevNetwork.Quota> choices = postChoices();
        int x = pickerX(), y = pickerY();
        // Uses the same layout arithmetic as pickerY and mouseClicked; all three must stay in step
        // for clicks to land on the drawn cells.
        int rows = (choices.size() + 1) / 2, h = 30 + rows * PICK_ROW;

        g.pose().pushPose();
        // Pushed forward in depth so the dimming layer and overlay cover the item icons drawn in
        // the list.
        g.pose().translate(0, 0, 300);
        // Dims the whole panel behind the picker.
        g.fill(0, 0, WIDTH, HEIGHT, 0xA0000000);
        g.fill(x - 2, y - 2, x + PICK_W + 2, y + h + 2, 0xFF8A6A2E);
        g.fillGradient(x, y, x + PICK_W, y + h, 0xFF211B29, 0xFF15101B);

        // Guards against a picking index past the end of the list by falling back to a heading
        // with no current role.
        ColonistRole current = picking < data.members().size() ? role(data.members().get(picking)) : null;
        Component head = current == null
                ? Component.translatable("heart.sydaza.post_title_none")
                : Component.translatable("heart.sydaza.post_title", roleName(current));
        g.drawCenteredString(font, head, x + PICK_W / 2, y + 6, GOLD);

        List<Component> tip = null;
        // (260 - 12) / 2 = 124 units per column; choice i goes to column i % 2 and row i / 2.
        int colW = (PICK_W - 12) / 2;
        for (int i = 0; i < choices.size(); i++) {
            DevNetwork.Quota q = choices.get(i);
            ColonistRole r = roleOf(q.role());
            int cx = x + 6 + (i % 2) * colW, cy = y + 20 + (i / 2) * PICK_ROW;
            // A post is full once it has its target count; the member's own post is flagged
            // separately.
            boolean full = q.have() >= q.target(), same = r == current;
            boolean over = vx >= cx && vx < cx + colW - 4 && vy >= cy && vy < cy + PICK_ROW - 2;

            // Grey for the current post, dull red for a full one, gold when hovered, green
            // otherwise.
            int border = same ? 0xFF55505A : full ? 0xFF6A3030 : over ? GOLD : OK;
            g.fill(cx - 1, cy - 1, cx + colW - 3, cy + PICK_ROW - 1, border);
            g.fillGradient(cx, cy, cx + colW - 4, cy + PICK_ROW - 2,
                    over && !full && !same ? 0xFF3A2D1E : 0xFF242030, 0xFF17131E);
            g.renderItem(new ItemStack(icon(r)), cx + 1, cy + 1);
            // The name is cut to fit the space between the icon and the count.
            g.drawString(font, font.plainSubstrByWidth(roleName(r).getString(), colW - 50),
                    cx + 19, cy + 5, same || full ? 0xFF888888 : 0xFFFFFFFF);
            String count = q.have() + "/" + q.target();
            g.drawString(font, count, cx + colW - 8 - font.width(count), cy + 5,
                    full ? 0xFFD04040 : OK);
            if (over) {
                // The tip says why a cell cannot be chosen, or invites the pick.
                tip = List.of(Component.translatable(same ? "heart.sydaza.post_same"
                        : full ? "heart.sydaza.post_full" : "heart.sydaza.post_pick",
                        roleName(r)));
            }
        }
        g.drawCenteredString(font, Component.translatable("heart.sydaza.post_cancel"),
                x + PICK_W / 2, y + h - 10, 0xFF9A93A6);
        g.pose().popPose();
        return tip;
    }

    // ── Input, in design space ─────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same conversion as render, so hit tests line up with what was drawn.
        double vx = (mouseX - originX()) / scale(), vy = (mouseY - originY()) / scale();

        // While the picker is open it takes every click: a click on a cell may send a request, and
        // any click, on a cell or elsewhere, closes it.
        if (picking >= 0) {
            List<DevNetwork.Quota> choices = postChoices();
            int x = pickerX(), y = pickerY(), colW = (PICK_W - 12) / 2;
            for (int i = 0; i < choices.size(); i++) {
                int cx = x + 6 + (i % 2) * colW, cy = y + 20 + (i / 2) * PICK_ROW;
                if (vx >= cx && vx < cx + colW - 4 && vy >= cy && vy < cy + PICK_ROW - 2) {
                    DevNetwork.Quota q = choices.get(i);
                    // Resolved again at click time, so a member no longer matched to a resident
                    // sends nothing.
                    int entity = entityOf(picking);
                    // Only to a post with room, and not the one already held.
                    if (entity >= 0 && q.have() < q.target() && q.role() != data.members().get(picking).role()) {
                        // Sends a Manage request with the resident's entity id and the chosen
                        // role's ordinal; no reply is awaited here.
                        PacketDistributor.sendToServer(new DevNetwork.Manage(1, entity, q.role()));
                        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                                SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    }
                    picking = -1;
                    return true;
                }
            }
            picking = -1;
            return true;
        }

        // Mirrors the drawing loop, including the partial last row, with the same vertical bounds
        // as the hover tests.
        for (int i = scroll; i < data.members().size() && i < scroll + rows() + 1; i++) {
            ColonyHeartPayload.Member m = data.members().get(i);
            int y = LIST_TOP + (i - scroll) * ROW;
            if (vy < y + 1 || vy >= y + ROW - 1 || vy >= LIST_BOTTOM) continue;

            if (m.state() != 0) {
                int bx = 210;
                // Recall is sent only when the balance covers the cost, the same test that colours
                // the button.
                if (vx >= bx && vx < bx + BUTTON_W && data.emeralds() >= m.cost()) {
                    // The request carries the member's role and state rather than its list index.
                    PacketDistributor.sendToServer(new PayRespawnPayload(m.role(), m.state()));
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f));
                    return true;
                }
            } else if (manager() && role(m) != ColonistRole.ELDER && entityOf(i) >= 0) {
                // Uses the same conditions as drawing, so only a visible post button can open the
                // picker.
                int bx = WIDTH - 10 - POST_W;
                if (vx >= bx && vx < bx + POST_W) {
                    // Records the row's member index; entityOf is checked again against it when a
                    // post is picked.
                    picking = i;
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    return true;
                }
            }
        }
        // Clicks outside any button fall through to the base screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the picker and is consumed, so the panel stays open; with no picker
        // open, Escape falls through to the base handling.
        if (picking >= 0 && keyCode == 256) { // Escape
            picking = -1;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is ignored while the picker is open but still reported as handled.
        if (picking >= 0) return true;
        // Moves one row per wheel event whatever the delta's size; a positive delta moves toward
        // the top of the list.
        this.scroll -= (int) Math.signum(scrollY);
        clampScroll();
        return true;
    }
}
