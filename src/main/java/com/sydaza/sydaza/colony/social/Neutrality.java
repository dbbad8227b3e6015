package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Neutrality,
 * a diplomatic position that a player takes with no faction behind it.
 *
 * <p>Three things follow from it.</p>
 * <ul>
 *   <li>A reputation gain with one faction is shared:
 *       the neutral player receives {@link #SHARE} of it with that faction
 *       and the same amount with its enemy.</li>
 *   <li>Declaring while sworn to a faction costs {@link #LEAVE_PENALTY}
 *       with that faction.</li>
 *   <li>Swearing afterwards to a faction other than the one left
 *       costs {@link #REJOIN_PENALTY} with the one left.</li>
 * </ul>
 *
 * <p>Declaring grants the advancement {@code social/mediateur}.</p>
 */
public final class Neutrality {

    /**
     * Fraction of a reputation gain that a neutral player receives with both factions.
     */
    public static final double SHARE = 0.6;

    /** Lowest reputation with any faction that still allows declaring. */
    public static final int DECLARE_AT = 0;

    /** What declaring costs with the faction the player was sworn to. */
    public static final int LEAVE_PENALTY = 20;

    /** What turning an ally costs in the camp he came from. */
    public static final int BETRAYAL_PENALTY = 40;

    /** What swearing to a faction other than the one left costs with the one left. */
    public static final int REJOIN_PENALTY = 20;

    /**
     * Guards against the spread itself going through {@code setReputation}.
     */
    private static boolean sharing;

    private Neutrality() {}

    /**
     * Whether this player refuses allegiance at this moment.
     *
     * @param player who declared
     * @return {@code true} while declared neutral
     */
    public static boolean isNeutral(Player player) {
        return FactionData.isNeutral(player);
    }

    /**
     * Filters a reputation change for a neutral player on the server.
     *
     * <p>A gain is reduced to {@link #SHARE} of itself, at least 1,
     * and the same amount is added with the enemy faction.
     * Losses, clients and players who are not neutral pass unchanged.</p>
     *
     * @param player whose reputation changes
     * @param faction the faction it changes with
     * @param value the requested new reputation
     * @return the reputation to store
     */
    public static int filterReputation(Player player, Faction faction, int value) {
        // While sharing is set, the write to the enemy faction comes back through here and must
        // pass unchanged.
        if (sharing || player.level().isClientSide || !FactionData.isNeutral(player)) {
            return value;
        }
        int current = FactionData.reputation(player, faction);
        int gain = value - current;
        // A loss or an unchanged value is stored as requested, with no spread to the enemy.
        if (gain <= 0) return value;

        // The share rounds half up and is at least 1. A gain of 20 gives 12, and a gain of 1 gives
        // 1 where 0.6 alone would round to 1 anyway.
        int share = Math.max(1, (int) Math.round(gain * SHARE));
        Faction other = faction.enemy();

        // The flag is reset in finally, so a failing write cannot leave later changes unfiltered.
        sharing = true;
        try {
            FactionData.setReputation(player, other,
                    Mth.clamp(FactionData.reputation(player, other) + share, -100, 100));
        } finally {
            sharing = false;
        }
        // The requested value is replaced. From 10 asking for 30, 22 is stored and the enemy also
        // gains 12.
        return Mth.clamp(current + share, -100, 100);
    }

    /**
     * Refusals of {@link #canDeclare},
     * reported instead of thrown.
     */
    public enum Refusal { NONE, ALREADY, DISTRUSTED }

    /**
     * Whether this player would be allowed to take the post.
     *
     * @param player who tries
     * @return why not, or {@link Refusal#NONE} when he would be
     */
    public static Refusal canDeclare(ServerPlayer player) {
        if (FactionData.isNeutral(player)) return Refusal.ALREADY;

        for (Faction faction : Faction.values()) {
            // Exactly DECLARE_AT is still allowed; any faction below it refuses.
            if (MycilianReputation.get(player, faction) < DECLARE_AT) return Refusal.DISTRUSTED;
        }
        return Refusal.NONE;
    }

    /**
     * Takes the post.
     *
     * <p>Free of charge when he had no allegiance to abandon,
     * and {@link #LEAVE_PENALTY} in the camp that had.</p>
     *
     * @param player who declares
     * @return what happened, to be said
     */
    public static Component declare(ServerPlayer player) {
        switch (canDeclare(player)) {
            case ALREADY:
                return Component.translatable("diplomacy.sydaza.neutral_already");
            case DISTRUSTED:
                return Component.translatable("diplomacy.sydaza.neutral_distrusted");
            default:
                break;
        }
        // Read before setNeutral so the faction being left is captured first.
        Faction sworn = FactionData.allegiance(player);
        FactionData.setNeutral(player);
        ModAdvancements.grant(player, "social/mediateur");

        // With no faction left behind, nothing is recorded and no penalty is charged.
        if (sworn == null) {
            return Component.translatable("diplomacy.sydaza.neutral_declared");
        }
        SocialSavedData data = SocialSavedData.get(player.serverLevel());
        // Recorded so that a later oath to another faction can be charged REJOIN_PENALTY.
        data.formerAllegiance.put(player.getUUID(), sworn);
        data.setDirty();
        MycilianReputation.add(player, sworn, -LEAVE_PENALTY);
        return Component.translatable("diplomacy.sydaza.neutral_left",
                Component.translatable(sworn.translationKey()), LEAVE_PENALTY);
    }

    /**
     * Gives the post back, at no cost.
     *
     * @param player who renounces
     * @return what happened, to be said
     */
    public static Component renounce(ServerPlayer player) {
        if (!FactionData.isNeutral(player)) {
            return Component.translatable("diplomacy.sydaza.neutral_not");
        }
        // formerAllegiance is left as it is, so a later oath to another faction still pays
        // REJOIN_PENALTY.
        FactionData.setAllegiance(player, null);
        return Component.translatable("diplomacy.sydaza.neutral_renounced");
    }

    /**
     * Prices a change of allegiance after neutrality.
     *
     * <p>When a player who left a faction by declaring swears to a faction,
     * the former one is forgotten, and if the new one differs
     * the former one charges {@link #REJOIN_PENALTY}.</p>
     *
     * @param player who changed allegiance
     * @param faction the new allegiance, or {@code null} when there is none
     */
    public static void onAllegianceChanged(Player player, @Nullable Faction faction) {
        // A cleared allegiance keeps the record, so only an actual oath consumes it.
        if (faction == null || !(player instanceof ServerPlayer serverPlayer)) return;
        SocialSavedData data = SocialSavedData.get(serverPlayer.serverLevel());
        // The record is removed on any oath, even to the same faction, so the penalty is charged
        // at most once per declaration.
        Faction former = data.formerAllegiance.remove(player.getUUID());

        if (former == null) return;
        data.setDirty();
        if (former != faction) {
            MycilianReputation.add(serverPlayer, former, -REJOIN_PENALTY);
            serverPlayer.sendSystemMessage(
                    Component.translatable("diplomacy.sydaza.neutral_betrayal",
                            Component.translatable(former.translationKey()), REJOIN_PENALTY)
                            .withStyle(ChatFormatting.RED));
        }
    }

    // Forgets the faction this player left when declaring.
    public static void forgetFormer(ServerPlayer player) {
        SocialSavedData data = SocialSavedData.get(player.serverLevel());
        // Marks the data dirty only when an entry was actually removed.
        if (data.formerAllegiance.remove(player.getUUID()) != null) data.setDirty();
    }
}
