/*
 * Turns server payloads into client screen changes or cached values. Handlers that open a screen
 * either go through mayOpen, which closes the player's own inventory but refuses over any other
 * container screen, or replace or refresh the current screen directly. Skills use a two-step
 * exchange: requestSkills records a timestamp and sends the request, and handleSkills opens a new
 * sheet only if the reply arrives within 5000 ms of it, while an already open sheet is always
 * refreshed.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.ColonyHeartPayload;
import com.sydaza.sydaza.network.ColonyStatusPayload;
import com.sydaza.sydaza.network.ElderMenuPayload;
import com.sydaza.sydaza.network.RaidChoicePayload;
import com.sydaza.sydaza.network.RequestSkillsPayload;
import com.sydaza.sydaza.network.SkillsPayload;
import com.sydaza.sydaza.network.VeinFilterSyncPayload;
import com.sydaza.sydaza.network.VeinLimitPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Toutes les références client aux écrans vivent ICI ; ces méthodes ne sont
 * appelées que depuis le côté client des handlers des payloads.
 */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    /** Prêt à ouvrir un écran ? Ferme l'inventaire du joueur ; refuse si un autre conteneur est ouvert. */
    private static boolean mayOpen(Minecraft mc) {
        // This test must come before the AbstractContainerScreen one, because InventoryScreen is
        // itself a container screen and would otherwise be refused.
        if (mc.screen instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen && mc.player != null) {
            mc.player.closeContainer();
            return true;
        }
        if (mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen) {
            if (mc.player != null) {
                // The true flag puts the refusal on the action bar rather than in chat.
                mc.player.displayClientMessage(Component.translatable("message.sydaza.screen_busy"), true);
            }
            return false;
        }
        // With no screen, or a screen that is not a container, opening goes ahead and setScreen
        // replaces it.
        return true;
    }

    public static void handleVeinFilterSync(VeinFilterSyncPayload pkt) {
        Minecraft mc = Minecraft.getInstance();
        if (mayOpen(mc)) {
            mc.setScreen(new VeinFilterScreen(pkt.enabledBitmask()));
        }
    }

    public static void handleVeinLimit(VeinLimitPayload pkt) {
        // Only updates the cached limits; no screen is touched.
        ClientVeinLimits.set(pkt.maxSize(), pkt.wood(), pkt.crops());
    }

    /**
     * -1 means no skills request is pending.
     */
    private static long skillsRequestedAt = -1L;
    private static final long SKILLS_REQUEST_TIMEOUT_MS = 5000L;

    /** Ouvre (ou rafraîchit) la feuille des compétences en redemandant au serveur. */
    public static void requestSkills() {
        skillsRequestedAt = net.minecraft.Util.getMillis();
        PacketDistributor.sendToServer(RequestSkillsPayload.INSTANCE);
    }

    public static void handleSkills(SkillsPayload pkt) {
        Minecraft mc = Minecraft.getInstance();
        // Example: request at 1000 ms and reply at 4000 ms gives 3000 ≤ 5000, so fresh; a reply at
        // 7000 ms is stale and is dropped unless a sheet is already open.
        boolean fresh = skillsRequestedAt >= 0
                && net.minecraft.Util.getMillis() - skillsRequestedAt <= SKILLS_REQUEST_TIMEOUT_MS;
        // An open sheet is refreshed even by an unrequested payload, and the pending request is
        // consumed.
        if (mc.screen instanceof SkillsScreen open) {
            skillsRequestedAt = -1;
            open.update(pkt);
        } else if (fresh) {
            skillsRequestedAt = -1;
            // The timestamp is cleared before mayOpen, so a refused open does not leave the
            // request pending for a later payload.
            if (mayOpen(mc)) {
                mc.setScreen(new SkillsScreen(pkt));
            }
        }
    }

    public static void handleColonyHeart(ColonyHeartPayload pkt) {
        // No mayOpen check here: whatever screen is open gets replaced unless it is already a
        // colony heart screen.
        if (net.minecraft.client.Minecraft.getInstance().screen
                instanceof ColonyHeartScreen open) {
            open.update(pkt);
        } else {
            net.minecraft.client.Minecraft.getInstance().setScreen(new ColonyHeartScreen(pkt));
        }
    }

    /** Ouvre le choix de raid, sauf si un autre écran est déjà ouvert (on ne masque rien). */
    public static void handleRaidChoice(RaidChoicePayload pkt) {
        Minecraft mc = Minecraft.getInstance();
        // Opens only when no screen at all is shown; the payload's content is not read.
        if (mc.screen == null) {
            mc.setScreen(new RaidChoiceScreen());
        } else if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("raid.sydaza.choice_busy"), true);
        }
    }

    public static void handleElderMenu(ElderMenuPayload pkt) {
        // Refreshes in place only when the open elder screen belongs to the same entity id;
        // otherwise a new screen replaces it.
        if (net.minecraft.client.Minecraft.getInstance().screen
                instanceof ElderScreen open && open.isFor(pkt.entityId())) {
            open.update(pkt);
        } else {
            net.minecraft.client.Minecraft.getInstance().setScreen(new ElderScreen(pkt));
        }
    }

    public static void handleColonyStatus(ColonyStatusPayload pkt) {
        Minecraft mc = Minecraft.getInstance();
        if (mayOpen(mc)) {
            mc.setScreen(new ColonyJournalScreen(pkt));
        }
    }
}
