package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.SkillsPayload;
import com.sydaza.sydaza.network.UnlockSkillPayload;
import com.sydaza.sydaza.skills.PrestigePayload;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillTree;
import com.sydaza.sydaza.skills.SkillUltimate;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class SkillsScreen extends Screen {
    /**
     * The tree panel, in virtual pixels.
     */
    private static final int WIDTH = 380;
    private static final int HEIGHT = 216;
    private static final int TAB_W = 28;
    private static final int TAB_H = 28;
    /**
     * Virtual pixel size of one node icon.
     */
    private static final int NODE = 26;
    private static final int SPACING_X = 44;
    private static final int SPACING_Y = 38;
    /**
     * Width reserved left of the panel for the category column.
     */
    private static final int SIDE = 32;

    /**
     * Breathing room between the panel's own border and the screen edge around it.
     */
    private static final int MARGIN = 8;

    private static final int GOLD = 0xFFE9C46A;
    private static final int OK = 0xFF59C36A;

    /**
     * Locked outlines and connectors.
     */
    private static final int LOCKED = 0xFF55505A;

    // -------------------------------------------------------------------------
    // Paper texture + per-category palette
    // -------------------------------------------------------------------------

    /**
     * Visible tree area, inside the panel's 1px frame.
     */
    private static final int VIEW_L = 6;
    private static final int VIEW_T = 22;
    private static final int VIEW_R = 374;
    private static final int VIEW_B = 182;

    /**
     * Distinct background "motif" drawn behind each category. Colours alone read as flat; these give
     * each trade its own feel. Each is generated from hashed grid cells.
     */
    private enum Pattern { ORE, STARS, SLASHES, FIELD, WAVES }

    /**
     * Category colours. {@code cut} bevels the node corners diagonally ({@code 0} keeps them square);
     * {@code round} makes nodes round and overrides {@code cut}.
     */
    private record Theme(int accent, int accentLight, int bgTop, int bgBottom, int frame, int frameDark, int xpTop, int xpBottom, Pattern pattern, int cut, boolean round) {
    }

    private static Theme theme(SkillCategory category) {
        // The switch expression has no default, so a new SkillCategory will not compile until it
        // gets a case here.
        return switch (category) {
            // Mining - ores.
            case MINER -> new Theme(-1465796, -11654, -14870508, -15922423, -8755896, -14015976, -11654, -3901922, Pattern.ORE, 0, false);
            // Enchanter - stars and sparks.
            case ENCHANTER -> new Theme(-4821761, -1917697, -14872012, -16185836, -9219403, -14345664, -1591041, -8702512, Pattern.STARS, 5, false);
            // Fighter - diagonal cut.
            case FIGHTER -> new Theme(-2076086, -25969, -13888747, -15792376, -7126979, -12969446, -25990, -5234652, Pattern.SLASHES, 7, false);
            // Farmer - fields and crops.
            case FARMER -> new Theme(-8662182, -3542374, -15325425, -16182777, -9992897, -14535910, -3280246, -12674518, Pattern.FIELD, 0, true);
            // Fisher - waves and bubbles.
            case FISHER -> new Theme(-11549720, -5707521, -15784904, -16314083, -12617580, -15324870, -6363393, -14714688, Pattern.WAVES, 0, true);
        };
    }

    /**
     * Deterministic [0,1) value for a grid cell.
     */
    private static float hash(int x, int y, int salt) {
        // Java int multiplication wraps on overflow, so these products mix the coordinates' bits
        // instead of failing. The same cell and salt always give the same value, on every run.
        int h = x * 374761393 + y * 668265263 + salt * 1274126177;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // Only the low 24 bits are kept, and these fit a float exactly. The largest result is
        // 16777215/16777216, so the value never reaches 1.
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

    private static int withAlpha(int color, int alpha) {
        // Clamps alpha to 0..255 and replaces any alpha already in the colour.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
    }

    private static int tint(int color, float factor) {
        // Scales each channel and caps it at 255; alpha is forced opaque. At 0.35, a channel of
        // 200 becomes 70.
        int r = Math.min(255, (int) (((color >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((color >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((color & 0xFF) * factor));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // Shapes are drawn from a cached mask (white shape on transparent), one per shape and size, tinted when drawn.
    private static final Map<Integer, ResourceLocation> MASKS = new HashMap<>();
    private static final int CELL = 18; // pattern cell size; divides the tile so it repeats cleanly
    private static final int TILE_W = 432; // 18 * 24 columns
    private static final int TILE_H = 216; // 18 * 12 rows

    private static ResourceLocation mask(Theme theme, int total) {
        // Packs the shape into one key: bit 0 is round, bits 1 to 7 hold cut, and bits 8 and up
        // hold the size. A cut of 128 or more would overlap the size bits and collide with another
        // mask. Themes with the same shape and size share one texture; FARMER and FISHER both map
        // to the round, cut-0 masks.
        int key = (theme.round() ? 1 : 0) | (theme.cut() << 1) | (total << 8);
        return MASKS.computeIfAbsent(key, k -> {
            // The buffer is zero-filled, so pixels not set below stay fully transparent and form
            // the mask's outside.
            NativeImage image = new NativeImage(total, total, true);
            for (int y = 0; y < total; y++) {
                int inset;
                if (theme.round()) {
                    // Row inset that follows the circle's edge.
                    double r = total / 2.0;
                    double dy = y + 0.5 - r;
                    // Inset is the radius minus the half-chord at the row's centre. For total 26,
                    // row 0 has dy -12.5 and a half-chord of sqrt(12.75), about 3.57, so the inset
                    // rounds to 9.
                    inset = (int) Math.round(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
                } else {
                    // The bevel deepens by the grow amount, so a grown outline keeps its diagonal
                    // parallel to the node's own. With cut 7 and grow 2 (total 30), depth is 9:
                    // row 0 is inset 9 px and row 9 onwards is full width.
                    int depth = theme.cut() == 0 ? 0 : theme.cut() + (total - NODE) / 2;
                    inset = Math.max(0, depth - Math.min(y, total - 1 - y));
                }
                for (int x = inset; x < total - inset; x++) {
                    // Opaque white is the same in RGBA and ABGR order, so no channel swap is
                    // needed here, unlike in plot.
                    image.setPixelRGBA(x, y, 0xFFFFFFFF);
                }
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sydaza", "generated/skill_mask_" + k);
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
            return id;
        });
    }

    /**
     * Draw a shape of the given size, grown {@code grow} px on each side and tinted ARGB.
     */
    private static void shape(GuiGraphics g, Theme theme, int x, int y, int size, int grow, int color) {
        int total = size + grow * 2;
        g.setColor((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, (color >>> 24 & 0xFF) / 255f);
        g.blit(mask(theme, total), x - grow, y - grow, 0, 0, total, total, total, total);
        // Resets the shader colour to white. Without it, every later draw this frame would keep
        // the last tint.
        g.setColor(1f, 1f, 1f, 1f);
    }

    // The background is one pattern texture per category that tiles seamlessly, so dragging costs a handful of blits.
    private static final Map<SkillCategory, ResourceLocation> PATTERNS = new EnumMap<>(SkillCategory.class);

    /**
     * Latest skill data from the server.
     */
    private SkillsPayload data;

    private static ResourceLocation pattern(SkillCategory category, Theme theme) {
        return PATTERNS.computeIfAbsent(category, c -> {
            NativeImage image = new NativeImage(TILE_W, TILE_H, true);
            for (int cy = 0; cy < TILE_H / CELL; cy++) {
                for (int cx = 0; cx < TILE_W / CELL; cx++) {
                    // One motif per cell, jittered inside it.
                    int px = cx * CELL + (int) (hash(cx, cy, 1) * 14f);
                    int py = cy * CELL + (int) (hash(cx, cy, 2) * 14f);
                    // Salts 1, 2 and 3 give independent values per cell for x jitter, y jitter and
                    // motif choice. Every category therefore uses the same cell layout and differs
                    // only in motif.
                    float h = hash(cx, cy, 3);
                    switch (theme.pattern()) {
                        case ORE -> {
                            if (h < 0.55f) {
                                plot(image, px, py, 3, 2, 0x30000000);
                            }
                            if (h > 0.86f) {
                                // Four ore tiers, rarest last. The top tier covers only cells
                                // above 0.97.
                                int ore = h > 0.97f ? -10886176 : h > 0.93f ? -1457334 : h > 0.9f ? -2575206 : -12961217;
                                plot(image, px, py, 3, 3, withAlpha(ore, 110));
                                plot(image, px + 1, py + 1, 1, 1, 0x46FFFFFF);
                            }
                        }
                        case STARS -> {
                            if (h > 0.45f) {
                                // Bright stars (above 0.9) also get a cross at half their alpha.
                                int a = h > 0.9f ? 150 : 80;
                                plot(image, px, py, 1, 1, withAlpha(0xFFFFFFFF, a));
                                if (h > 0.9f) {
                                    plot(image, px - 1, py, 3, 1, withAlpha(theme.accentLight(), a / 2));
                                    plot(image, px, py - 1, 1, 3, withAlpha(theme.accentLight(), a / 2));
                                }
                            }
                        }
                        case SLASHES -> {
                            if (h > 0.5f) {
                                int len = 3 + (int) (h * 5f);
                                for (int i = 0; i < len; i++) {
                                    plot(image, px + i, py + len - i, 1, 1, withAlpha(theme.accent(), 26));
                                }
                            }
                        }
                        case FIELD -> {
                            if (cy % 2 == 0) {
                                // Uses the cell's left edge rather than px, so furrows join into
                                // full rows. 24 cells fill the tile exactly, so the rows also join
                                // across the wrap.
                                plot(image, cx * CELL, py + 5, CELL, 1, 0x18000000);
                                if (h > 0.5f) {
                                    plot(image, px, py + 2, 1, 3, withAlpha(theme.accent(), 60));
                                    plot(image, px - 1, py + 2, 3, 1, withAlpha(theme.accentLight(), 50));
                                }
                            }
                        }
                        case WAVES -> {
                            if (h > 0.4f) {
                                plot(image, px, py, 6, 1, withAlpha(theme.accentLight(), 28));
                                plot(image, px + 2, py - 1, 2, 1, withAlpha(theme.accentLight(), 28));
                            }
                            if (h > 0.93f) {
                                plot(image, px, py, 2, 2, 0x3CFFFFFF);
                            }
                        }
                    }
                }
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sydaza", "generated/skill_pattern_" + c.id());
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
            return id;
        });
    }

    /**
     * Fill an ARGB rectangle into the image, wrapping at its edges so the tile stays seamless.
     */
    private static void plot(NativeImage image, int x, int y, int w, int h, int argb) {
        // The image stores ABGR, so swap red and blue.
        int abgr = (argb & ~0xFF00FF) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
        for (int yy = y; yy < y + h; yy++) {
            for (int xx = x; xx < x + w; xx++) {
                // floorMod wraps both negative and overflowing coordinates into the tile. On the
                // 432-wide tile, x = -1 becomes 431 and x = 433 becomes 1.
                image.setPixelRGBA(Math.floorMod(xx, image.getWidth()), Math.floorMod(yy, image.getHeight()), abgr);
            }
        }
    }

    private void drawBackground(GuiGraphics g, Theme theme) {
        g.fillGradient(VIEW_L, VIEW_T, VIEW_R, VIEW_B, theme.bgTop(), theme.bgBottom());
        // The pattern scrolls at half the pan speed, tiled across the view.
        ResourceLocation tex = pattern(selected, theme);
        // The background moves at half the pan distance. floorMod keeps the offset in 0..TILE_W-1,
        // so the first tile starts at or left of VIEW_L.
        int ox = Math.floorMod((int) (panX * 0.5), TILE_W);
        int oy = Math.floorMod((int) (panY * 0.5), TILE_H);
        // Tiles are larger than the 368 x 160 view, so at most two columns and two rows are drawn.
        // The overhang is cut off only by the scissor set before this call.
        for (int tx = VIEW_L - ox; tx < VIEW_R; tx += TILE_W) {
            for (int ty = VIEW_T - oy; ty < VIEW_B; ty += TILE_H) {
                g.blit(tex, tx, ty, 0, 0, TILE_W, TILE_H, TILE_W, TILE_H);
            }
        }
        if (theme.pattern() == Pattern.STARS) {
            // A few twinkling stars on top of the static ones.
            long time = System.currentTimeMillis();
            for (int i = 0; i < 14; i++) {
                // Fixed positions inside the view, unaffected by pan. Alpha runs from 30 to 180.
                int sx = 14 + (int) (hash(i, 7, 11) * 352f);
                int sy = 28 + (int) (hash(i, 8, 12) * 148f);
                // A per-star phase offset keeps the stars from blinking in step.
                float twinkle = 0.5f + 0.5f * (float) Math.sin(time / 420.0 + i * 1.7);
                g.fill(sx, sy, sx + 2, sy + 2, withAlpha(0xFFFFFFFF, (int) (30f + 150f * twinkle)));
            }
        }
        // Shade the top and bottom edges of the view.
        g.fillGradient(VIEW_L, VIEW_T, VIEW_R, VIEW_T + 10, 0x66000000, 0);
        g.fillGradient(VIEW_L, VIEW_B - 10, VIEW_R, VIEW_B, 0, 0x66000000);
    }

    public SkillsScreen(SkillsPayload data) {
        super(Component.translatable("skill.sydaza.title"));
        this.data = data;
        // selected is already MINER here, because field initialisers run before the constructor
        // body. Pan limits use virtual sizes only, so this works before the screen has a size.
        centerOnRoot();
    }

    public void update(SkillsPayload fresh) {
        // Does not re-centre. The next frame rebuilds everything from this data.
        this.data = fresh;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private float scale() {
        // Fits the 412 x 216 layout, panel plus tab column, inside an 8 px margin. It never scales
        // above 1. A GUI-scaled width of 320 gives (320 - 16) / 412, about 0.74.
        float fw = (width - MARGIN * 2) / (float) (WIDTH + SIDE);
        float fh = (height - MARGIN * 2) / (float) HEIGHT;
        return Math.min(1f, Math.min(fw, fh));
    }

    /**
     * At scale 1 on a 500-wide screen: (500 - 412) / 2 + 32 = 76. The panel spans 76..456 and the
     * tabs start at 48.
     */
    private float originX() {
        // Shift the panel right so the tab column to its left fits on screen. The
        // layout is centred as if tabs were there, then nudged right by the column's width.
        return (width - (WIDTH + SIDE) * scale()) / 2f + SIDE * scale();
    }

    private float originY() {
        return (height - HEIGHT * scale()) / 2f;
    }

    private double virtualX(double mouseX) {
        // Inverse of the pose transform in render (translate by origin, then scale), so hit tests
        // use the same virtual pixels as drawing.
        return (mouseX - originX()) / scale();
    }

    private double virtualY(double mouseY) {
        return (mouseY - originY()) / scale();
    }

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private SkillCategory selected = SkillCategory.MINER;
    /**
     * A confirmation dialog is showing for resetting this profession.
     */
    private boolean confirmPrestige;
    private static final int MAX_STARS = 5;
    private static final int POINTS_PER_STAR = 2;

    /**
     * Prestige button in the header.
     */
    private static final int PRESTIGE_W = 70;
    private static final int PRESTIGE_H = 14;
    private static final int PRESTIGE_X = 302;
    private static final int PRESTIGE_Y = 3;

    /**
     * The ultimate sits in the same row, just left of the prestige button.
     */
    private static final int ULT_X = 280;
    private static final int ULT_Y = 2;

    /**
     * The confirmation dialog, centred.
     */
    private static final int CONFIRM_W = 250;
    private static final int CONFIRM_H = 112;
    /**
     * Works out to x 65, with buttons at 94 and 196, both 29 px in from the dialog edges, and a
     * button row at y 140.
     */
    private static final int CONFIRM_X = (WIDTH - CONFIRM_W) / 2;
    private static final int CONFIRM_Y = 52;
    private static final int BUTTON_W = 90;
    private static final int BUTTON_H = 16;
    private static final int YES_X = CONFIRM_X + 29;
    private static final int NO_X = CONFIRM_X + CONFIRM_W - 29 - BUTTON_W;
    private static final int BUTTONS_Y = CONFIRM_Y + CONFIRM_H - 24;

    private static boolean over(double vx, double vy, int x, int y, int w, int h) {
        return vx >= x && vx < x + w && vy >= y && vy < y + h;
    }

    private int stars() {
        return ClientSkillExtras.stars(selected);
    }

    private boolean canPrestige() {
        // The level 50 here also appears as a literal in the level label and the prestige tooltip.
        // All of them must change together.
        return entry().level() >= 50 && stars() < MAX_STARS;
    }

    /**
     * A crisp pixel star in a 7x7 grid.
     */
    private static void star(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 3, y, x + 4, y + 2, color);
        g.fill(x, y + 2, x + 7, y + 3, color);
        g.fill(x + 1, y + 3, x + 6, y + 4, color);
        g.fill(x + 2, y + 4, x + 5, y + 5, color);
        g.fill(x + 1, y + 5, x + 3, y + 6, color);
        g.fill(x + 4, y + 5, x + 6, y + 6, color);
        g.fill(x, y + 6, x + 2, y + 7, color);
        g.fill(x + 5, y + 6, x + 7, y + 7, color);
    }

    // -------------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------------

    /**
     * Panning, in virtual pixels. Dragging or scrolling slides the tree under the view.
     */
    private double panX;
    private double panY;

    /**
     * Span of the current tree's grid, so pan can stop at the edges.
     */
    private int contentWidth() {
        int w = 0;
        for (SkillTree.Node node : SkillTree.nodes(selected)) {
            // 16 px padding on each side of the grid. A node in column 7 gives 16 + 308 + 26 + 16
            // = 366. An empty tree gives 0.
            w = Math.max(w, 16 + node.x() * SPACING_X + NODE + 16);
        }
        return w;
    }

    private int contentHeight() {
        int h = 0;
        for (SkillTree.Node node : SkillTree.nodes(selected)) {
            h = Math.max(h, 14 + node.y() * SPACING_Y + NODE + 14);
        }
        return h;
    }

    private void clampPan() {
        // The upper bound is never below 0, so a tree smaller than the view pins both pans to 0.
        // The horizontal limit uses 368, the view width.
        panX = Math.max(0, Math.min(panX, Math.max(0, contentWidth() - (WIDTH - 12))));
        panY = Math.max(0, Math.min(panY, Math.max(0, contentHeight() - (VIEW_B - VIEW_T))));
    }

    /**
     * Open a category looking at its starting node, which is where a tree should read from.
     */
    private void centerOnRoot() {
        panX = 0;
        panY = 0;
        for (SkillTree.Node node : SkillTree.nodes(selected)) {
            if (node.parent() == null) {
                // Centres the root vertically in the 160 px view. A root at grid row 3 gives panY
                // = 14 + 114 + 13 - 80 = 61, which puts its centre at y 102, the middle of the
                // view. If several nodes have no parent, the last one wins.
                panY = 14 + node.y() * SPACING_Y + NODE / 2.0 - (VIEW_B - VIEW_T) / 2.0;
            }
        }
        clampPan();
    }

    private static boolean inView(double vx, double vy) {
        return vx >= VIEW_L && vx < VIEW_R && vy >= VIEW_T && vy < VIEW_B;
    }

    private int nodeX(SkillTree.Node node) {
        // Column 0 lands at x 22, 16 px inside the view, matching the padding in contentWidth.
        return MARGIN + 14 + node.x() * SPACING_X - (int) panX;
    }

    private int nodeY(SkillTree.Node node) {
        return 14 + 22 + node.y() * SPACING_Y - (int) panY;
    }

    private static int tabX() {
        return -TAB_W; // just past the panel's own left frame, so they read as one object
    }

    private static int tabY(int index) {
        // Tabs step 31 px from y 10. The fifth tab ends at y 162, inside the 216 px panel.
        return MARGIN + 2 + index * (TAB_H + 3);
    }

    private static boolean overTab(int index, double vx, double vy) {
        return vx >= tabX() && vx < tabX() + TAB_W && vy >= tabY(index) && vy < tabY(index) + TAB_H;
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the panel lands on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);

        float s = scale();
        double vx = virtualX(mouseX);
        double vy = virtualY(mouseY);

        // Copied into a HashSet for fast lookups during the per-frame node loops.
        Set<String> unlocked = new HashSet<>(data.unlocked());
        SkillCategory[] categories = SkillCategory.values();
        SkillsPayload.Entry entry = entry();
        List<SkillTree.Node> nodes = SkillTree.nodes(selected);

        graphics.pose().pushPose();
        graphics.pose().translate(originX(), originY(), 0);
        graphics.pose().scale(s, s, 1f);

        Theme theme = theme(selected);
        // Runs from 0 to 1 with a period of about 1.9 s. Nodes, connectors and the prestige button
        // share it.
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 300.0);

        // Category tabs, each in its own colour.
        for (int i = 0; i < categories.length; i++) {
            boolean active = categories[i] == selected;
            Theme tabTheme = theme(categories[i]);
            int tx = tabX();
            int ty = tabY(i);
            // Tabs run into the panel's left frame, so they read as part of the window.
            graphics.fill(tx - 1, ty - 1, 3, ty + TAB_H + 1, active ? tabTheme.accent() : tabTheme.frameDark());
            graphics.fillGradient(tx, ty, 3, ty + TAB_H, active ? tint(tabTheme.accent(), 0.35f) : 0xFF1A140F, active ? tint(tabTheme.accent(), 0.18f) : 0xFF120E0B);
            if (active) {
                graphics.fill(tx, ty, tx + 2, ty + TAB_H, tabTheme.accentLight());
            }
            graphics.renderItem(icon(categories[i].icon()), tx + 6, ty + 6);
            int tabStars = ClientSkillExtras.stars(categories[i]); //star count drawn in the tab's bottom-left corner
            if (tabStars > 0) {
                graphics.pose().pushPose();
                // Lifts the star and count above the tab's item icon, which renders at a raised
                // depth.
                graphics.pose().translate(0, 0, 200);
                star(graphics, tx + 1, ty + TAB_H - 9, GOLD);
                graphics.drawString(font, String.valueOf(tabStars), tx + 9, ty + TAB_H - 9, GOLD, true);
                graphics.pose().popPose();
            }
        }

        // Panel: a three-layer frame in the theme colours over a darkened background gradient.
        graphics.fill(-3, -3, WIDTH + 3, HEIGHT + 3, theme.frameDark());
        graphics.fill(-2, -2, WIDTH + 2, HEIGHT + 2, theme.frame());
        graphics.fill(-1, -1, WIDTH + 1, HEIGHT + 1, theme.frameDark());
        graphics.fillGradient(0, 0, WIDTH, HEIGHT, tint(theme.bgTop(), 0.90f), tint(theme.bgBottom(), 0.90f));
        // Header: a wash of the accent colour fading out downwards, with a line beneath.
        graphics.fillGradient(0, 0, WIDTH, 20, withAlpha(theme.accent(), 70), withAlpha(theme.accent(), 0));

        graphics.fill(0, 20, WIDTH, 21, withAlpha(theme.accent(), 150));

        graphics.renderItem(icon(selected.icon()), 6, 2);
        Component categoryName = Component.translatable(selected.translationKey()).copy().withStyle(ChatFormatting.BOLD);
        graphics.drawString(font, categoryName, 26, 6, theme.accentLight());
        // Stars sit right after the name, like rank stripes.
        int starsX = 26 + font.width(categoryName) + 8;
        for (int i = 0; i < MAX_STARS; i++) {
            star(graphics, starsX + i * 9, 6, i < stars() ? GOLD : 0xFF3A3540);
        }

        // Hover area around the star glyphs.
        boolean overStars = !confirmPrestige && over(vx, vy, starsX, 4, MAX_STARS * 9, 11);
        boolean prestigeReady = canPrestige();
        boolean overPrestige = !confirmPrestige && over(vx, vy, PRESTIGE_X, PRESTIGE_Y, PRESTIGE_W, PRESTIGE_H);
        // Gold frame when ready, brighter on hover, with a pulsing glow.
        graphics.fill(PRESTIGE_X - 1, PRESTIGE_Y - 1, PRESTIGE_X + PRESTIGE_W + 1, PRESTIGE_Y + PRESTIGE_H + 1,
                prestigeReady ? (overPrestige ? 0xFFFFF0B0 : GOLD) : LOCKED);
        graphics.fillGradient(PRESTIGE_X, PRESTIGE_Y, PRESTIGE_X + PRESTIGE_W, PRESTIGE_Y + PRESTIGE_H,
                prestigeReady ? 0xFF5A4316 : 0xFF221E26, prestigeReady ? 0xFF2E220A : 0xFF16131A);
        if (prestigeReady) {
            graphics.fill(PRESTIGE_X, PRESTIGE_Y, PRESTIGE_X + PRESTIGE_W, PRESTIGE_Y + PRESTIGE_H,
                    withAlpha(GOLD, (int) (20 + 30 * pulse)));
        }
        Component prestigeLabel = Component.translatable(stars() >= MAX_STARS ? "skill.sydaza.prestige_max" : "skill.sydaza.prestige");
        graphics.drawCenteredString(font, prestigeLabel, PRESTIGE_X + PRESTIGE_W / 2, PRESTIGE_Y + 3, prestigeReady ? 0xFFFFE9A8 : 0xFF8A8490);

        // The mastery ultimate; its icon follows the player's people, dimmed until unlocked.
        boolean overUltimate = !confirmPrestige && over(vx, vy, ULT_X, ULT_Y, 16, 16);

        int ultPeople = ClientSkillExtras.people();
        boolean ultReady = ClientSkillExtras.ultimateUnlocked() && ClientSkillExtras.cooldownLeft() <= 0;
        graphics.fill(ULT_X - 1, ULT_Y - 1, ULT_X + 17, ULT_Y + 17,
                ClientSkillExtras.ultimateUnlocked() ? (ultReady ? (ultPeople == 0 ? 0xFF4FD6B5 : 0xFFFF8A2A) : 0xFF8A8490) : LOCKED);
        graphics.fill(ULT_X, ULT_Y, ULT_X + 16, ULT_Y + 16, 0xFF120E14);
        // A negative people value shows icon 0.
        graphics.renderItem(ClientUltimateHud.icon(ultPeople < 0 ? 0 : ultPeople), ULT_X, ULT_Y);
        if (!ClientSkillExtras.ultimateUnlocked()) {
            graphics.pose().pushPose();
            graphics.pose().translate(0F, 0F, 200F);
            // Raised for the same reason, so the dimmer covers the item icon.
            graphics.fill(ULT_X, ULT_Y, ULT_X + 16, ULT_Y + 16, 0xB0101014);
            graphics.pose().popPose();
        }

        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == selected) {
                // Re-draws the active tab's strip across the panel's left frame. It must come
                // after the frame fills above, which would otherwise cover it, so the selected tab
                // joins the panel without a seam.
                graphics.fill(-3, tabY(i), 1, tabY(i) + TAB_H, tint(theme.accent(), 0.30f));
            }
        }

        // Viewport frame, so the edge of the scrollable area is never ambiguous.
        graphics.fill(VIEW_L - 1, VIEW_T - 1, VIEW_R + 1, VIEW_B + 1, theme.frame());
        // Must come before drawBackground and the tree. Tiles, connectors and nodes all rely on
        // this clip to stay inside the view.
        scissor(graphics, VIEW_L, VIEW_T, VIEW_R, VIEW_B);

        drawBackground(graphics, theme);

        // Connectors first, so the nodes draw over them.
        for (SkillTree.Node node : nodes) {
            if (node.parent() == null) {
                continue;
            }
            SkillTree.Node parent = SkillTree.get(node.parent());
            boolean done = isUnlocked(node, unlocked);
            boolean open = isUnlocked(parent, unlocked);
            int color = done ? theme.accent() : (open ? 0xFFD5CFE0 : LOCKED);
            drawConnector(graphics, nodeX(parent), nodeY(parent), nodeX(node), nodeY(node), color, done, pulse, theme);
        }

        // Nodes.
        SkillTree.Node hovered = null;
        for (SkillTree.Node node : nodes) {
            int x = nodeX(node);
            int y = nodeY(node);
            boolean done = isUnlocked(node, unlocked);
            boolean available = canUnlock(node, unlocked);
            // inView stops nodes clipped by the scissor from showing hover.
            boolean over = !confirmPrestige && inView(vx, vy) && vx >= x && vx < x + NODE && vy >= y && vy < y + NODE;

            int border = done ? theme.accent() : (available ? OK : LOCKED);
            // Available nodes pulse outward; unlocked ones get a steady underglow, so a growing tree reads alive.
            if (available) {
                // Rings are drawn from the largest grow inward. Each smaller shape covers the
                // middle of the one before, leaving a 2 px border and a glow ring outside it.
                shape(graphics, theme, x, y, NODE, 4, withAlpha(OK, 30 + (int) (40 * pulse)));
            } else if (done) {
                shape(graphics, theme, x, y, NODE, 3, withAlpha(theme.accent(), 38));
            }

            shape(graphics, theme, x, y, NODE, 2, over && (available || done) ? theme.accentLight() : border);
            shape(graphics, theme, x, y, NODE, 0, done ? tint(theme.accent(), 0.28f) : 0xFF171320);
            if (done) {
                graphics.fillGradient(x + 3, y + 2, x + NODE - 3, y + NODE / 2, withAlpha(theme.accentLight(), 46), 0);
            } else if (!theme.round() && theme.cut() == 0) {
                // Corner rivets only on plain square slots.
                for (int[] rivet : new int[][]{{2, 2}, {NODE - 4, 2}, {2, NODE - 4}, {NODE - 4, NODE - 4}}) {
                    graphics.fill(x + rivet[0], y + rivet[1], x + rivet[0] + 2, y + rivet[1] + 2, 0x33FFFFFF);
                }
            }
            graphics.renderItem(icon(node.icon()), x + NODE / 2 - 8, y + NODE / 2 - 8);
            if (!done && !available) {
                // Drawn over the icon, so locked and unaffordable nodes look dark.
                shape(graphics, theme, x, y, NODE, 0, 0xB00F0B12);
            }

            // A cost of 1 is implied and not labelled.
            if (node.cost() > 1) {
                graphics.drawString(font, String.valueOf(node.cost()), x + NODE - 4, y + NODE - 8, 0xFFFFFFFF);
            }
            if (over) {
                hovered = node;
            }
        }
        graphics.disableScissor();

        // Scroll indicator, but only when the tree is bigger than the view - an always-on scrollbar on a
        // tree that fits reads as decoration.
        int viewH = VIEW_B - VIEW_T;
        if (contentHeight() > viewH) {
            // The thumb is proportional to the visible fraction, with a floor of 12 px. Content
            // 320 px tall gives 160 * 160 / 320 = 80.
            int barH = Math.max(12, viewH * viewH / contentHeight());
            // Reached only when content exceeds the view, so the divisor is positive. A pan of
            // 0..max maps the thumb from top to bottom.
            int barY = VIEW_T + (int) ((viewH - barH) * (panY / (contentHeight() - viewH)));
            graphics.fill(WIDTH - 10, barY, WIDTH - 8, barY + barH, withAlpha(theme.accent(), 200));
        }

        // XP bar - a channelled groove with an inset shadow and a crisp top edge, like a fluid gauge.
        int barLeft = 8;
        int barTop = HEIGHT - 18;
        int barWidth = WIDTH - 16;
        int points = points(unlocked);

        graphics.drawString(font, Component.translatable("skill.sydaza.level", entry.level(), 50), barLeft, barTop - 12, 0xFFFFFFFF);
        Component pointsText = Component.translatable("skill.sydaza.points", points);
        graphics.drawString(font, pointsText, WIDTH - 8 - font.width(pointsText), barTop - 12, points > 0 ? OK : 0xFFAAAAAA);

        // A need of zero or less means no next level and shows a full bar. 30 of 120 gives 0.25.
        float fill = entry.xpNeeded() <= 0 ? 1f : Math.min(1f, (float) entry.xp() / entry.xpNeeded());
        drawXpBar(graphics, barLeft, barTop, barWidth, 10, fill, entry, theme);

        boolean overBar = !confirmPrestige && vx >= barLeft && vx < barLeft + barWidth && vy >= barTop - 2 && vy < barTop + 12;
        int pointsWidth = font.width(pointsText);
        boolean overPoints = !confirmPrestige && stars() > 0 && over(vx, vy, WIDTH - 8 - pointsWidth, barTop - 13, pointsWidth, 10);

        // Confirmation sits over everything else and swallows input, so the tree cannot be clicked through it.
        if (confirmPrestige) {
            drawConfirm(graphics, vx, vy);
        }

        graphics.pose().popPose();

        // Tooltips are drawn in real pixels, after the transform is restored.
        if (confirmPrestige) {
            // The dialog is up, so no tooltip is shown behind it.
            return;
        }
        if (overStars || overPrestige) {
            renderPrestigeTooltip(graphics, mouseX, mouseY);
        } else if (overUltimate) {
            renderUltimateTooltip(graphics, mouseX, mouseY);
        } else if (overPoints) {
            // Bonus is 2 points per star.
            graphics.renderTooltip(font, Component.translatable("skill.sydaza.points_bonus", stars() * POINTS_PER_STAR, stars()).withStyle(ChatFormatting.GOLD), mouseX, mouseY);
        } else if (hovered != null) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(hovered.name());
            tooltip.add(hovered.description().copy().withStyle(ChatFormatting.GRAY));
            if (isUnlocked(hovered, unlocked)) {
                tooltip.add(Component.translatable("skill.sydaza.unlocked").withStyle(ChatFormatting.GOLD));
            } else {
                tooltip.add(Component.translatable("skill.sydaza.cost", hovered.cost()).withStyle(canUnlock(hovered, unlocked) ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        } else if (overBar) {
            List<Component> xpTooltip = new ArrayList<>();
            if (entry.xpNeeded() <= 0) {
                xpTooltip.add(Component.translatable("skill.sydaza.xp_max").withStyle(ChatFormatting.GOLD));
            } else {
                xpTooltip.add(Component.translatable("skill.sydaza.xp", entry.xp(), entry.xpNeeded()));
                xpTooltip.add(Component.translatable("skill.sydaza.xp_left", entry.xpNeeded() - entry.xp(), entry.level() + 1).withStyle(ChatFormatting.GRAY));
            }
            graphics.renderComponentTooltip(font, xpTooltip, mouseX, mouseY);
        } else {
            for (int i = 0; i < categories.length; i++) {
                if (overTab(i, vx, vy)) {
                    graphics.renderTooltip(font, Component.translatable(categories[i].translationKey()), mouseX, mouseY);
                }
            }
        }
    }

    private void renderPrestigeTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("skill.sydaza.prestige_title", stars(), MAX_STARS).withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("skill.sydaza.prestige_desc", 50, POINTS_PER_STAR).withStyle(ChatFormatting.GRAY));
        if (stars() > 0) {
            lines.add(Component.translatable("skill.sydaza.prestige_current", stars() * POINTS_PER_STAR).withStyle(ChatFormatting.YELLOW));
        }
        if (stars() >= MAX_STARS) {
            lines.add(Component.translatable("skill.sydaza.prestige_all").withStyle(ChatFormatting.GOLD));
        } else if (entry().level() < 50) {
            lines.add(Component.translatable("skill.sydaza.prestige_need", 50).withStyle(ChatFormatting.RED));
        } else {
            lines.add(Component.translatable("skill.sydaza.prestige_click").withStyle(ChatFormatting.GREEN));
        }
        graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    private void renderUltimateTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int people = ClientSkillExtras.people();
        List<Component> lines = new ArrayList<>();
        if (people < 0) {
            lines.add(Component.translatable("skill.sydaza.ultimate.title").withStyle(ChatFormatting.GOLD));
            lines.add(Component.translatable("skill.sydaza.ultimate.desc").withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("skill.sydaza.ultimate.no_people").withStyle(ChatFormatting.RED));
        } else {
            // 1 selects the embers keys and any other non-negative value selects the spores keys.
            String id = people == 1 ? "embers" : "spores";
            lines.add(Component.translatable("skill.sydaza.ultimate." + id).withStyle(people == 0 ? ChatFormatting.DARK_AQUA : ChatFormatting.GOLD));
            lines.add(Component.translatable("skill.sydaza.ultimate." + id + ".desc").withStyle(ChatFormatting.GRAY));
            if (!ClientSkillExtras.mastery()) {
                lines.add(Component.translatable("skill.sydaza.ultimate.locked").withStyle(ChatFormatting.RED));
            } else if (ClientSkillExtras.cooldownLeft() > 0) {
                lines.add(Component.translatable("skill.sydaza.ultimate.cooldown", SkillUltimate.time(ClientSkillExtras.cooldownLeft())).withStyle(ChatFormatting.YELLOW));
            } else {
                lines.add(Component.translatable("skill.sydaza.ultimate.press", ClientKeyBindings.USE_ULTIMATE.getTranslatedKeyMessage()).withStyle(ChatFormatting.GREEN));
            }
        }
        lines.add(Component.translatable("skill.sydaza.ultimate.cooldown_info").withStyle(ChatFormatting.DARK_GRAY));
        graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /**
     * The confirmation dialog: a frame, a themed button pair, and warnings that stay legible.
     */
    private void drawConfirm(GuiGraphics g, double vx, double vy) {
        g.pose().pushPose();
        // Above the z 200 used for tab star counts and the ultimate's dimmer.
        g.pose().translate(0, 0, 300); // over the panel, tab icons and counts

        // Dim everything, including the category sidebar.
        g.fill(-32, -4, WIDTH + 4, HEIGHT + 4, 0xA0000000);

        g.fill(CONFIRM_X - 1, CONFIRM_Y - 1, CONFIRM_X + CONFIRM_W + 1, CONFIRM_Y + CONFIRM_H + 1, GOLD);
        g.fillGradient(CONFIRM_X, CONFIRM_Y, CONFIRM_X + CONFIRM_W, CONFIRM_Y + CONFIRM_H, 0xFF231A10, 0xFF120D08);

        g.drawCenteredString(font, Component.translatable("skill.sydaza.prestige_confirm_title", Component.translatable(selected.translationKey())).withStyle(ChatFormatting.BOLD), WIDTH / 2, CONFIRM_Y + 8, GOLD);

        // The earned stars plus the one to be gained, capped at MAX_STARS. The new one is drawn
        // pale.
        int shown = Math.min(MAX_STARS, stars() + 1);
        for (int i = 0; i < shown; i++) {
            // Centres the row on integer math. Three stars start at 190 - 13 = 177.
            star(g, WIDTH / 2 - shown * 9 / 2 + i * 9, CONFIRM_Y + 20, i < stars() ? GOLD : 0xFFFFF0B0);
        }

        g.drawWordWrap(font, Component.translatable("skill.sydaza.prestige_confirm_lose"), CONFIRM_X + 10, CONFIRM_Y + 32, CONFIRM_W - 20, 0xFFE07B6A);
        g.drawWordWrap(font, Component.translatable("skill.sydaza.prestige_confirm_gain", POINTS_PER_STAR, (stars() + 1) * POINTS_PER_STAR), CONFIRM_X + 10, CONFIRM_Y + 58, CONFIRM_W - 20, 0xFF9EE59A);

        button(g, YES_X, BUTTONS_Y, Component.translatable("skill.sydaza.prestige_yes"), over(vx, vy, YES_X, BUTTONS_Y, BUTTON_W, BUTTON_H), GOLD);
        button(g, NO_X, BUTTONS_Y, Component.translatable("skill.sydaza.prestige_no"), over(vx, vy, NO_X, BUTTONS_Y, BUTTON_W, BUTTON_H), 0xFFAAAAAA);

        g.pose().popPose();
    }

    private void button(GuiGraphics g, int x, int y, Component label, boolean hover, int color) {
        // 1-px frame with a gradient face - the face lightens on hover so the whole button reads as lifting.
        g.fill(x - 1, y - 1, x + BUTTON_W + 1, y + BUTTON_H + 1, hover ? 0xFFFFFFFF : color);
        g.fillGradient(x, y, x + BUTTON_W, y + BUTTON_H, hover ? 0xFF4A3A20 : 0xFF2A2218, 0xFF16110B);
        g.drawCenteredString(font, label, x + BUTTON_W / 2, y + 4, hover ? 0xFFFFFFFF : color);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape backs out of the confirmation rather than closing two windows at once.
        if (confirmPrestige && keyCode == 256) {
            confirmPrestige = false;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // -------------------------------------------------------------------------
    // Drawing helpers
    // -------------------------------------------------------------------------

    /**
     * Scissor given in virtual pixels, converted to screen pixels.
     */
    private void scissor(GuiGraphics g, int x0, int y0, int x1, int y1) {
        float s = scale();
        g.enableScissor(
            Math.round(originX() + x0 * s),
            Math.round(originY() + y0 * s),
            Math.round(originX() + x1 * s),
            Math.round(originY() + y1 * s));
    }

    /**
     * A channelled progress bar: recessed groove, category-coloured fill with a live shimmer, bright leading edge, and tick marks at every tenth.
     */
    private void drawXpBar(GuiGraphics g, int x, int y, int w, int h, float fill, SkillsPayload.Entry entry, Theme theme) {
        // Groove - a dark shell with a 1px frame so it reads as cut into the panel, not floating on it.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, theme.frameDark());
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, theme.frame());
        g.fill(x, y, x + w, y + h, 0xFF0A070D);
        g.fill(x, y, x + w, y + 1, 0xFF000000);

        // With a width of 364 and a fill of 0.25, fx = x + 91. A fill of 0 draws no fluid, shimmer
        // or edge.
        int fx = x + Math.round(w * fill);
        if (fx > x) {
            g.fillGradient(x, y + 1, fx, y + h, theme.xpTop(), theme.xpBottom());
            // A bright lip along the fluid's surface.
            g.fill(x, y + 1, fx, y + 2, 0x66FFFFFF);
            // The shimmer - a highlight band washing across under a scissor, so it never escapes the fill.
            int band = (int) ((System.currentTimeMillis() / 14) % (w + 60)) - 30;
            scissor(g, x, y + 1, fx, y + h);
            g.fill(x + band, y + 1, x + band + 14, y + h, 0x30FFFFFF);
            g.fill(x + band + 4, y + 1, x + band + 9, y + h, 0x40FFFFFF);
            g.disableScissor();
            // Leading edge, so partial fills read as progress rather than a shape.
            if (fill < 1f) {
                g.fill(fx - 1, y, fx + 1, y + h, theme.accentLight());
            }
        }

        // Tenths, drawn over the whole track so they also show the unfilled remainder.
        for (int i = 1; i < 10; i++) {
            // Integer tenths of the width. With w = 364 the first tick is at x + 36.
            int tx = x + w * i / 10;
            g.fill(tx, y + 1, tx + 1, y + h - 1, 0x33000000);
        }

        Component text = entry.xpNeeded() <= 0
            ? Component.translatable("skill.sydaza.xp_bar_max")
            : Component.literal(entry.xp() + " / " + entry.xpNeeded());
        g.drawCenteredString(font, text, x + w / 2, y + 1, 0xFFFFFFFF);
    }

    private boolean isUnlocked(SkillTree.Node node, Set<String> unlocked) {
        // Cost-0 nodes count as unlocked whether or not the server lists them.
        return node.cost() == 0 || unlocked.contains(node.id());
    }

    private int points(Set<String> unlocked) {
        // Points left to spend: one per level plus a bonus per prestige star, minus the cost of unlocked nodes.
        int spent = 0;
        for (SkillTree.Node node : SkillTree.nodes(selected)) {
            if (node.cost() > 0 && unlocked.contains(node.id())) {
                spent += node.cost();
            }
        }
        // Level 12 with 1 star and 9 spent gives 12 + 2 - 9 = 5. Only nodes of the selected tree
        // count as spent.
        return entry().level() + stars() * POINTS_PER_STAR - spent;
    }

    private boolean canUnlock(SkillTree.Node node, Set<String> unlocked) {
        // A node needs its parent unlocked, or no parent at all, and enough points for its own
        // cost. Cost-0 nodes never qualify, because they already count as unlocked.
        return !isUnlocked(node, unlocked)
            && (node.parent() == null || isUnlocked(SkillTree.get(node.parent()), unlocked))
            && points(unlocked) >= node.cost();
    }

    private SkillsPayload.Entry entry() {
        for (SkillsPayload.Entry e : data.categories()) {
            if (e.category() == selected.ordinal()) {
                return e;
            }
        }
        // Returns a zeroed entry for the selected category instead of null, so callers never need
        // a null check.
        return new SkillsPayload.Entry(selected.ordinal(), 0, 0, 0);
    }

    /**
     * Elbow connector from a parent's centre to a child's centre: across, then up or down, then across.
     */
    private void drawConnector(GuiGraphics g, int px, int py, int cx, int cy, int color, boolean lit, float pulse, Theme theme) {
        int ax = px + NODE / 2;
        int ay = py + NODE / 2;
        int bx = cx + NODE / 2;
        int by = cy + NODE / 2;

        // The vertical leg sits halfway between the two centres. min/max let a child lie left of
        // or above its parent.
        int mid = (ax + bx) / 2;
        if (lit) {
            // Glow then core, so growth reads as energy moving rather than a line existing.
            int glow = withAlpha(theme.accent(), 40 + (int) (30 * pulse));
            g.fill(Math.min(ax, mid) - 1, ay - 3, Math.max(ax, mid) + 2, ay + 3, glow);
            g.fill(mid - 3, Math.min(ay, by) - 1, mid + 3, Math.max(ay, by) + 2, glow);
            g.fill(Math.min(mid, bx) - 1, by - 3, Math.max(mid, bx) + 2, by + 3, glow);
        }
        // The +1 includes the end pixel, so the three legs overlap at the corners with no gap.
        g.fill(Math.min(ax, mid), ay - 1, Math.max(ax, mid) + 1, ay + 1, color);
        g.fill(mid - 1, Math.min(ay, by), mid + 1, Math.max(ay, by) + 1, color);
        g.fill(Math.min(mid, bx), by - 1, Math.max(mid, bx) + 1, by + 1, color);
        if (lit) {
            // A bright thread on top, so even a dim accent stays readable on dark paper.
            g.fill(Math.min(ax, mid), ay - 1, Math.max(ax, mid) + 1, ay, theme.accentLight());
            // A 4 x 4 knot at the first elbow.
            g.fill(mid - 2, ay - 2, mid + 2, ay + 2, theme.accentLight());
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double vx = virtualX(mouseX);
        double vy = virtualY(mouseY);

        if (confirmPrestige) {
            if (over(vx, vy, YES_X, BUTTONS_Y, BUTTON_W, BUTTON_H)) {
                confirmPrestige = false;
                // Re-checked because the data may have changed while the dialog was open. The tree
                // view resets now, before the server's reply arrives.
                if (canPrestige()) {
                    PacketDistributor.sendToServer(new PrestigePayload(selected.ordinal()));
                    centerOnRoot(); // the tree resets with it, so start back at the root
                }
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            } else if (over(vx, vy, NO_X, BUTTONS_Y, BUTTON_W, BUTTON_H)
                || !over(vx, vy, CONFIRM_X, CONFIRM_Y, CONFIRM_W, CONFIRM_H)) {
                confirmPrestige = false;
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8F));
            }
            // Absorb everything while the dialog is up, so the tree beneath cannot be clicked through it.
            return true;
        }

        // The header button only opens the dialog when prestige is possible. Otherwise the click
        // falls through.
        if (over(vx, vy, PRESTIGE_X, PRESTIGE_Y, PRESTIGE_W, PRESTIGE_H) && canPrestige()) {
            confirmPrestige = true;
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }

        SkillCategory[] categories = SkillCategory.values();
        for (int i = 0; i < categories.length; i++) {
            if (overTab(i, vx, vy)) {
                selected = categories[i];
                centerOnRoot();
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                return true;
            }
        }

        Set<String> unlocked = new HashSet<>(data.unlocked());
        for (SkillTree.Node node : SkillTree.nodes(selected)) {
            int x = nodeX(node);
            int y = nodeY(node);
            // The click must be inside the view, so nodes scrolled under the header cannot be
            // clicked. The unlock is only requested here; local data changes when the server sends
            // an update.
            if (inView(vx, vy) && vx >= x && vx < x + NODE && vy >= y && vy < y + NODE && canUnlock(node, unlocked)) {
                PacketDistributor.sendToServer(new UnlockSkillPayload(node.id()));
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.2f, 0.7f));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (confirmPrestige) {
            return true;
        }
        // 24 virtual px per notch, vertical only, anywhere on the screen. A positive scrollY moves
        // the view up.
        panY -= scrollY * 24;
        clampPan();
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Convert real-pixel drag to virtual and move the content with the hand.
        if (button == 0 && !confirmPrestige && inView(virtualX(mouseX), virtualY(mouseY))) {
            // Dividing by scale keeps the tree under the cursor. At scale 0.5, a 10 px drag pans
            // 20 virtual px. Each event re-checks the view, so dragging out of it stops panning.
            panX -= dragX / scale();
            panY -= dragY / scale();
            clampPan();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private static ItemStack icon(String id) {
        // ResourceLocation.parse throws on a malformed id. An unknown but valid id gives the
        // registry's default item.
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return new ItemStack(item);
    }
}
