/*
 * Shows a client menu for one Elder entity, built entirely from the latest ElderMenuPayload. The
 * constructor and update() store the payload and the dialogue, isFor() compares entity ids, and
 * render() draws the banner, option column, dialogue log, orders and challenge counters each
 * frame. render() and mouseClicked() both rebuild the option list and run the same layout helpers
 * and screen-to-virtual mapping, so a button is clickable exactly where it is drawn. Clicks go
 * through click(), which plays a sound and either opens the final-choice screen or sends an
 * ElderActionPayload carrying an action code and an argument.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.network.ElderActionPayload;
import com.sydaza.sydaza.network.ElderMenuPayload;
import com.sydaza.sydaza.quests.client.FinalChoiceScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Elder's menu.
 *
 * <p><b>Auto-scales to the window.</b> The menu is laid out on a fixed virtual canvas at its
 * natural size and drawn scaled down as far as needed to fit, so every panel and button keeps its
 * position relative to every other.
 */
public class ElderScreen extends Screen {
    /** The menu's natural width; everything else is laid out against it. */
    private static final int WIDTH = 340;
    /**
     * Heading colour, and the border of a hovered, enabled button.
     */
    private static final int GOLD = 0xFFE9C46A;
    /**
     * Marks met order counts and finished orders, and is the accent for every faction except
     * Igneen.
     */
    private static final int OK = 0xFF59C36A;

    /**
     * The latest payload; update() replaces it, and every render and click reads from it, so the
     * menu follows the newest state it was given.
     */
    private ElderMenuPayload data;

    /** Everything said so far in this conversation, oldest first. */
    private final List<Component> dialogue = new ArrayList<>();

    /**
     * Seeds the log with the payload's opening lines; update() may later replace them.
     */
    public ElderScreen(ElderMenuPayload data) {
        super(Component.translatable("elderui.sydaza.title"));
        this.data = data;
        this.dialogue.addAll(data.lines());
    }

    /** Whether this menu belongs to the Elder with the given id. */
    public boolean isFor(int entityId) {
        return data.entityId() == entityId;
    }

    /** Refreshes the live state and replaces the dialogue when new lines arrive. */
    public void update(ElderMenuPayload data) {
        // A payload with no lines only refreshes state, so routine updates leave the log intact;
        // new lines replace the whole log rather than being appended.
        this.data = data;
        if (!data.lines().isEmpty()) {
            dialogue.clear();
            dialogue.addAll(data.lines());
        }
    }

    /**
     * Returning false keeps a single-player world running while the menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ===== Layout (virtual pixels, scaled to fit) =====

    /** The lowest top of the Orders panel, so few-button panels stay tall. */
    private static final int MIN_ORDERS_Y = 194;

    /** Where the Orders panel starts, in virtual pixels; grows with the button column. */
    private int ordersY() {
        // Sits 8 below where the next button would go. With five options, buttonY(5) = 182 gives
        // 190, so the minimum 194 wins; with eight options, 254 + 8 = 262.
        return Math.max(MIN_ORDERS_Y, buttonY(options().size()) + 8);
    }

    /** Orders header, one row per order, and the challenge counters after them. */
    private int panelHeight() {
        // Space for at least three rows is kept even with fewer orders; the trailing 46 holds the
        // challenge counters drawn at height - 40.
        int orders = Math.max(3, data.orders().size());
        return ordersY() + 12 + orders * ORDER_H + 46;
    }

    /** The factor that fits the menu to the window. */
    private float scale() {
        // Each axis keeps an 8-pixel margin on each side, and the result is capped at 1 so the
        // menu is never enlarged. For a 400x300 window and panel height 318: fitW = 384/340 ≈
        // 1.13, fitH = 284/318 ≈ 0.89, so the scale is 0.89.
        float fitW = (width - 16) / (float) WIDTH;
        float fitH = (height - 16) / (float) panelHeight();
        return Math.min(1f, Math.min(fitW, fitH));
    }

    private float originX() {
        // Centres the scaled panel; render and mouseClicked both use these origins, so drawing and
        // hit-testing agree.
        return (width - WIDTH * scale()) / 2f;
    }

    private float originY() {
        return (height - panelHeight() * scale()) / 2f;
    }

