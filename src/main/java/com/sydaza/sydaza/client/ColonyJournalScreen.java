/*
 * Draws a non-pausing colony journal from a single ColonyStatusPayload snapshot, with two tabs: a
 * text journal and a top-down map of the colony. render draws the shared frame, title, tabs and
 * close hint, then hands off to renderJournal or renderMap according to the static mapTab flag.
 * mouseClicked flips that flag, and because it is static the chosen tab survives into the next
 * screen instance. Every position comes from the centred panel origin in left() and top(), so
 * drawing and click hit-tests stay aligned as long as both go through the same helpers. The map's
 * refresh button only sends a RequestColonyStatusPayload; status is final, so updated data has to
 * arrive in another screen instance.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.network.ColonyStatusPayload;
import com.sydaza.sydaza.network.RequestColonyStatusPayload;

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
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The colony journal screen. Two tabs over the same {@link ColonyStatusPayload}:
 *  <ul>
 *    <li><b>Journal</b> — allegiance, reputation with both factions, the main
 *        quest chain and the village level with its side quests.</li>
 *    <li><b>Map</b> — the colony seen from above: landmarks as item icons,
 *        residents as dots tinted by their role, raiders, the player and the
 *        village side quest checklist.</li>
 *  </ul>
 * {@link #isPauseScreen()} is false so the world keeps running.
 */
public class ColonyJournalScreen extends Screen {

    /**
     * Panel size in GUI pixels; left() and top() centre a box of this size on the screen.
     */
    private static final int WIDTH = 252;
    private static final int HEIGHT = 244;
    private static final int TAB_W = 70;
    private static final int TAB_H = 14;
    /**
     * Height of the map box; the map scale uses the smaller of this and the map width.
     */
    private static final int MAP_H = 118;
    /**
     * Side of the square refresh button in the panel's top-right corner.
     */
    private static final int REFRESH_SIZE = 12;

    /** Which mode the player last looked at — remembered across re-openings. */
    private static boolean mapTab = false;

    /**
     * Read on every frame and never reassigned, so the screen always shows the data it was opened
     * with.
     */
    private final ColonyStatusPayload status;

    public ColonyJournalScreen(ColonyStatusPayload status) {
        super(Component.translatable("journal.sydaza.title"));
        this.status = status;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Integer division centres the panel: on a 400-wide screen, left is (400 - 252) / 2 = 74.
     */
    private int left() {
        return (width - WIDTH) / 2;
    }

    private int top() {
        return (height - HEIGHT) / 2;
    }

    /**
     * Places the two tabs around the screen centre with a 6-pixel gap: tab 0 ends 3 pixels left of
     * centre, and tab 1 starts 3 pixels right of it.
     */
    private int tabX(int i) {
        return width / 2 - TAB_W - 3 + i * (TAB_W + 6);
    }

    private int tabY() {
        return top() + 20;
    }

    /**
     * Right-aligns the button 6 pixels in from the panel's right edge.
     */
    private int refreshX() {
        return left() + WIDTH - REFRESH_SIZE - 6;
    }

    private int refreshY() {
        return top() + 4;
    }

    /**
     * Returns false whenever the journal tab is shown, so the hidden button area reacts neither to
     * hover nor to clicks there.
     */
    private boolean overRefresh(double mouseX, double mouseY) {
        return mapTab
                && mouseX >= refreshX() && mouseX < refreshX() + REFRESH_SIZE
                && mouseY >= refreshY() && mouseY < refreshY() + REFRESH_SIZE;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render runs first so the panel fills below paint over whatever it draws.
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        // Drawn as two fills: a 2-pixel border colour, then the dark inner background on top of
        // it.
        graphics.fill(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2, 0xFF2B2118);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xFF0F0B12);
        graphics.drawCenteredString(font, title, width / 2, top + 6, 0xFFE9C46A);
        // Each tab is told whether it is active; only an inactive tab can show a hover highlight.
        tab(graphics, 0, Component.translatable("journal.sydaza.tab_journal"), !mapTab, mouseX, mouseY);
        tab(graphics, 1, Component.translatable("journal.sydaza.tab_map"), mapTab, mouseX, mouseY);

        if (mapTab) {
            boolean hovered = overRefresh(mouseX, mouseY);
            // The refresh button's border lights up on hover, like the inactive tabs do.
            graphics.fill(refreshX() - 1, refreshY() - 1, refreshX() + REFRESH_SIZE + 1,
                    refreshY() + REFRESH_SIZE + 1, hovered ? 0xFFE9C46A : 0xFF3A3340);
            graphics.fill(refreshX(), refreshY(), refreshX() + REFRESH_SIZE, refreshY() + REFRESH_SIZE,
                    0xFF17121C);
            graphics.drawCenteredString(font, "\u21BB", refreshX() + REFRESH_SIZE / 2 + 1, refreshY() + 2,
                    hovered ? 0xFFFFE9A8 : 0xFFAAAAAA);
            renderMap(graphics, mouseX, mouseY);
            // The refresh tooltip is drawn after the map so map contents cannot cover it.
            if (hovered) {
                graphics.renderTooltip(font,
                        Component.translatable("journal.sydaza.map.refresh"), mouseX, mouseY);
            }
        } else {
            renderJournal(graphics);
        }
        graphics.drawCenteredString(font, Component.translatable("journal.sydaza.close"),
                width / 2, top + HEIGHT - 11, 0xFF777777);
    }

