package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Hands out festival prizes. Players who are offline get their items and reputation queued in the
 * social saved data and receive them at their next login.
 */
public final class Rewards {

    /**
     * Static helpers only; never instantiated.
     */
    private Rewards() {}

    /**
     * Give items and reputation to a player right away if they are online, otherwise queue them
     * for their next login.
     */
    public static void give(MinecraftServer server, SocialSavedData data, UUID id, List<ItemStack> items,
            @Nullable Faction reputationOnWhichSide, int reputationPower, Component message) {
        // The lookup is by UUID, so the same call works whether the player is online or not.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            for (ItemStack stack : items) {
                com.sydaza.sydaza.colony.social.SocialUtil.give(player, stack);
            }
            // With no side or a power of zero, only the items and the message are given.
            if (reputationOnWhichSide != null && reputationPower != 0) {
                com.sydaza.sydaza.colony.MycilianReputation.add(player, reputationOnWhichSide, reputationPower);
            }
            player.sendSystemMessage(message);
            return;
        }
        // Items add to anything already queued, so several prizes won while offline all arrive
        // together. An empty item list still creates an entry, so the login message is sent even
        // with nothing to give.
        data.pendingRewards.computeIfAbsent(id, k -> new ArrayList<>()).addAll(items);
        if (reputationOnWhichSide != null && reputationPower != 0) {
            // One slot per Faction ordinal. Queued powers add up, e.g. +5 then -2 leaves 3.
            int[] rep = data.pendingReputation.computeIfAbsent(id, k -> new int[2]);
            rep[reputationOnWhichSide.ordinal()] += reputationPower;
        }
        data.setDirty();
    }

    /**
     * A returning player collects their prizes: the items land in their inventory, the reputation
     * is applied, and a brief line explains why their pockets are heavier.
     */
    public static void onLogin(ServerPlayer player) {
        SocialSavedData data = com.sydaza.sydaza.colony.social.SocialSavedData.get(player.serverLevel());
        // Both entries are removed before anything is handed out, so a second login cannot deliver
        // the same prizes twice.
        List<ItemStack> prizes = data.pendingRewards.remove(player.getUUID());
        int[] reputation = data.pendingReputation.remove(player.getUUID());
        // With nothing queued there is no message and no save.
        if (prizes == null && reputation == null) return;

        if (prizes != null) {
            // IGNEEN wins only when strictly larger, even if both are negative. On a tie MYCILIAN
            // wins if positive, otherwise side stays null and items pass unconverted. For example
            // 3/3 gives MYCILIAN, -1/-5 gives IGNEEN, and 0/0 gives none.
            Faction side = null;
            if (reputation != null) {
                // Convert prizes to the currency of the faction with the larger pending reputation.
                side = reputation[Faction.IGNEEN.ordinal()] > reputation[Faction.MYCILIAN.ordinal()]
                        ? Faction.IGNEEN
                        : (reputation[Faction.MYCILIAN.ordinal()] > 0 ? Faction.MYCILIAN : null);
            }
            for (ItemStack stack : prizes) {
                com.sydaza.sydaza.colony.social.SocialUtil.give(
                        player, side == null ? stack : com.sydaza.sydaza.colony.currency.Currency.convert(stack, side));
            }
        }
        if (reputation != null) {
            for (Faction f : Faction.values()) {
                if (reputation[f.ordinal()] != 0) {
                    com.sydaza.sydaza.colony.MycilianReputation.add(player, f, reputation[f.ordinal()]);
                }
            }
        }
        player.sendSystemMessage(Component.translatable("festival.sydaza.prizes_waiting"));
        // The two removals changed the saved data.
        data.setDirty();
    }
}
