package com.sydaza.sydaza.bosses.client;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Dessin des barres de vie pour les boss, via l'overlay boss-bar vanilla.
 *
 * <h2>Deux styles selon le tier du boss :</h2>
 * <ul>
 *   <li><b>Boss mineur</b> (styles code) : une barre fine avec trainee et reflet,
 *       ornements cristallins, nom centre au-dessus.</li>
 *   <li><b>Boss majeur</b> (style texture) : une autre sprite, pour les boss plus
 *       impressionnants, sur le modele vanilla 182px (ombre, nom, chrome fixes +
 *       remplissage rognable). Chaque boss majeur a la sienne, declaree ici.</li>
 * </ul>
 * Les boss ni referencies ici ni majeurs gardent la barre vanilla.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class BossBarOverlay {

    /** Couleurs enrichies d'un style de barre. */
    private record Style(
            int frame, int frameLight, int fillTop, int fillBottom,
            int glow, int text, int ornament) {}

    /** Barre majeure texturee : sprite, marqueurs d'etapes, et couleur du nom. */
    private record Grand(net.minecraft.resources.ResourceLocation texture,
                         float[] markers, int nameColor) {}

    /**
     * Styles propres aux boss, indexes par cle de nom traduit.
     */
    private static final Map<String, Style> STYLES = Map.of(
            "entity.sydaza.colosse_de_sporite", new Style(
                    0xFF3E4A50, 0xFF78909C, 0xFFA8FFF6, 0xFF1A9C95,
                    0xFF4FE6E0, 0xFFCFFFFA, 0xFF4FE6E0)
            ,
            "entity.sydaza.gardien_de_l_enclume", new Style(
                    0xFF3A3434, 0xFF6E6262, 0xFFFFC27A, 0xFFC2410C,
                    0xFFFF7A1A, 0xFFFFE2C2, 0xFFFF8A2A)
            ,
            "entity.sydaza.matriarche_des_ours", new Style(
                    0xFF5A4636, 0xFF9C8470, 0xFFF4F4F8, 0xFF8E8E9E,
                    0xFFD8D8E0, 0xFFF0ECE6, 0xFFB8C8FF)
            ,
            "entity.sydaza.ver_des_trefonds", new Style(
                    0xFF4A3A2E, 0xFF7E6A58, 0xFFEAAA96, 0xFF8E3E3A,
                    0xFFC9786A, 0xFFF2D8C8, 0xFFC9A27A));

    /**
     * Boss majeurs en barre texturee (sprites 256x64).
     */
    private static final Map<String, Grand> GRANDS = Map.of(
            "entity.sydaza.ancien_corrompu", new Grand(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "sydaza", "textures/gui/ancien_corrompu_bar.png"),
                    new float[]{0.33f, 0.66f}, 0xFFF2D675),
            "entity.sydaza.avatar_de_meteorite", new Grand(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "sydaza", "textures/gui/avatar_de_meteorite_bar.png"),
                    new float[]{0.5f}, 0xFFFFE7B0));

    /** Dimensions de notre barre personnalisee. */
    private static final int MINI_WIDTH = 150;
    /**
     * Inner fill area of the minor bar; with the 16px offset applied in drawMini, 16 + 150 + 16
     * fills the 182px vanilla width.
     */
    private static final int MINI_HEIGHT = 9;

    /** Geometrie vanilla utilisee pour les barres texturees (sprites 256x64). */
    private static final int GRAND_WIDTH = 182;
    /**
     * One sprite row; the 256x64 sheet stacks background, fill and chrome rows at v = 0, 16 and
     * 32.
     */
    private static final int GRAND_HEIGHT = 14;

    /**
     * Trainee "fantome" par boss : suit lentement la progression vue.
     * Au-dela de 16 entrees, seule celle du boss courant est conservee.
     */
    private static final Map<UUID, Float> TRAIL = new HashMap<>();

    private BossBarOverlay() {}

    /**
     * Only names built from a translation key can match; STYLES is checked before GRANDS, so a key
     * in both gets the minor bar.
     */
    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        // A literal or otherwise non-translatable name always keeps the vanilla bar, even for a
        // listed boss.
        if (!(boss.getName().getContents() instanceof TranslatableContents contents)) {
            return; // barre vanilla
        }

        Style style = STYLES.get(contents.getKey());
        if (style != null) { // boss mineur : notre barre fine
            // Cancelling stops vanilla from drawing this bar; the increment set in drawMini still
            // spaces the next one.
            event.setCanceled(true);
            drawMini(event, boss, style);
            return;
        }

        Grand grand = GRANDS.get(contents.getKey());
        if (grand != null) { // boss majeur : barre texturee
            event.setCanceled(true);
            drawGrand(event, boss, grand);
        }
        // Tout le reste : barre vanilla standard.
    }

    // =========================================================================
    // BARRE TEXTUREE (boss majeurs) - modele 182px, sprites 256x64
    // =========================================================================
    // Nom a y-10, fond de la sprite, couche de remplissage rognee a la
    // progression + reflet blanc anime, marqueurs d'etapes, puis chrome
    // par-dessus.
    // =========================================================================

    private static void drawGrand(CustomizeGuiOverlayEvent.BossEventProgress event,
                                  LerpingBossEvent boss, Grand grand) {
        GuiGraphics g = event.getGuiGraphics();
        int x = event.getX();
        int y = event.getY();
        Font font = Minecraft.getInstance().font;

        // Nom centre au-dessus (reference fixe : 91 = centre du modele vanilla).
        Component name = boss.getName();
        g.drawString(font, name, x + 91 - font.width(name) / 2, y - 10,
                grand.nameColor(), true);

        // Clamped so a progress outside 0..1 never crops past the sprite; e.g. 0.5 gives 91px.
        int fill = (int) (GRAND_WIDTH * Mth.clamp(boss.getProgress(), 0f, 1f));
        g.blit(grand.texture(), x, y, 0, 0, GRAND_WIDTH, GRAND_HEIGHT, 256, 64);
        if (fill > 0) {
            // Same width as the background, cropped to fill; nothing is drawn at 0.
            g.blit(grand.texture(), x, y, 0, 16, fill, GRAND_HEIGHT, 256, 64);

            // Reflet blanc qui parcourt la barre ; coupe net au bord du remplissage.
            int sweep = (int) ((net.minecraft.Util.getMillis() / 14L) % 222L) - 20;
            // Bounds keep the streak 4px in from the left and 3px short of the fill edge, inside
            // the chrome.
            int from = Math.max(sweep, 4);
            int to = Math.min(sweep + 8, fill - 3);
            if (to > from) {
                g.fill(x + from, y + 4, x + to, y + 7, 0x40FFFFFF);
            }
        }
        // Marqueurs d'etapes.
        for (float marker : grand.markers()) {
            // Truncated pixel offset, e.g. 0.33 -> 60, 0.66 -> 120, 0.5 -> 91.
            int mx = (int) (GRAND_WIDTH * marker);
            g.fill(x + mx, y + 3, x + mx + 1, y + 11, 0xFFE9C46A);
        }
        // Chrome goes last so it covers the fill edge, the streak and the marker ends.
        g.blit(grand.texture(), x, y, 0, 32, GRAND_WIDTH, GRAND_HEIGHT, 256, 64);

        // With a 9px line height this is 14 + 9 + 8 = 31px before the next bar.
        event.setIncrement(GRAND_HEIGHT + font.lineHeight + 8);
    }

    // =========================================================================
    // BARRE MINEURE (boss mineurs) - code pur, une ligne + 2 cristaux
    // =========================================================================

    private static void drawMini(CustomizeGuiOverlayEvent.BossEventProgress event,
                                 LerpingBossEvent boss, Style style) {
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        float progress = Mth.clamp(boss.getProgress(), 0f, 1f);

        // Trainee "fantome" : descend lentement quand la barre recule (degats),
        // se cale directement quand elle monte (soins).
        float trail = TRAIL.getOrDefault(boss.getId(), progress);
        // Falls by 0.004 (0.6px) per call, not per second, so its speed follows how often the
        // overlay draws; a full bar drains in about 250 calls.
        trail = trail > progress ? Math.max(progress, trail - 0.004f) : progress;
        TRAIL.put(boss.getId(), trail);
        // Entries are never removed otherwise; past 16, every other boss loses its trail and
        // restarts from its current progress.
        if (TRAIL.size() > 16) {
            TRAIL.keySet().removeIf(id -> !id.equals(boss.getId()));
        }

        // Oscillates between 0 and 1 with a period of about 2 * pi * 260 ≈ 1634 ms; shared by the
        // halo and every crystal.
        float pulse = 0.5f + 0.5f * Mth.sin((net.minecraft.Util.getMillis() / 260.0f));
        boolean low = progress < 0.25f; // PV bas : la barre passe au rouge

        // 16px on each side of the 150px bar centres it in the 182px vanilla slot.
        int x = event.getX() + 16; // legere bordure + cristaux a gauche
        int y = event.getY() + 4;

        // --- Nom du boss, ornements discrets de part et d'autre ---
        Component name = boss.getName();
        int nameWidth = font.width(name);
        // Centred on the vanilla slot, not on the offset bar; both centres fall at 91.
        int nameX = event.getX() + 91 - nameWidth / 2; // 182 vanilla -> centre 91
        g.drawString(font, name, nameX, y - 12, style.text(), true);
        // 5px crystal plus a 4px gap on the left, matched by the 4px gap on the right.
        crystal(g, nameX - 9, y - 12, style.ornament(), pulse);
        crystal(g, nameX + nameWidth + 4, y - 12, style.ornament(), pulse);

        // --- Halo diffus sous la barre ---
        int glowAlpha = (int) (low ? 40f + 40f * pulse : 14f + 10f * pulse);
        // The style colour's own alpha is dropped and replaced by glowAlpha.
        int glowColor = low ? 0xFF3030 : (style.glow() & 0x00FFFFFF);
        g.fill(x - 3, y - 3, x + MINI_WIDTH + 3, y + MINI_HEIGHT + 3,
                (glowAlpha << 24) | glowColor);

        // --- Chrome : cadre sombre, reflet clair sur le bord haut ---
        g.fill(x - 2, y - 2, x + MINI_WIDTH + 2, y + MINI_HEIGHT + 2, 0xFF14111A);
        // The edges overwrite in order, so the right and bottom edges take the top-right and
        // bottom-left corners.
        g.fill(x - 2, y - 2, x + MINI_WIDTH + 2, y - 1, style.frameLight());      // bord haut
        g.fill(x - 2, y - 2, x - 1, y + MINI_HEIGHT + 2, style.frameLight()); // bord gauche
        g.fill(x - 2, y + MINI_HEIGHT + 1, x + MINI_WIDTH + 2, y + MINI_HEIGHT + 2, style.frame()); // bord bas
        g.fill(x + MINI_WIDTH + 1, y - 2, x + MINI_WIDTH + 2, y + MINI_HEIGHT + 2, style.frame()); // bord droit
        // Covers everything inside the 1px edges.
        g.fill(x - 1, y - 1, x + MINI_WIDTH + 1, y + MINI_HEIGHT + 1, style.frame());               // corps

        // --- Fond de fiole (creux sombre) ---
        g.fill(x, y, x + MINI_WIDTH, y + MINI_HEIGHT, 0xFF0B0910);

        // --- Trainee "fantome" derriere le remplissage (degats recents) ---
        int trailPx = (int) (MINI_WIDTH * trail);
        int fillPx = (int) (MINI_WIDTH * progress);
        if (trailPx > fillPx) {
            g.fill(x + fillPx, y, x + trailPx, y + MINI_HEIGHT, 0xAAFFE8FF);
        }

        // --- Remplissage : degrade, reflet, rail lumineux qui balaie ---
        if (fillPx > 0) {
            // Below 25% the red gradient replaces the style colours.
            int top = low ? 0xFFFF9A8A : style.fillTop();
            int bottom = low ? 0xFFB02828 : style.fillBottom();
            g.fillGradient(x, y, x + fillPx, y + MINI_HEIGHT, top, bottom);
            g.fill(x, y, x + fillPx, y + 1, 0x66FFFFFF); // reflet haut

            // Runs from -30 to 179 and wraps every 210 * 16 = 3360 ms; the 10px rail is clipped to
            // the fill and drawn below the top highlight row.
            int sweep = (int) ((net.minecraft.Util.getMillis() / 16L) % 210L) - 30;
            int from = Math.max(sweep, 0);
            int to = Math.min(sweep + 10, fillPx);
            if (to > from) {
                g.fill(x + from, y + 1, x + to, y + MINI_HEIGHT - 2, 0x30FFFFFF);
            }
        }

        // --- Graduation par decile ---
        for (int i = 1; i < 10; i++) {
            // Ticks at 15, 30 ... 135px, drawn over the fill and trail; none at either end.
            int nx = x + (MINI_WIDTH * i) / 10;
            g.fill(nx, y, nx + 1, y + MINI_HEIGHT, 0x88000000);
        }

        // --- Cristaux aux extremites ---
        crystal(g, x - 8, y + 1, style.ornament(), pulse);
        // Each crystal leaves a 1px gap from the outer frame edge on its side.
        crystal(g, x + MINI_WIDTH + 3, y + 1, style.ornament(), pulse);

        // --- Espace vertical avant la barre suivante ---
        event.setIncrement(MINI_HEIGHT + 9 + font.lineHeight + 3);
    }

    /** Mini cristal 5x7 : facette claire pulsee, corps, eclat central, pied. */
    private static void crystal(GuiGraphics g, int x, int y, int color, float pulse) {
        // t stays between 0.45 and 0.65, so the facets pulse without turning white.
        int light = lighten(color, 0.45f + 0.2f * pulse);
        g.fill(x + 2, y, x + 3, y + 1, light);                           // pointe
        g.fill(x + 1, y + 1, x + 4, y + 2, color);
        g.fill(x, y + 2, x + 5, y + 5, color);                           // corps renfle
        g.fill(x + 2, y + 1, x + 3, y + 5, light);                       // eclat central
        g.fill(x + 1, y + 5, x + 4, y + 6, darken(color));
        g.fill(x + 2, y + 6, x + 3, y + 7, darken(color));               // pied
    }

    /** Eclaircit une couleur (0..1 vers le blanc). */
    private static int lighten(int color, float t) {
        // Input alpha is ignored and the result is always opaque; t above 1 would push a channel
        // past 255 into its neighbour.
        int r = (color >> 16) & 0xFF;
        int gr = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return 0xFF000000
                | ((int) (r + (255 - r) * t) << 16)
                | ((int) (gr + (255 - gr) * t) << 8)
                | (int) (b + (255 - b) * t);
    }

    /** Assombrit une couleur (multiplication 0.6). */
    private static int darken(int color) {
        // Integer scale by 6/10, e.g. 0xFF -> 153; alpha forced opaque.
        int r = ((color >> 16) & 0xFF) * 6 / 10;
        int gr = ((color >> 8) & 0xFF) * 6 / 10;
        int b = (color & 0xFF) * 6 / 10;
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }
}
