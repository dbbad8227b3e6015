/*
 * Client-only entry point that registers a config screen factory, so the mod list can open the
 * mod's settings screen.
 */
package com.sydaza.sydaza.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "sydaza", dist = Dist.CLIENT)
public final class SydazaClient {
    public SydazaClient(ModContainer container) {
        // Uses NeoForge's generated config screen.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
