/*
 * Opens the tapestry screen for a lore theme on the client.
 */
package com.sydaza.sydaza.decor.client;

import com.sydaza.sydaza.decor.LoreTheme;

import net.minecraft.client.Minecraft;

/** Client-only entry points (screens). */
public final class DecorClientHooks {
    private DecorClientHooks() {}

    /**
     * Replaces whatever screen is open with a new TapestryScreen for the theme.
     */
    public static void openTapestry(LoreTheme theme) {
        Minecraft.getInstance().setScreen(new TapestryScreen(theme));
    }
}
