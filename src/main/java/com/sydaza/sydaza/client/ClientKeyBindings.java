package com.sydaza.sydaza.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Raccourcis clavier, modifiables dans les contrôles. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientKeyBindings {

    /** Active/désactive le minage en veine pour l'outil tenu. */
    public static final KeyMapping TOGGLE_VEIN_MINING = new KeyMapping(
            "key.sydaza.toggle_vein_mining",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.sydaza");

    /** Ouvre le choix des blocs sélectionnables pour les limites de minage en veine. */
    public static final KeyMapping OPEN_VEIN_FILTER_MENU = new KeyMapping(
            "key.sydaza.open_vein_filter_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.sydaza");

    /** Ouvre le journal de colonie (i) — l'état de la colonie se redemande au serveur. */
    public static final KeyMapping OPEN_JOURNAL = new KeyMapping(
            "key.sydaza.open_journal",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_I,
            "key.categories.sydaza");

    /** Ouvre les compétences (k) — la feuille se redemande au serveur. */
    public static final KeyMapping OPEN_SKILLS = new KeyMapping(
            "key.sydaza.open_skills",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            "key.categories.sydaza");

    /** Ultime — HUD avec cooldown. */
    public static final KeyMapping USE_ULTIMATE = new KeyMapping(
            "key.sydaza.use_ultimate",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LCONTROL,
            "key.categories.sydaza");

    private ClientKeyBindings() {}

    /**
     * This runs on the mod bus. A KeyMapping missing from this list never shows in the controls
     * screen and never gets a saved key.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The vein-mining keys default to UNKNOWN, so they stay unbound until the player sets
        // them. IN_GAME keys fire only with no screen open.
        event.register(TOGGLE_VEIN_MINING);
        event.register(OPEN_VEIN_FILTER_MENU);
        event.register(OPEN_JOURNAL);
        event.register(OPEN_SKILLS);
        event.register(USE_ULTIMATE);
    }
}