    /**
     * hovered is forced false for the active tab, so the active tab always keeps its gold border.
     */
    private void tab(GuiGraphics g, int i, Component label, boolean active, int mouseX, int mouseY) {
        int x = tabX(i);
        int y = tabY();
        boolean hovered = !active && mouseX >= x && mouseX < x + TAB_W
                && mouseY >= y && mouseY < y + TAB_H;
        g.fill(x - 1, y - 1, x + TAB_W + 1, y + TAB_H + 1,
                active ? 0xFFE9C46A : hovered ? 0xFF8A7A5A : 0xFF3A3340);
        g.fill(x, y, x + TAB_W, y + TAB_H, active ? 0xFF2E2414 : 0xFF17121C);
        g.drawCenteredString(font, label, x + TAB_W / 2, y + 3,
                active ? 0xFFFFE9A8 : 0xFFAAAAAA);
    }

    /**
     * Tabs are tested before the refresh button. A click on either tab is consumed even when that
     * tab is already active, but the page-turn sound plays only when the mode really changes.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = 0; i < 2; i++) {
            int x = tabX(i);
            int y = tabY();
            if (mouseX >= x && mouseX < x + TAB_W && mouseY >= y && mouseY < y + TAB_H) {
                boolean map = i == 1;
                if (map != mapTab) {
                    mapTab = map;
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
                }
                return true;
            }
        }
        // Only asks the server for fresh data; this screen keeps drawing its own final snapshot.
        if (overRefresh(mouseX, mouseY)) {
            PacketDistributor.sendToServer(RequestColonyStatusPayload.INSTANCE);
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        // Clicks outside the tabs and the button fall through to the default Screen handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Lays out top to bottom by moving y down in fixed steps. Word-wrapped blocks get fixed
     * heights of 22 or 24 pixels, whatever the number of lines they wrap into.
     */
    private void renderJournal(GuiGraphics graphics) {
        int x = left() + 12;
        int w = WIDTH - 24;
        int y = top() + 40;

        Faction sworn = Faction.byOrdinal(status.allegiance());
        // An allegiance of -2 marks a mediator; otherwise a null from byOrdinal shows the "no
        // allegiance" line.
        boolean mediator = status.allegiance() == -2;
        graphics.drawString(font, mediator
                        ? Component.translatable("journal.sydaza.allegiance_mediator")
                        : sworn == null
                        ? Component.translatable("journal.sydaza.allegiance_none")
                        : Component.translatable("journal.sydaza.allegiance",
                        Component.translatable(sworn.translationKey())),
                x, y, 0xFFFFFFFF);
        y += 13;

        // Each reputation call returns the y just below its bar, so the two factions stack 20
        // pixels apart.
        y = reputation(graphics, x, y, w, Faction.MYCILIAN, status.repMycilian(), 0xFF59C36A);
        y = reputation(graphics, x, y, w, Faction.IGNEEN, status.repIgneen(), 0xFFE07B39);

        y += 4;
        graphics.drawString(font, Component.translatable("journal.sydaza.main_quest"), x, y, 0xFFE9C46A);
        y += 11;
        // With no sworn faction there is no chain to show, only a hint, and the mediator gets its
        // own hint key.
        if (sworn == null) {
            graphics.drawWordWrap(font, Component.translatable(mediator
                    ? "journal.sydaza.mediator_hint"
                    : "journal.sydaza.swear_hint"), x, y, w, 0xFFCCCCCC);
            y += 24;
        } else {
            List<Quests.Quest> chain = Quests.chain(sworn);
            // An index at or past the chain length shows the chain as finished instead of indexing
            // out of range.
            if (status.questIndex() >= chain.size()) {
                graphics.drawString(font, Component.translatable("journal.sydaza.all_done"), x, y, 0xFFFFFFFF);
                y += 14;
            } else {
                Quests.Quest quest = chain.get(status.questIndex());
                // Shown one-based: index 0 of a 5-quest chain reads as 1 of 5.
                graphics.drawString(font, Component.translatable("journal.sydaza.quest_number",
                        status.questIndex() + 1, chain.size()), x, y, 0xFFAAAAAA);
                y += 11;
                graphics.drawWordWrap(font,
                        Component.translatable("quest.sydaza." + quest.key(), quest.count()),
                        x, y, w, 0xFFFFFFFF);
                y += 22;
                // Deliver quests show no counter. Other types clamp progress to the goal, so 12
                // against a count of 10 shows 10/10.
                if (quest.type() != Quests.Type.DELIVER) {
                    graphics.drawString(font, Component.translatable("journal.sydaza.progress",
                            Math.min(status.questProgress(), quest.count()), quest.count()), x, y, 0xFFFFFFFF);
                    y += 11;
                }
                Component next;
                // Picks the hint in priority order: waiting days, then target coordinates, then
                // the deliver hint, then a generic progress hint. For example, today 40 and
                // nextQuestDay 43 shows a 3-day wait.
                if (status.today() < status.nextQuestDay()) {
                    next = Component.translatable("journal.sydaza.next_wait",
                            status.nextQuestDay() - status.today());
                } else if (status.hasTarget()) {
                    next = Component.translatable("journal.sydaza.next_target",
                            status.targetX(), status.targetY(), status.targetZ());
                } else if (quest.type() == Quests.Type.DELIVER) {
                    next = Component.translatable("journal.sydaza.next_deliver");
                } else {
                    next = Component.translatable("journal.sydaza.next_progress");
                }
                graphics.drawWordWrap(font, next, x, y, w, 0xFFCCCCCC);
                y += 24;
            }
        }

        // The village section depends on colonyFaction, separately from the player's own
        // allegiance above.
        Faction village = Faction.byOrdinal(status.colonyFaction());
        if (village != null) {
            graphics.drawString(font, Component.translatable("journal.sydaza.village",
                    Component.translatable(village.translationKey()), status.colonyLevel()), x, y, 0xFFE9C46A);
            y += 11;
            // A prosperityNext of zero or less draws a full bar instead of dividing by zero;
            // otherwise 30 of 120 fills a quarter.
            bar(graphics, x, y, w, status.prosperityNext() <= 0 ? 1.0F
                    : (float) status.prosperity() / status.prosperityNext(), 0xFF4AA3D8);
            y += 10;
            // A side index at or past the total shows the done message; otherwise the current side
            // quest is shown one-based.
            if (status.sideIndex() >= status.sideTotal()) {
                graphics.drawString(font, Component.translatable("journal.sydaza.side_done"),
                        x, y, 0xFFCCCCCC);
            } else {
                graphics.drawWordWrap(font, Component.translatable("journal.sydaza.side",
                        status.sideIndex() + 1, status.sideTotal(),
                        Component.translatable("side.sydaza." + status.sideKey(), status.sideCount())),
                        x, y, w, 0xFFFFFFFF);
            }
        } else {
            graphics.drawString(font, Component.translatable("journal.sydaza.no_village"),
                    x, y, 0xFF777777);
        }
    }

