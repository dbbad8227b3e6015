/*
 * Renders a read-only diplomacy page from the last DiplomacyStatusPayload and turns clicks on its
 * two buttons into DiplomacyActionPayload packets. The page is drawn at a fixed authored size,
 * then scaled and centred. The cursor is mapped back into that authored space, so render's hover
 * checks and mouseClicked's hits use the same rectangles. The screen keeps no state of its own
 * beyond the payload. Each new status replaces it through update, and the next frame redraws from
 * it.
 */
package com.sydaza.sydaza.colony.social.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.social.SocialItems;
import com.sydaza.sydaza.colony.social.net.DiplomacyActionPayload;
import com.sydaza.sydaza.colony.social.net.DiplomacyStatusPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Diplomacy table screen: a scaled page showing allegiance, reputation and
 * the truce, neutral, union, calendar and caravan sections, with a truce
 * button and a neutral button.
 */
public class DiplomacyScreen extends Screen {

    // Authored page size; the whole page scales down to fit the window.
    private static final int WIDTH = 384;
    private static final int HEIGHT = 330;

    /**
     * ARGB colours: GOLD is used for headings, the title and the hovered button border. SPORE and
     * EMBER colour the Mycilian and Igneen halves of the header and their reputation lines.
     */
    private static final int GOLD = 0xFFE9C46A;
    private static final int SPORE = 0xFF59C3B0;
    private static final int EMBER = 0xFFE07B39;
    private static final int TEXT = 0xFFE8E4F0;

    /**
     * Shared by drawing and hit-testing, so the clickable area always matches the drawn button.
     */
    private static final int BUTTON_H = 18;

    // Left column (truce, neutral) and right column (union, calendar, caravans).
    private static final int LEFT_X = 10;
    /**
     * The left column ends at 10 + 174 = 184, leaving a 16 px gap before the right column.
     */
    private static final int RIGHT_X = 200;
    private static final int COLUMN_W = 174;

    /**
     * Truce text is clipped at TRUCE_BUTTON_Y - 2, so it never runs under this button.
     */
    private static final int TRUCE_BUTTON_Y = 154;
    // Neutral action button, below the neutral section.
    private static final int NEUTRAL_BUTTON_Y = 266;

    /**
     * Read on every frame and click; it supplies the anchor sent back with each action and the
     * enabled flags that gate clicks.
     */
    private DiplomacyStatusPayload data;

    public DiplomacyScreen(DiplomacyStatusPayload data) {
        super(Component.translatable("diplomacy.sydaza.title"));
        this.data = data;
    }

    /**
     * SocialClient uses this to decide whether a status refreshes this screen or opens a new one
     * for another table.
     */
    public boolean isFor(BlockPos anchor) {
        return data.anchor().equals(anchor);
    }

