/*
 * Shows a board's bounty offers and the player's current hunt from a CompoundTag sent by the
 * server, and turns clicks into action packets sent back to it. The tag holds "offers" (a list of
 * compounds), an optional "active" compound, the village's "people" and "pay" faction ordinals and
 * a "mult" percentage. render and mouseClicked compute the same row and button rectangles from
 * left, top and ROW_H, so a layout change in one must be made in the other. The screen never edits
 * the tag itself; its owner replaces it through update, and isFor tells which board a refreshed
 * tag belongs to.
 */
package com.sydaza.sydaza.quests.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.quests.EliteNames;
import com.sydaza.sydaza.quests.QuestNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

// The bounty board: offers to hunt named elites, one hunt at a time.
public class BountyBoardScreen extends Screen {

    /**
     * Panel size in pixels; init centers a box of this size and render draws its frame from it.
     */
    private static final int W = 320;
    private static final int H = 236;
    /**
     * Vertical pitch of one offer row; each row's fill is 4 pixels shorter, leaving a gap between
     * rows.
     */
    private static final int ROW_H = 46;
    private static final int GOLD = 0xFFE9C46A;

    /**
     * Position of the board block, sent with every action so the server knows which board it
     * applies to.
     */
    private final BlockPos board;
    /**
     * Not final because update swaps in a fresh tag; render and mouseClicked read it anew on every
     * call, so the swap shows on the next frame.
     */
    private CompoundTag data;
    private int left = 0;
    private int top = 0;

    public BountyBoardScreen(BlockPos board, CompoundTag data) {
        super(Component.translatable("bountyui.sydaza.title"));
        this.board = board;
        this.data = data;
    }

    /**
     * Lets a caller holding a refreshed tag check that this open screen shows the same board
     * before calling update.
     */
    public boolean isFor(BlockPos pos) { return board.equals(pos); }

    public void update(CompoundTag fresh) { this.data = fresh; }

    @Override
    protected void init() {
        left = (this.width - W) / 2;
        // Centered, but the top edge is clamped to 4 pixels so the title stays on screen in a
        // window shorter than H; the left edge has no such clamp.
        top = Math.max(4, (this.height - H) / 2);
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * A hunt is in progress only when "active" is present as a compound, and its presence blocks
     * accepting any other offer.
     */
    private boolean hasActive() { return data.contains("active", Tag.TAG_COMPOUND); }

    /**
     * Offers of type "renegade" get their own label; any other type string is parsed as a resource
     * location and looked up in the entity type registry for its display name.
     */
    private static Component target(CompoundTag offer) {
        String type = offer.getString("type");
        return type.equals("renegade")
                ? Component.translatable("bountyui.sydaza.renegade")
                : BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(type)).getDescription();
    }

    /**
     * Draws a button by hand rather than as a widget: a 1-pixel border outside a 16-pixel-tall
     * gradient, a gold border on hover, a grey border and label when disabled, and hover shading
     * only when enabled.
     */
    private void button(GuiGraphics g, int x, int y, int w, Component label, boolean enabled, boolean over) {
        int border = !enabled ? 0xFF55505A : (over ? GOLD : 0xFF8A6A2E);
        g.fill(x - 1, y - 1, x + w + 1, y + 17, border);
        g.fillGradient(x, y, x + w, y + 16, (over && enabled) ? 0xFF3A2D1E : 0xFF2A2018, 0xFF17131E);
        g.drawCenteredString(this.font, label, x + w / 2, y + 4, enabled ? 0xFFFFFFFF : 0xFF888888);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not,
     * so adjacent rectangles never both match.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int right = left + W;
        int bottom = top + H;
        g.fill(left - 2, top - 2, right + 2, bottom + 2, 0xFF1E140C);
        g.fill(left, top, right, bottom, 0xFF5A3C22);
        g.fill(left + 3, top + 3, right - 3, bottom - 3, 0xFF2A1F17);

        g.drawString(this.font, this.title.copy().withStyle(ChatFormatting.BOLD), left + 10, top + 9, GOLD);

        // Ordinal of the player's village faction; a null result means no village, which also
        // hides the reputation line in every row.
        Faction faction = Faction.byOrdinal(data.getInt("people"));
        Component who = faction == null
                ? Component.translatable("bountyui.sydaza.no_village")
                : Component.translatable("bountyui.sydaza.village", Component.translatable(faction.translationKey()));
        g.drawString(this.font, who, right - 10 - this.font.width(who), top + 9, 0xFFB9B2C4);
        int mult = data.getInt("mult");
        // mult is a percentage, so only values above 100 show a bonus, given as the excess: 125
        // shows 25.
        if (mult > 100) {
            Component mm = Component.translatable("bountyui.sydaza.bonus", mult - 100);
            g.drawString(this.font, mm, right - 10 - this.font.width(mm), top + 20, 0xFF59C36A);
        }

        ListTag offers = data.getList("offers", Tag.TAG_COMPOUND);
        boolean active = hasActive();
        for (int i = 0; i < offers.size(); i++) {
            CompoundTag o = offers.getCompound(i);
            // Rows start 32 pixels below the top; row 2 begins at top + 32 + 92 = top + 124.
            int y = top + 32 + i * ROW_H;
            g.fill(left + 8, y, right - 8, y + ROW_H - 4, (i % 2 == 0) ? 0xFF3A2C20 : 0xFF33271D);

            Component name = EliteNames.fullName(o.getString("name"), o.getInt("epithet"));
            g.drawString(this.font, name.copy().withStyle(ChatFormatting.BOLD), left + 13, y + 4, 0xFFFF9A6A);
            // The stored tier is zero-based and shown one higher.
            g.drawString(this.font, Component.translatable("bountyui.sydaza.tier",
                    target(o), o.getInt("tier") + 1), left + 13, y + 15, 0xFFD8D2E0);
            g.drawString(this.font, Component.translatable("bountyui.sydaza.where",
                    Component.translatable(o.getString("dir")), o.getInt("dist")), left + 13, y + 26, 0xFFB9B2C4);

            // Base emeralds are scaled by the percentage and rounded to the nearest coin: 10
            // emeralds at 125 gives 12.5, which rounds to 13.
            int reward = (int) Math.round(o.getInt("emeralds") * mult / 100.0);
            Faction payer = Faction.byOrdinal(data.getInt("pay"));
            // Coins are drawn in the paying faction's currency, falling back to the Mycilian coin
            // when "pay" does not map to a faction.
            g.renderItem(new ItemStack(Currency.coin(payer == null ? Faction.MYCILIAN : payer)), right - 140, y + 4);
            g.drawString(this.font, "x" + reward, right - 122, y + 9, 0xFFFFFFFF);
            ItemStack loot = new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(o.getString("item"))), o.getInt("count"));
            g.renderItem(loot, right - 98, y + 4);
            // Decorations draw the stack count over the item icon.
            g.renderItemDecorations(this.font, loot, right - 98, y + 4);
            if (faction != null) {
                g.drawString(this.font, Component.translatable("bountyui.sydaza.rep", o.getInt("rep")),
                        right - 140, y + 26, 0xFF59C36A);
            }