    /**
     * Draws the faction label with its level, then a bar, and returns y 20 pixels lower. Both
     * factions take their level from MycilianReputation.levelOf.
     */
    private int reputation(GuiGraphics graphics, int x, int y, int w,
                           Faction faction, int value, int color) {
        MycilianReputation.Level level = MycilianReputation.levelOf(value);
        graphics.drawString(font, Component.translatable("journal.sydaza.reputation",
                Component.translatable(faction.translationKey()),
                Component.translatable(level.translationKey()), value), x, y, 0xFFDDDDDD);
        y += 10;
        // Reputation spans -100..100.
        float fraction = (value + 100) / 200.0F;
        // Negative values turn the bar red whatever the faction colour. The mapping sends -50 to
        // 0.25 and 0 to half full.
        bar(graphics, x, y, w, fraction, value < 0 ? 0xFFB5412E : color);
        return y + 10;
    }

    /**
     * Draws a 6-pixel grey track, then the fill. The fill width is clamped to 0..width, so
     * fractions below 0 or above 1 draw empty or full.
     */
    private void bar(GuiGraphics graphics, int x, int y, int width, float fraction, int color) {
        graphics.fill(x, y, x + width, y + 6, 0xFF3A3340);
        graphics.fill(x, y, x + Mth.clamp((int) (width * fraction), 0, width), y + 6, color);
    }