    /**
     * Swaps in the whole payload; nothing is cached, so the next render shows it directly.
     */
    public void update(DiplomacyStatusPayload fresh) {
        this.data = fresh;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // --- Scaling: the page is laid out in authored pixels, then uniformly
    // scaled down to fit the window.

    private float scale() {
        // Leaves an 8 px margin on each side and never scales above 1. For a 320x240 window,
        // byWidth is 304/384 ≈ 0.79 and byHeight is 224/330 ≈ 0.679, so the scale is 0.679.
        float byWidth = (this.width - 16) / (float) WIDTH;
        float byHeight = (this.height - 16) / (float) HEIGHT;
        return Math.min(1.0f, Math.min(byWidth, byHeight));
    }

    private float originX() {
        // Centres the scaled page; in the 320x240 example, (320 - 384 * 0.679) / 2 ≈ 29.7.
        return (this.width - WIDTH * scale()) / 2.0f;
    }

    private float originY() {
        return (this.height - HEIGHT * scale()) / 2.0f;
    }

    /** Hit-test a point already converted to authored-pixel space. */
    private static boolean inside(double vx, double vy, int x, int y, int w, int h) {
        // Half-open on the right and bottom edges, so a point exactly at x + w is outside.
        return vx >= x && vx < x + w && vy >= y && vy < y + h;
    }

    private void button(GuiGraphics g, int x, int y, int w, Component label,
                        boolean enabled, boolean over) {
        // Grey when disabled, gold when hovered and enabled, dull brown otherwise.
        int border = !enabled ? 0xFF55505A : (over ? GOLD : 0xFF8A6A2E);
        g.fill(x - 1, y - 1, x + w + 1, y + BUTTON_H + 1, border);
        g.fillGradient(x, y, x + w, y + BUTTON_H,
                over && enabled ? 0xFF3A2D1E : 0xFF242030, 0xFF17131E);
        g.drawCenteredString(this.font, label, x + w / 2, y + 5, enabled ? 0xFFFFFFFF : 0xFF888888);
    }

    /** Wrap-draws paragraph lines, stopping before maxY; returns the end y. */
    private int lines(GuiGraphics g, List<Component> lines, int x, int y, int maxY) {
        // Each wrapped row takes 10 px. A row is drawn only if its 9 px glyph height fits above
        // maxY. The returned y is where the next row would start.
        for (Component line : lines) {
            for (FormattedCharSequence part : this.font.split(line, COLUMN_W)) {
                if (y + 9 > maxY) return y;
                g.drawString(this.font, part, x, y, TEXT);
                y += 10;
            }
            // Adds a 2 px gap between source paragraphs, but not between wrapped rows of one
            // paragraph.
            y += 2;
        }
        return y;
    }

    private void heading(GuiGraphics g, String key, int x, int y, int color) {
        g.drawString(this.font, Component.translatable(key).copy().withStyle(ChatFormatting.BOLD),
                x, y, color);
        // Draws a 1 px rule under the bold heading, spanning the column width.
        g.fill(x, y + 10, x + COLUMN_W, y + 11, 0xFF3A2D1E);
    }

    private Component neutralLabel() {
        // Mode 2 switches the label to renounce; mouseClicked and the tooltip test the same value.
        return Component.translatable(data.neutralMode() == 2
                ? "diplomacy.sydaza.neutral_renounce_button"
                : "diplomacy.sydaza.neutral_button");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Convert the cursor into authored-pixel space once; every
        // hit-test and hover check below works in those coordinates.
        float s = scale();
        // Inverts the translate-then-scale applied below: screen x = originX + vx * s.
        double vx = (mouseX - originX()) / s;
        double vy = (mouseY - originY()) / s;

        // Everything until popPose is drawn in authored pixels.
        graphics.pose().pushPose();
        graphics.pose().translate(originX(), originY(), 0);
        graphics.pose().scale(s, s, 1.0f);

        // Frame + page.
        graphics.fill(-3, -3, WIDTH + 3, HEIGHT + 3, 0xFF1A140F);
        graphics.fill(-2, -2, WIDTH + 2, HEIGHT + 2, 0xFF8A6A2E);
        graphics.fill(-1, -1, WIDTH + 1, HEIGHT + 1, 0xFF2B2118);
        graphics.fillGradient(0, 0, WIDTH, HEIGHT, 0xFF17121C, 0xFF0C090F);

        // Header: spore half and ember half.
        graphics.fillGradient(0, 0, WIDTH / 2, 36, 0xFF1F4A44, 0xFF17121C);
        graphics.fillGradient(WIDTH / 2, 0, WIDTH, 36, 0xFF5A2E16, 0xFF17121C);
        graphics.fill(0, 36, WIDTH / 2, 37, SPORE);
        graphics.fill(WIDTH / 2, 36, WIDTH, 37, EMBER);

        graphics.renderItem(new ItemStack(SocialItems.DIPLOMACY_TABLE_ITEM.get()), 10, 10);
        graphics.drawString(this.font, this.title.copy().withStyle(ChatFormatting.BOLD),
                34, 9, GOLD);

        Faction sworn = Faction.byOrdinal(data.allegiance());
        // Allegiance -2 means mediator. Otherwise, if Faction.byOrdinal yields no faction, the
        // player is shown as unsworn.
        Component standing = data.allegiance() == -2
                ? Component.translatable("diplomacy.sydaza.you_mediator")
                : (sworn == null
                ? Component.translatable("diplomacy.sydaza.you_none")
                : Component.translatable("diplomacy.sydaza.you_sworn",
                Component.translatable(sworn.translationKey())));
        graphics.drawString(this.font, standing, 34, 21, 0xFFD8D2E0);

        Component myc = Component.translatable("diplomacy.sydaza.rep_line",
                Component.translatable(Faction.MYCILIAN.translationKey()), data.mycilianRep());
        Component ign = Component.translatable("diplomacy.sydaza.rep_line",
                Component.translatable(Faction.IGNEEN.translationKey()), data.igneenRep());
        graphics.drawString(this.font, myc, WIDTH - 10 - this.font.width(myc), 9, SPORE);
        graphics.drawString(this.font, ign, WIDTH - 10 - this.font.width(ign), 21, EMBER);

        // Left column: truce.
        heading(graphics, "diplomacy.sydaza.section_truce", LEFT_X, 44, GOLD);
        lines(graphics, data.truceLines(), LEFT_X, 58, TRUCE_BUTTON_Y - 2);
        boolean overTruce = inside(vx, vy, LEFT_X, TRUCE_BUTTON_Y, COLUMN_W, BUTTON_H);
        button(graphics, LEFT_X, TRUCE_BUTTON_Y, COLUMN_W, data.truceLabel(),
                data.truceEnabled(), overTruce);

        // Left column: neutral.
        heading(graphics, "diplomacy.sydaza.section_neutral", LEFT_X, 182, GOLD);
        lines(graphics, data.neutralLines(), LEFT_X, 196, NEUTRAL_BUTTON_Y - 2);
        boolean overNeutral = inside(vx, vy, LEFT_X, NEUTRAL_BUTTON_Y, COLUMN_W, BUTTON_H);
        // The button is disabled only for neutral mode 0; this matches the click gate.
        button(graphics, LEFT_X, NEUTRAL_BUTTON_Y, COLUMN_W, neutralLabel(),
                data.neutralMode() != 0, overNeutral);

        // Right column: union, calendar, caravans.
        heading(graphics, "diplomacy.sydaza.section_union", RIGHT_X, 44, GOLD);
        // Each right-column section is clipped a few pixels above the next heading (168 before
        // 172, 236 before 240, 292 before the rule at 296).
        lines(graphics, data.unionLines(), RIGHT_X, 58, 168);

        heading(graphics, "diplomacy.sydaza.section_calendar", RIGHT_X, 172, GOLD);
        lines(graphics, data.calendarLines(), RIGHT_X, 186, 236);

        heading(graphics, "diplomacy.sydaza.section_caravans", RIGHT_X, 240, GOLD);
        lines(graphics, data.caravanLines(), RIGHT_X, 254, 292);

        // Result message, and a slim footer rule. The message wraps so a
        // long message can't spill off the page.
        graphics.fill(0, 296, WIDTH, 297, 0xFF2B2118);
        // Nothing is drawn for an empty message, leaving the footer blank.
        if (!data.message().getString().isEmpty()) {
            int y = 302;
            for (FormattedCharSequence part : this.font.split(data.message(), WIDTH - 20)) {
                // Rows start at 302 and stop once y exceeds 320, so at most two rows (302 and 312)
                // are shown.
                if (y > HEIGHT - 10) break;
                graphics.drawString(this.font, part, 10, y, 0xFFFFF2C0);
                y += 10;
            }
        }

        // Popped before the tooltips, so they draw at real mouse coordinates and unscaled.
        graphics.pose().popPose();

        // Hover does not check enabled, so a hint also shows over a disabled button. Truce takes
        // priority if both tests pass.
        if (overTruce) {
            graphics.renderTooltip(this.font,
                    Component.translatable("diplomacy.sydaza.truce_hint"), mouseX, mouseY);
        } else if (overNeutral) {
            graphics.renderTooltip(this.font,
                    Component.translatable(data.neutralMode() == 2
                            ? "diplomacy.sydaza.neutral_renounce_hint"
                            : "diplomacy.sydaza.neutral_hint"), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Convert to authored-pixel space so a click lands on exactly what
        // the hover highlight showed.
        double vx = (mouseX - originX()) / scale();
        double vy = (mouseY - originY()) / scale();
        // Each button acts only when it is enabled, mirroring how it is drawn. Action 1 is the
        // truce.
        if (data.truceEnabled()
                && inside(vx, vy, LEFT_X, TRUCE_BUTTON_Y, COLUMN_W, BUTTON_H)) {
            send(1);
            return true;
        }
        if (data.neutralMode() != 0
                && inside(vx, vy, LEFT_X, NEUTRAL_BUTTON_Y, COLUMN_W, BUTTON_H)) {
            // Mode 2 sends the renounce action (3); any other shown mode sends 2.
            send(data.neutralMode() == 2 ? 3 : 2);
            return true;
        }
        // Clicks outside both enabled buttons fall through to the default Screen handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void send(int action) {
        // The click sound plays locally; the action carries the anchor from the current payload.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        PacketDistributor.sendToServer(new DiplomacyActionPayload(data.anchor(), action));
    }
}