            boolean taken = o.getBoolean("taken");
            // Accept is disabled for an offer already taken and for every offer while a hunt is
            // active.
            boolean canTake = !active && !taken;
            int bx = right - 70;
            button(g, bx, y + 4, 56,
                    Component.translatable(taken ? "bountyui.sydaza.taken" : "bountyui.sydaza.accept"),
                    canTake, inside(mouseX, mouseY, bx, y + 4, 56, 16));
        }

        // The active hunt.
        int ay = top + 32 + 3 * ROW_H + 2;
        // The active section is placed as if three offer rows were shown, at top + 32 + 138 + 2 =
        // top + 172, whatever the list size.
        g.fill(left + 8, ay - 3, right - 8, ay - 2, 0xFF8A6A2E);
        g.drawString(this.font, Component.translatable("bountyui.sydaza.active")
                .withStyle(ChatFormatting.BOLD), left + 13, ay + 2, GOLD);
        // With no hunt the section shows a placeholder and no buttons, and mouseClicked likewise
        // ignores this area.
        if (!active) {
            g.drawString(this.font, Component.translatable("bountyui.sydaza.none"), left + 13, ay + 15, 0xFF9A93A6);
            return;
        }
        CompoundTag a = data.getCompound("active");
        boolean done = a.getBoolean("done");
        g.drawString(this.font, EliteNames.fullName(a.getString("name"), a.getInt("epithet")), left + 13, ay + 15, 0xFFFF9A6A);
        // While unfinished the hunt shows its direction and distance; once "done" is set it shows
        // a completion line instead.
        Component progress = done
                ? Component.translatable("bountyui.sydaza.done").withStyle(ChatFormatting.GREEN)
                : Component.translatable("bountyui.sydaza.hunting",
                        Component.translatable(a.getString("dir")), a.getInt("dist"));
        g.drawString(this.font, progress, left + 13, ay + 27, 0xFFD8D2E0);
        int ax = right - 132;
        // Claim is enabled only once the hunt is done; abandon is always enabled.
        button(g, ax, ay + 14, 60, Component.translatable("bountyui.sydaza.claim"), done,
                inside(mouseX, mouseY, ax, ay + 14, 60, 16));
        button(g, ax + 66, ay + 14, 54, Component.translatable("bountyui.sydaza.abandon"), true,
                inside(mouseX, mouseY, ax + 66, ay + 14, 54, 16));
    }

    /**
     * Hit-tests the same rectangles render draws, consumes the click on the first match, and
     * otherwise defers to the base screen.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int right = left + W;
        ListTag offers = data.getList("offers", Tag.TAG_COMPOUND);
        boolean active = hasActive();
        // Actions: 0 accept, 1 abandon, 2 claim.
        for (int i = 0; i < offers.size(); i++) {
            int y = top + 32 + i * ROW_H;
            // Mirrors render's canTake check, so buttons drawn as disabled ignore clicks.
            if (!active && !offers.getCompound(i).getBoolean("taken")
                    && inside(mouseX, mouseY, right - 70, y + 4, 56, 16)) {
                // The offer's own "index" field is sent, not the row position, so the server's
                // numbering need not match the display order.
                send(0, offers.getCompound(i).getInt("index"));
                return true;
            }
        }
        if (active) {
            int ay = top + 32 + 3 * ROW_H + 2;
            int ax = right - 132;
            // Claim registers only when done, matching its disabled look; claim and abandon send 0
            // as the index since there is a single active hunt.
            if (data.getCompound("active").getBoolean("done")
                    && inside(mouseX, mouseY, ax, ay + 14, 60, 16)) {
                send(2, 0);
                return true;
            }
            if (inside(mouseX, mouseY, ax + 66, ay + 14, 54, 16)) {
                send(1, 0);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Plays the button click locally and sends the board position, action code and index to the
     * server; the screen changes nothing itself and waits for a fresh tag via update.
     */
    private void send(int action, int index) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        PacketDistributor.sendToServer(new QuestNetwork.BountyActionPayload(board, action, index));
    }
}