    /**
     * Role ordinals outside the enum get a neutral grey, and listed-out roles fall to the default
     * tint.
     */
    private static int roleColor(int role) {
        if (role < 0 || role >= ColonistRole.values().length) {
            return 0xFFCCCCCC;
        }
        return switch (ColonistRole.values()[role]) {
            case GUARD -> 0xFFE05A4A;
            case FARMER -> 0xFF7BD35A;
            case SMITH -> 0xFFFF9A3A;
            case MERCHANT -> 0xFFE9C46A;
            case ELDER -> 0xFFC58BFF;
            case MAGE -> 0xFF5AA8FF;
            case COOK -> 0xFFFF8FC8;
            case MINER -> 0xFFA8A8B0;
            case APOTHECARY -> 0xFF4FD6B5;
            default -> 0xFFD8D0B8;
        };
    }

    /**
     * Builds entity.sydaza.<prefix><role id>. Any faction other than IGNEEN, null included, uses
     * the mycilien_ prefix; an unknown ordinal gives a generic resident name.
     */
    private static Component roleName(int role, Faction faction) {
        if (role < 0 || role >= ColonistRole.values().length) {
            return Component.translatable("journal.sydaza.map.resident");
        }
        return Component.translatable("entity.sydaza."
                + (faction == Faction.IGNEEN ? "igneen_" : "mycilien_")
                + ColonistRole.values()[role].id);
    }

    /**
     * The item registered under {@code id}, or {@code fallback} when the
     * registry has no such item.
     */
    private static ItemStack item(String id, Item fallback) {
        // An unregistered id resolves to the registry's default AIR entry, which is what the
        // comparison detects.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return new ItemStack(item == Items.AIR ? fallback : item);
    }

    // Marker kinds: 0 heart, 1 silo, 2 forge, 3 throne, 4 bed, 5 resident, 6 raider.
    private static ItemStack landmarkIcon(int kind, Faction faction) {
        // Residents (5) and raiders (6) are drawn as dots, so in renderMap the banner branch is
        // reached only by kinds outside 0..6.
        return switch (kind) {
            case 0 -> item("sydaza:coeur_de_colonie", Items.HEART_OF_THE_SEA);
            case 1 -> new ItemStack(Items.HAY_BLOCK);
            case 2 -> new ItemStack(Items.BLAST_FURNACE);
            case 3 -> item("sydaza:trone_du_chef", Items.OAK_STAIRS);
            case 4 -> item(
                    faction == Faction.IGNEEN ? "sydaza:lit_igneen" : "sydaza:lit_mycilien",
                    faction == Faction.IGNEEN ? Items.ORANGE_BED : Items.CYAN_BED);
            default -> item(
                    faction == Faction.IGNEEN ? "sydaza:etendard_igneen" : "sydaza:etendard_mycilien",
                    faction == Faction.IGNEEN ? Items.ORANGE_BANNER : Items.CYAN_BANNER);
        };
    }

