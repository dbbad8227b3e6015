package com.sydaza.sydaza.client;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Replaces the vanilla boss bar of the Reine Fongique and the Seigneur de Forge with their own. We
 * cancel the vanilla render and draw ours: each texture holds three 182x14 strips (background,
 * fill, frame), blitted in place.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class QueenBossBarOverlay {
    private QueenBossBarOverlay() {}

    private static final ResourceLocation QUEEN_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("sydaza", "textures/gui/queen_bar.png");
    private static final ResourceLocation LORD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("sydaza", "textures/gui/forge_lord_bar.png");
    private static final String QUEEN_NAME_KEY = "entity.sydaza.reine_fongique";
    private static final String LORD_NAME_KEY = "entity.sydaza.seigneur_de_forge";

    private static final int WIDTH = 182, HEIGHT = 14;
    // The texture is 256x64, with the strips at v 0, 16 and 32.
    private static final int ATLAS_W = 256, ATLAS_H = 64;

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent bossEvent = event.getBossEvent();
        // Only translatable names can match; a boss with a literal name keeps the vanilla bar.
        if (!(bossEvent.getName().getContents() instanceof TranslatableContents contents)) return;
        ResourceLocation texture;
        if (QUEEN_NAME_KEY.equals(contents.getKey())) texture = QUEEN_TEXTURE;
        else if (LORD_NAME_KEY.equals(contents.getKey())) texture = LORD_TEXTURE;
        else return;

        // Cancelled only after a key matched, so other boss bars are untouched.
        event.setCanceled(true); // we draw ours instead of the vanilla bar

        GuiGraphics g = event.getGuiGraphics();
        int x = event.getX(), y = event.getY();
        Font font = Minecraft.getInstance().font;
        Component name = bossEvent.getName();
        // Centered over the bar, 10 px above it, in opaque ARGB.
        g.drawString(font, name, x + WIDTH / 2 - font.width(name) / 2, y - 10, 0xFFF2D675, true);

        // Truncated toward zero: progress 0.5 gives 91 px.
        int fill = (int) (WIDTH * bossEvent.getProgress());
        g.blit(texture, x, y,  0, 0,  WIDTH, HEIGHT, ATLAS_W, ATLAS_H);
        if (fill > 0) {
            // The fill strip is cropped to the fill width, so the background shows to its right.
            g.blit(texture, x, y,  0, 16,  fill, HEIGHT, ATLAS_W, ATLAS_H);
            // A sweeping light, clipped to the fill so nothing shows past it.
            int shine = (int) ((Util.getMillis() / 14L) % (WIDTH + 40)) - 20;
            // 8 px wide, kept 4 px from the left edge and 3 px short of the fill's end.
            int from = Math.max(shine, 4), to = Math.min(shine + 8, fill - 3);
            if (to > from) g.fill(x + from, y + 4, x + to, y + 7, 0x40FFFFFF); // translucent
        }
        // Phase marks at about 2/3 and 1/3, drawn solid over the fill so they stay readable.
        int mark2 = 120, mark1 = 60;
        g.fill(x + mark2, y + 3, x + mark2 + 1, y + HEIGHT - 3, 0xFFE9C46A);
        g.fill(x + mark1, y + 3, x + mark1 + 1, y + HEIGHT - 3, 0xFFE9C46A);
        // The frame goes last so it covers the fill, the shine and the marks.
        g.blit(texture, x, y,  0, 32,  WIDTH, HEIGHT, ATLAS_W, ATLAS_H);

        // 14 px of bar, plus the name's line height, plus an 8 px gap.
        event.setIncrement(HEIGHT + font.lineHeight + 8); // room for the bar, the name and a gap
    }
}