    private int accent() {
        // The Igneen faction gets its own colour; every other faction, including an unknown
        // ordinal, uses OK.
        return data.faction() == Faction.IGNEEN.ordinal() ? 0xFFE07B39 : OK;
    }

    /** Darkens a colour by the given factor, keeping it opaque. */
    private static int dim(int rgb, float factor) {
        // Each channel is scaled and truncated, and alpha is forced opaque. OK at 0.45 gives
        // 0x59→40, 0xC3→87 and 0x6A→47, which is 0xFF28572F.
        int r = (int) (((rgb >> 16) & 0xFF) * factor);
        int g = (int) (((rgb >> 8) & 0xFF) * factor);
        int b = (int) ((rgb & 0xFF) * factor);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // ===== The option column =====

    private static final int BUTTON_H = 20;
    /**
     * The dialogue log starts at x 150, clear of this 10 + 128 column.
     */
    private static final int BUTTON_W = 128;

    /** One menu row: the action it fires and whether it is usable just now. */
    private record Option(Component label, int action, boolean enabled) {
    }

    /** The currently available options, top to bottom. */
    private List<Option> options() {
        // Rebuilt from the payload on every call, so render and mouseClicked see the same list for
        // the same payload, and a row's index fixes its y through buttonY.
        List<Option> out = new ArrayList<>();
        if (data.hostile()) {
            // A hostile Elder only offers tribute.
            out.add(new Option(Component.translatable("elderui.sydaza.tribute"), 7, true));
            return out;
        }
        // The final-quest option takes the main-quest slot, so the rows below keep their positions
        // either way.
        if (data.extra().getBoolean("final")) {
            out.add(new Option(Component.translatable("elderui.sydaza.final").withStyle(ChatFormatting.LIGHT_PURPLE),
                    8, true));
        } else {
            out.add(new Option(Component.translatable("elderui.sydaza.main"), 1,
                    data.mainAvailable()));
        }
        out.add(new Option(Component.translatable("elderui.sydaza.side"), 2,
                data.sideAvailable()));
        out.add(new Option(Component.translatable("elderui.sydaza.shop"), 3,
                data.shop()));
        out.add(new Option(Component.translatable("elderui.sydaza.swear"), 4,
                data.canSwear()));

        // The emblem: state 2 means already received, only state 1 can be claimed.
        Component emblemText = data.emblem() == 2
                ? Component.translatable("elderui.sydaza.emblem_received")
                : Component.translatable("elderui.sydaza.emblem");
        // Any emblem state other than 1 or 2 shows the plain label, disabled.
        out.add(new Option(emblemText, 5, data.emblem() == 1));

        if (data.extra().getBoolean("journal")) {
            out.add(new Option(Component.translatable("elderui.sydaza.journal"), 9,
                    true));
        }

        // Assault: 1 means available, higher values show the option locked.
        int assault = data.extra().getInt("assault");
        // Zero or negative leaves the option out entirely.
        if (assault > 0) {
            out.add(new Option(Component.translatable("elderui.sydaza.assault"), 10,
                    assault == 1));
        }

        if (data.extra().getBoolean("diplomacy")) {
            out.add(new Option(Component.translatable("elderui.sydaza.diplomacy"),
                    11, true));
        }
        return out;
    }

    private static int buttonX() {
        return 10;
    }

    private static int buttonY(int i) {
        // Rows are 20 high with a 4-pixel gap: row 0 at 62, row 1 at 86, row 2 at 110.
        return 62 + i * (BUTTON_H + 4);
    }

    private void button(GuiGraphics g, int x, int y, int w, Component label, boolean enabled, boolean hovered) {
        // Disabled is checked before hovered, so a disabled button never shows the hover border.
        int border = !enabled ? 0xFF55505A : hovered ? GOLD : accent();
        // The border is a fill one pixel larger on each side, then covered by the body gradient.
        g.fill(x - 1, y - 1, x + w + 1, y + BUTTON_H + 1, border);
        // The hovered button gets a lighter top.
        int top = hovered && enabled ? 0xFF3A2D1E : 0xFF242030;
        g.fillGradient(x, y, x + w, y + BUTTON_H, top, 0xFF17131E);
        g.drawCenteredString(font, label, x + w / 2, y + 6, enabled ? 0xFFFFFFFF : 0xFF888888);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        float s = scale();
        // Shadows Screen.height; from here on, height means the virtual panel height, not the
        // window height.
        int height = panelHeight();
        // Mouse into virtual space, so hit-testing follows the pixels actually drawn.
        double vx = (mouseX - originX()) / s;
        double vy = (mouseY - originY()) / s;

        int accent = accent();
        Faction faction = Faction.byOrdinal(data.faction());

        graphics.pose().pushPose();
        // Translate comes before scale, so the origin is in screen pixels and every coordinate
        // after this is virtual.
        graphics.pose().translate(originX(), originY(), 0);
        graphics.pose().scale(s, s, 1f);

        // Frame and body.
        graphics.fill(-3, -3, WIDTH + 3, height + 3, 0xFF1A140F);
        // Three nested fills, each a pixel smaller, leave three one-pixel rings around the body.
        graphics.fill(-2, -2, WIDTH + 2, height + 2, 0xFF8A6A2E);
        graphics.fill(-1, -1, WIDTH + 1, height + 1, 0xFF2B2118);
        graphics.fillGradient(0, 0, WIDTH, height, 0xFF17121C, 0xFF0C090F);
        // The top 36 pixels form the banner, shaded down from a dimmed accent, with a one-pixel
        // accent line below it.
        graphics.fillGradient(0, 0, WIDTH, 36, dim(accent, 0.45f), 0xFF17121C);
        graphics.fill(0, 36, WIDTH, 37, accent);

        // The banner.
        graphics.renderItem(new ItemStack(Items.BOOK), 10, 10);
        graphics.drawString(font, title.copy().withStyle(ChatFormatting.BOLD), 34, 10, GOLD);
        if (faction != null) {
            Component people = Component.translatable(faction.translationKey());
            graphics.drawString(font, people, 34, 22, 0xFFD8D2E0);
            // The rank in the sworn faction, when there is one.
            Faction sworn = Faction.byOrdinal(data.sworn());
            // Ranks 1 to 4 pick a key such as title.sydaza.rank.soldier.<id> for rank 2; rank 0 or
            // an out-of-range value shows nothing.
            int rank = data.extra().getInt("rank");
            String[] ranks = {"none", "recruit", "soldier", "champion", "hero"};
            if (sworn != null && rank > 0 && rank < ranks.length) {
                Component rankName = Component.translatable(
                        "title.sydaza.rank." + ranks[rank] + "." + sworn.id);
                Component rankLine = Component.translatable("elderui.sydaza.rank", rankName);
                // Placed 10 pixels right of the faction name, whose width depends on the language.
                graphics.drawString(font, rankLine, 34 + font.width(people) + 10, 22, accent);
            }
        }

        // Standing, right-aligned.
        MycilianReputation.Level level = MycilianReputation.levelOf(data.reputation());
        Component standing = Component.translatable("elderui.sydaza.standing",
                Component.translatable(level.translationKey()), data.reputation());
        // Its right edge sits 10 pixels in from the panel edge.
        graphics.drawString(font, standing, WIDTH - 10 - font.width(standing), 10, 0xFFFFFFFF);
        // Who you currently serve.
        Faction sworn = Faction.byOrdinal(data.sworn());
        Component servesLine = sworn == null
                ? Component.translatable("elderui.sydaza.serves_none")
                : Component.translatable("elderui.sydaza.serves",
                Component.translatable(sworn.translationKey()));
        graphics.drawString(font, servesLine, WIDTH - 10 - font.width(servesLine), 22, 0xFFB9B2C4);

        // The option column.
        graphics.drawString(font, Component.translatable("elderui.sydaza.say").copy().withStyle(ChatFormatting.BOLD), 10,
                46, GOLD);
        // Buttons never overlap, so at most one index is recorded; it chooses the tooltip drawn
        // after the pose is popped.
        int hovered = -1;
        List<Option> options = options();
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            // Half-open bounds keep the 4-pixel gaps and adjacent edges from matching two buttons.
            boolean mouseOver = vx >= buttonX() && vx < buttonX() + BUTTON_W
                    && vy >= buttonY(i) && vy < buttonY(i) + BUTTON_H;
            button(graphics, buttonX(), buttonY(i), BUTTON_W, option.label(), option.enabled(), mouseOver);
            if (mouseOver) {
                hovered = i;
            }
        }

        // The dialogue log.
        int logX = 150;
        // 180 pixels wide: from x 150 to 10 short of the right edge.
        int logW = WIDTH - logX - 10;
        graphics.drawString(font, Component.translatable("elderui.sydaza.dialogue").copy().withStyle(ChatFormatting.BOLD),
                logX, 46, GOLD);
        int logTop = 60;
        // The bottom follows ordersY, so more option buttons make the log taller.
        int logBottom = ordersY() - 14;
        graphics.fill(logX - 1, logTop - 1, logX + logW + 1, logBottom + 1, 0xFF2B2118);
        graphics.fill(logX, logTop, logX + logW, logBottom, 0xFF15101B);

        int y = logTop + 4;
        if (dialogue.isEmpty()) {
            graphics.drawWordWrap(font, Component.translatable("elderui.sydaza.hint"), logX + 5, y, logW - 10, 0xFF9A93A6);
        }
        for (Component line : dialogue) {
            // Lines wrap to the log width minus 5 pixels of padding on each side.
            for (FormattedCharSequence wrapped : font.split(line, logW - 10)) {
                // Once a line would pass the bottom, it is skipped. break only leaves this entry's
                // wrap loop, but y never shrinks, so every later line is skipped too and the
                // newest lines are the ones cut.
                if (y > logBottom - 10) {
                    break;
                }
                graphics.drawString(font, wrapped, logX + 5, y, 0xFFE8E4F0);
                // 9 pixels per wrapped line, plus 3 between entries.
                y += 9;
            }
            y += 3;
        }

        // Orders.
        int ordersY = ordersY();
        graphics.drawString(font, Component.translatable("elderui.sydaza.orders").copy().withStyle(ChatFormatting.BOLD), 10,
                ordersY, GOLD);
        int hoveredOrder = -1;
        for (int i = 0; i < data.orders().size(); i++) {
            ElderMenuPayload.Order order = data.orders().get(i);
            // Same row formula as mouseClicked; the two must match for clicks to land on the drawn
            // rows.
            int rowY = ordersY + 12 + i * ORDER_H;
            graphics.fill(10, rowY, WIDTH - 10, rowY + ORDER_H - 2,
                    i % 2 == 0 ? 0xFF1B1622 : 0xFF17121C);

            // The order names its item by an id string; ResourceLocation.parse throws on a
            // malformed id.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(order.item()));
            graphics.renderItem(new ItemStack(item), 14, rowY + 2);
            Component line = Component.translatable("elderui.sydaza.order_line", order.count(), item.getDescription());
            graphics.drawString(font, line, 34, rowY + 6, 0xFFFFFFFF);

            // What you have against what is wanted.
            Component have = Component.literal(order.have() + " / " + order.count());
            // OK when enough is held, another colour otherwise.
            graphics.drawString(font, have, 196, rowY + 6, order.have() >= order.count() ? OK : 0xFFD07070);

            // Bounty.
            graphics.renderItem(new ItemStack(Currency.coin(
                    data.faction() == Faction.IGNEEN.ordinal() ? Faction.IGNEEN : Faction.MYCILIAN)), 236, rowY + 2);
            // Drawn beside the coin, whose type follows the same Igneen-or-Mycilian choice as
            // accent().
            graphics.drawString(font, "x" + order.emeralds(), 254, rowY + 6, 0xFFFFFFFF);

            // The delivery button.
            boolean enabled = !order.done() && order.have() >= order.count();
            // The delivery button spans x 268 to 328; mouseClicked repeats these bounds and the
            // same enabled test.
            int bx = 268;
            boolean over = vx >= bx && vx < bx + 60 && vy >= rowY && vy < rowY + ORDER_H - 2;
            // A finished order keeps the OK border whatever the hover, and its label switches to
            // done.
            int border = order.done() ? OK : !enabled ? 0xFF55505A : over ? GOLD : accent;
            graphics.fill(bx - 1, rowY, bx + 61, rowY + ORDER_H - 2, border);
            graphics.fillGradient(bx, rowY + 1, bx + 60, rowY + ORDER_H - 3,
                    0xFF242030, 0xFF17131E);
            graphics.drawCenteredString(font, Component.translatable(order.done() ? "elderui.sydaza.done" : "elderui.sydaza.deliver"),
                    bx + 30, rowY + 6, enabled ? 0xFFFFFFFF : 0xFF888888);
            // Only an enabled, hovered delivery button brings up the order tooltip.
            if (over && enabled) {
                hoveredOrder = i;
            }
        }

        // Challenge counters.
        int challengeY = height - 40;
        // challengeY sits inside the 46 pixels panelHeight reserves after the last order row.
        graphics.fill(0, challengeY, WIDTH, challengeY + 1, 0xFF2B2118);
        graphics.drawString(font, Component.translatable("elderui.sydaza.challenges"), 10, challengeY + 6, GOLD);
        graphics.drawString(font, Component.translatable("elderui.sydaza.flawless", data.flawless()), 10,
                challengeY + 17, 0xFFFFFFFF);
        graphics.drawString(font, Component.translatable("elderui.sydaza.swift", data.swift()), 10,
                challengeY + 28, 0xFFFFFFFF);

        graphics.pose().popPose();

        // Tooltips, drawn after the pose pop so they read in screen space.
        if (hovered >= 0) {
            // The key follows the action code; default covers tribute (7) and any code not listed.
            Option option = options.get(hovered);
            String key = switch (option.action()) {
                case 1 -> "elderui.sydaza.main_hint";
                case 2 -> "elderui.sydaza.side_hint";
                case 3 -> "elderui.sydaza.shop_hint";
                case 4 -> "elderui.sydaza.swear_hint";
                case 5 -> data.emblem() == 2
                        ? "elderui.sydaza.emblem_claimed_hint" : "elderui.sydaza.emblem_hint";
                case 8 -> "elderui.sydaza.final_hint";
                case 9 -> "elderui.sydaza.journal_hint";
                case 10 -> option.enabled() ? "elderui.sydaza.assault_hint"
                        : "elderui.sydaza.assault_locked_hint";
                case 11 -> "elderui.sydaza.diplomacy_hint";
                default -> "elderui.sydaza.tribute_hint";
            };
            // Only the assault tooltip gets a computed argument, the banner price in the Elder's
            // faction currency; every other key gets the same fixed integer.
            Object argument = option.action() == 10
                    ? Currency.amount(data.faction() == Faction.IGNEEN.ordinal()
                    ? Faction.IGNEEN : Faction.MYCILIAN, data.extra().getInt("banner_price"))
                    : Integer.valueOf(95);
            // Text is wrapped to 220 pixels and placed at the raw screen mouse position.
            graphics.renderTooltip(font,
                    font.split(Component.translatable(key, argument), 220), mouseX, mouseY);
        } else if (hoveredOrder >= 0) {
            graphics.renderTooltip(font, Component.translatable("elderui.sydaza.order_hint"), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same transform as render, so clicks land on what was drawn.
        double vx = (mouseX - originX()) / scale();
        double vy = (mouseY - originY()) / scale();

        List<Option> options = options();
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            // Disabled options fall through, so a click on one goes on to the order check and then
            // to super.
            if (option.enabled() && vx >= buttonX() && vx < buttonX() + BUTTON_W
                    && vy >= buttonY(i) && vy < buttonY(i) + BUTTON_H) {
                click(option.action(), 0);
                return true;
            }
        }
        for (int i = 0; i < data.orders().size(); i++) {
            ElderMenuPayload.Order order = data.orders().get(i);
            int rowY = ordersY() + 12 + i * ORDER_H;
            int bx = 268;
            if (!order.done() && order.have() >= order.count()
                    && vx >= bx && vx < bx + 60 && vy >= rowY && vy < rowY + ORDER_H - 2) {
                // Delivery is action 6, with the order's index as its argument.
                click(6, i);
                return true;
            }
        }
        // Clicks outside every live button go to Screen's default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * action is the code to perform; arg is the order index for deliveries and 0 otherwise.
     */
    private void click(int action, int arg) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        // The final quest opens its own choice screen instead of going to the server.
        if (action == 8 && arg == 0) {
            // No packet is sent on this path.
            Minecraft.getInstance().setScreen(
                    new FinalChoiceScreen(this, data.entityId(), data.faction()));
            return;
        }
        PacketDistributor.sendToServer(new ElderActionPayload(data.entityId(), action, arg));

        // The shop option closes the menu, after its packet has been sent.
        if (action == 3) {
            onClose();
        }
    }

    /** Height of one order row in the panel. */
    private static final int ORDER_H = 22;
}