    /**
     * Kind 5 never reaches this in tooltips because residents use roleName, so "center" labels
     * only kinds outside 0..6.
     */
    private static String landmarkKey(int kind) {
        return switch (kind) {
            case 0 -> "heart";
            case 1 -> "silo";
            case 2 -> "forge";
            case 3 -> "throne";
            case 4 -> "bed";
            case 6 -> "raider";
            default -> "center";
        };
    }

    /** A screen-space marker kept for tooltip hit-testing after drawing. */
    private record Marker(ColonyStatusPayload.Marker marker, int px, int py) {}

    /**
     * Projects world X/Z onto the map box around the colony centre and draws landmarks, dots, the
     * player, a legend and the side quests. It keeps the one marker nearest the cursor and draws
     * its tooltip last.
     */
    private void renderMap(GuiGraphics g, int mouseX, int mouseY) {
        ColonyStatusPayload.MapData map = status.map();
        int x0 = left() + 8;
        int y0 = top() + 40;
        int w = WIDTH - 16;

        // Without map data only a message is drawn; the refresh button drawn in render still
        // works.
        if (!map.present()) {
            g.drawWordWrap(font, Component.translatable("journal.sydaza.map.none"),
                    x0 + 4, y0 + 10, w - 8, 0xFF999999);
            return;
        }

        // Falls back to MYCILIAN so colours, icons and the title still have a faction to use.
        Faction faction = Faction.byOrdinal(status.colonyFaction());
        if (faction == null) {
            faction = Faction.MYCILIAN;
        }
        boolean igneen = faction == Faction.IGNEEN;
        int accent = igneen ? 0xFFFF8A2A : 0xFF4FD6B5;

        // Title strip: village faction and level, plus the raid wave if one is on.
        Component title = Component.translatable("journal.sydaza.village",
                Component.translatable(faction.translationKey()), status.colonyLevel());
        g.drawString(font, title, x0, y0, accent);
        if (map.raid()) {
            Component raid = Component.translatable("journal.sydaza.map.raid",
                    map.raidWave(), map.raidWaves());
            // The raid counter is right-aligned against the title on the same line.
            g.drawString(font, raid, x0 + w - font.width(raid), y0, 0xFFFF5A4A);
        }

        // The map itself: an accent frame around a faction-tinted background.
        int mx = x0;
        int my = y0 + 11;
        int mh = MAP_H;
        // The accent fill is one pixel larger on each side, so the gradient on top leaves a
        // 1-pixel frame.
        g.fill(mx - 1, my - 1, mx + w + 1, my + mh + 1, accent);
        g.fillGradient(mx, my, mx + w, my + mh,
                igneen ? 0xFF1E120C : 0xFF0C1A18,
                igneen ? 0xFF120A07 : 0xFF07100F);

        // Pixels per block: the smaller box side spans the full diameter plus 6 blocks of margin.
        // With w 236, mh 118 and radius 48, scale is 118 / 102, about 1.16.
        float scale = Math.min(w, mh) / (2f * map.radius() + 6f);
        int cx = mx + w / 2;
        int cy = my + mh / 2;

        // Range rings every 16 blocks up to the colony radius, and a centre cross.
        g.enableScissor(mx, my, mx + w, my + mh);
        // Rings sit at 16, 32 and so on up to the radius; a radius of 40 gives rings at 16 and 32.
        // The scissor clips them to the box.
        for (int ring = 16; ring <= map.radius(); ring += 16) {
            int r = Math.round(ring * scale);
            // Masks off the accent's alpha and replaces it with 0x28 for a faint ring.
            ring(g, cx, cy, r, accent & 0x00FFFFFF | 0x28000000);
        }
        // One-pixel translucent lines through the centre form the cross.
        g.fill(cx, my, cx + 1, my + mh, 0x18FFFFFF);
        g.fill(mx, cy, mx + w, cy + 1, 0x18FFFFFF);
        g.disableScissor();

        // North marker.
        g.drawString(font, "N", cx - 2, my + 2, 0xFFDDDDDD, true);

        // Keep only the markers that fall inside the map.
        Marker hovered = null;
        // best is a squared distance: 25 means a marker must be within 5 pixels of the cursor, and
        // the nearest one wins.
        double best = 25D;
        List<Marker> drawn = new ArrayList<>();
        for (ColonyStatusPayload.Marker marker : map.markers()) {
            // World Z maps to screen y, so +Z (south) points down and north is at the top, where
            // the N label sits.
            int px = cx + Math.round((marker.x() - map.centerX()) * scale);
            int py = cy + Math.round((marker.z() - map.centerZ()) * scale);
            // Markers projected outside the box are dropped both from drawing and from hover
            // tests.
            if (px < mx || px >= mx + w || py < my || py >= my + mh) {
                continue;
            }
            drawn.add(new Marker(marker, px, py));
        }
        // Landmarks first as half-size item icons, then residents and raiders
        // as dots over them.
        for (Marker m : drawn) {
            int kind = m.marker.kind();
            // Dot kinds are skipped here and drawn in the second pass.
            if (kind == 5 || kind == 6) {
                continue;
            }
            g.pose().pushPose();
            // Shifting by 4 and scaling by 0.5 draws the 16-pixel item at 8 pixels, centred on the
            // marker.
            g.pose().translate(m.px - 4F, m.py - 4F, 0F);
            g.pose().scale(0.5F, 0.5F, 1F);
            g.renderItem(landmarkIcon(kind, faction), 0, 0);
            g.pose().popPose();
        }
        g.pose().pushPose();
        // Raising z by 200 keeps the dots and the player in front of the item icons rendered
        // before.
        g.pose().translate(0, 0, 200);
        for (Marker m : drawn) {
            int kind = m.marker.kind();
            if (kind == 5) {
                g.fill(m.px - 2, m.py - 2, m.px + 2, m.py + 2, 0xFF000000);
                g.fill(m.px - 1, m.py - 1, m.px + 1, m.py + 1, roleColor(m.marker.role()));
            } else if (kind == 6) {
                g.fill(m.px - 2, m.py - 2, m.px + 2, m.py + 2, 0xFFFF2A2A);
                g.fill(m.px - 1, m.py - 1, m.px + 1, m.py + 1, 0xFF400000);
            }
            // Every drawn marker, landmarks included, takes part in the hover test, not only the
            // dots.
            double d = (mouseX - m.px) * (double) (mouseX - m.px)
                    + (mouseY - m.py) * (double) (mouseY - m.py);
            if (d < best) {
                best = d;
                hovered = m;
            }
        }

        // The player: a dot clamped to the map with a pixel showing their facing;
        // hovering it closer than any marker hides the marker tooltip.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // The player is clamped inside the box with a small margin, so they show at the edge
            // when outside the mapped area.
            int px = Mth.clamp(cx + Math.round((float) (minecraft.player.getX() - map.centerX()) * scale),
                    mx + 2, mx + w - 3);
            int py = Mth.clamp(cy + Math.round((float) (minecraft.player.getZ() - map.centerZ()) * scale),
                    my + 2, my + mh - 3);
            // In Minecraft yaw 0 faces +Z, so the facing pixel lands 4 below the dot; at yaw 90 it
            // lands 4 to the left (west).
            float yaw = minecraft.player.getYRot() * Mth.DEG_TO_RAD;
            int fx = Math.round(-Mth.sin(yaw) * 4F);
            int fy = Math.round(Mth.cos(yaw) * 4F);
            g.fill(px - 2, py - 2, px + 3, py + 3, 0xFF000000);
            g.fill(px - 1, py - 1, px + 2, py + 2, 0xFFFFFFFF);
            g.fill(px + fx, py + fy, px + fx + 1, py + fy + 1, 0xFFFFFFFF);
            double d = (mouseX - px) * (double) (mouseX - px)
                    + (mouseY - py) * (double) (mouseY - py);
            // The player has no tooltip: being nearer the cursor than the best marker just clears
            // the hover.
            if (d < best) {
                hovered = null;
            }
        }
        g.pose().popPose();

