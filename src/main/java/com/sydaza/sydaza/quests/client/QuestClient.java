package com.sydaza.sydaza.quests.client;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.quests.QuestNetwork;
import com.sydaza.sydaza.quests.Ranks;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Client-side handling of the quest payloads: the lore journal, synced titles
 * and the bounty board screen.
 */
public final class QuestClient {

    /** The Patchouli guide book id. */
    public static final ResourceLocation GUIDE = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "guide");
    public static final ResourceLocation JOURNAL_ENTRY = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "histoire/journal");

    private QuestClient() {}

    /** The lore journal. Opens the Patchouli guide when the payload asks for it and the guide can be
     *  opened; otherwise shows the built-in journal. */
    public static void openJournal(QuestNetwork.LoreJournalPayload data) {
        // The guide is tried only when the payload asks for it; if it cannot be opened, the
        // built-in journal opens instead.
        if (data.guide() && openGuide()) return;
        Minecraft.getInstance().setScreen(new LoreJournalScreen(data.found(), data.select()));
    }

    /** Patchouli is optional: it is checked through the mod list and its API is looked up by name,
     *  so the mod runs without it. */
    public static boolean patchouliLoaded() {
        return ModList.get().isLoaded("patchouli");
    }

    /**
     * Returns false if Patchouli is absent or any reflective step throws, so callers can fall
     * back. Throwable is caught so that linkage errors are covered too. The entry opens at page 0.
     */
    public static boolean openGuide() {
        if (!patchouliLoaded()) return false;
        try {
            Class<?> api = Class.forName("vazkii.patchouli.api.PatchouliAPI");
            Object instance = api.getMethod("get").invoke(null);
            instance.getClass().getMethod("openBookEntry",
                            ResourceLocation.class, ResourceLocation.class, int.class)
                    .invoke(instance, GUIDE, JOURNAL_ENTRY, 0);
            return true;
        } catch (Throwable t) {
            Sydaza.LOGGER.debug("[quests] could not open the guide: {}", t.toString());
            return false;
        }
    }

    /**
     * An entry with an empty title removes that player's title. The display name is refreshed only
     * while a level is loaded and the player is present in it.
     */
    public static void syncTitles(QuestNetwork.TitleSyncPayload data) {
        Minecraft mc = Minecraft.getInstance();
        for (QuestNetwork.TitleEntry e : data.entries()) {
            if (e.title().isPresent()) {
                Ranks.CLIENT_TITLES.put(e.player(), e.title().get());
            } else {
                Ranks.CLIENT_TITLES.remove(e.player());
            }
            // Refresh so the changed title shows in the player's display name.
            if (mc.level != null) {
                Player pl = mc.level.getPlayerByUUID(e.player());
                if (pl != null) pl.refreshDisplayName();
            }
        }
    }

    public static void openBountyBoard(QuestNetwork.BountyBoardPayload data) {
        Minecraft mc = Minecraft.getInstance();
        // If already open on the same board, update in place instead of stacking screens.
        if (mc.screen instanceof BountyBoardScreen existing && existing.isFor(data.board())) {
            existing.update(data.data());
        } else {
            mc.setScreen(new BountyBoardScreen(data.board(), data.data()));
        }
    }
}