        // Landmark legend under the map.
        int ly = my + mh + 4;
        int lx = x0;
        // Legend entries run left to right, each one moving by icon room, label width and a
        // 6-pixel gap, without wrapping.
        for (int kind : new int[]{0, 1, 2, 3, 4}) {
            g.pose().pushPose();
            g.pose().translate(lx, ly, 0F);
            g.pose().scale(0.5F, 0.5F, 1F);
            g.renderItem(landmarkIcon(kind, faction), 0, 0);
            g.pose().popPose();
            Component label = Component.translatable("journal.sydaza.map." + landmarkKey(kind));
            g.drawString(font, label, lx + 10, ly, 0xFFBBBBBB, false);
            lx += 10 + font.width(label) + 6;
        }

        // Village side quests under the legend.
        int qy = ly + 12;
        g.drawString(font, Component.translatable("journal.sydaza.map.quests"), x0, qy, 0xFFE9C46A);
        qy += 10;
        // State 2 gets a green check, grey text and strikethrough; state 1 gets an accent arrow
        // and a progress counter. Any other value gets a dim bullet.
        for (ColonyStatusPayload.SideEntry side : map.sides()) {
            Component text = Component.translatable("side.sydaza." + side.key(), side.count());
            int color = side.state() == 2 ? 0xFF7A9A7A
                    : side.state() == 1 ? 0xFFFFFFFF : 0xFF777777;
            String mark = side.state() == 2 ? "✔" : side.state() == 1 ? "▶" : "•";
            g.drawString(font, mark, x0, qy, side.state() == 2 ? 0xFF59C36A
                    : side.state() == 1 ? accent : 0xFF555555, false);
            // Progress appears only for state 1, clamped to the goal, so 7 of 5 reads " 5/5".
            String progress = side.state() == 1
                    ? " " + Math.min(side.progress(), side.count()) + "/" + side.count() : "";
            // Text starts at x0 + 10, and subtracting 12 leaves a 2-pixel gap before the
            // right-aligned progress.
            int room = w - 12 - font.width(progress);
            String line = font.plainSubstrByWidth(text.getString(), room);
            // When the first cut shortened the text, it is cut again with room for the ellipsis so
            // the result still fits.
            if (line.length() < text.getString().length()) {
                line = font.plainSubstrByWidth(text.getString(), room - font.width("...")) + "...";
            }
            g.drawString(font, Component.literal(line).withStyle(
                    side.state() == 2 ? ChatFormatting.STRIKETHROUGH
                            : ChatFormatting.RESET),
                    x0 + 10, qy, color, false);
            if (!progress.isEmpty()) {
                g.drawString(font, progress, x0 + w - font.width(progress), qy, accent, false);
            }
            qy += 10;
        }

        // The marker tooltip comes after everything else in the map so nothing draws over it.
        if (hovered != null) {
            List<Component> tooltip = new ArrayList<>();
            int kind = hovered.marker.kind();
            if (kind == 5) {
                tooltip.add(roleName(hovered.marker.role(), faction).copy()
                        .withStyle(ChatFormatting.WHITE));
            } else if (kind == 4) {
                // Beds name their owner by role through roleName.
                tooltip.add(Component.translatable("journal.sydaza.map.bed_of",
                        roleName(hovered.marker.role(), faction)));
            } else {
                tooltip.add(Component.translatable("journal.sydaza.map." + landmarkKey(kind)));
            }
            // The second tooltip line gives the marker's block coordinates, including the y that
            // the map itself ignores.
            tooltip.add(Component.literal(hovered.marker.x() + ", " + hovered.marker.y()
                    + ", " + hovered.marker.z()).withStyle(ChatFormatting.DARK_GRAY));
            g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    /** A ring drawn dot by dot. */
    private static void ring(GuiGraphics g, int cx, int cy, int r, int color) {
        // At least 12 dots, otherwise 4 per pixel of radius: r 16 gives 64 dots.
        int steps = Math.max(12, r * 4);
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2D * i / steps;
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }
}
