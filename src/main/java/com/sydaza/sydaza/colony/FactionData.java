/*
 * Reads and writes a player's per-faction state, which is held in NeoForge data attachments.
 * Reputation, quest index, quest progress and next quest day each have one attachment per faction,
 * chosen by the private selector methods. Emblems and allegiance use one integer attachment shared
 * by both factions. Reputation writes pass through Neutrality.filterReputation first, and
 * setAllegiance notifies Neutrality of the change. Allegiance stores the faction ordinal, -1 for
 * none, or NEUTRAL (-2) for a player who refused both oaths.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.colony.social.Neutrality;
import com.sydaza.sydaza.common.SydazaConfig;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * The player's per-faction data (Mycilian and Igneen) behind a single API:
 * reputation, quest state, emblems and allegiance, stored in NeoForge
 * attachments. Not instantiable.
 */
public final class FactionData {
    /** Stored allegiance value: no oath, neutral player. */
    public static final int NEUTRAL = -2;

    private FactionData() {
    }

    /**
     * Each selector picks the Mycilian attachment for MYCILIAN and the Igneen attachment for any
     * other faction.
     */
    private static DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> reputationType(Faction faction) {
        return faction == Faction.MYCILIAN ? ModAttachments.REPUTATION : ModAttachments.IGNEEN_REPUTATION;
    }

    private static DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> indexType(Faction faction) {
        return faction == Faction.MYCILIAN ? ModAttachments.QUEST_INDEX : ModAttachments.IGNEEN_QUEST_INDEX;
    }

    private static DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> progressType(Faction faction) {
        return faction == Faction.MYCILIAN ? ModAttachments.QUEST_PROGRESS : ModAttachments.IGNEEN_QUEST_PROGRESS;
    }

    private static DeferredHolder<AttachmentType<?>, AttachmentType<Long>> nextDayType(Faction faction) {
        return faction == Faction.MYCILIAN ? ModAttachments.QUEST_NEXT_DAY : ModAttachments.IGNEEN_QUEST_NEXT_DAY;
    }

    // --- Reputation (one track per faction) ---

    public static int reputation(Player player, Faction faction) {
        return player.getData(reputationType(faction));
    }

    public static void setReputation(Player player, Faction faction, int value) {
        // The stored value is whatever the neutrality filter returns, which may differ from the
        // value passed in.
        value = Neutrality.filterReputation(player, faction, value);
        player.setData(reputationType(faction), value);
    }

    // --- State of the quests (kept per faction) ---

    public static int questIndex(Player player, Faction faction) {
        return player.getData(indexType(faction));
    }

    public static void setQuestIndex(Player player, Faction faction, int value) {
        player.setData(indexType(faction), value);
    }

    public static int questProgress(Player player, Faction faction) {
        return player.getData(progressType(faction));
    }

    public static void setQuestProgress(Player player, Faction faction, int value) {
        player.setData(progressType(faction), value);
    }

    /** Next quest day; a stored day further ahead than the cooldown allows is reset to today. */
    public static long nextQuestDay(Player player, Faction faction) {
        // Example: with a cooldown of 3, longest is 5. If today is 100, a stored 106 is over 105,
        // so it is reset to 100 and saved. A stored day in the past is returned unchanged.
        long stored = player.getData(nextDayType(faction));
        long today = Quests.today(player.level());
        long longest = SydazaConfig.INSTANCE.questCooldownDays.get() + 2L;

        if (stored > today + longest) {
            setNextQuestDay(player, faction, today);
            return today;
        }
        return stored;
    }

    public static void setNextQuestDay(Player player, Faction faction, long day) {
        player.setData(nextDayType(faction), day);
    }

    // --- Embleme de fealte (un bit par peuple) ---

    public static boolean hasEmblem(Player player, Faction faction) {
        // Each faction has one bit at 1 << ordinal: 1 for MYCILIAN and 2 for IGNEEN. setEmblem ORs
        // its bit in, so claiming one faction's emblem keeps the other, and nothing here clears a
        // bit.
        return (player.getData(ModAttachments.EMBLEMS) & (1 << faction.ordinal())) != 0;
    }

    public static void setEmblem(Player player, Faction faction) {
        player.setData(ModAttachments.EMBLEMS,
                player.getData(ModAttachments.EMBLEMS) | (1 << faction.ordinal()));
    }

    // --- The people sworn ---

    @Nullable
    public static Faction allegiance(Player player) {
        // Both -1 and NEUTRAL are out of range for byOrdinal, so each reads as null here.
        // isNeutral is how the two cases are told apart.
        return Faction.byOrdinal(player.getData(ModAttachments.ALLEGIANCE));
    }

    public static void setAllegiance(Player player, @Nullable Faction faction) {
        // Passing null stores -1, not NEUTRAL, so it also ends a neutral status.
        player.setData(ModAttachments.ALLEGIANCE, faction == null ? -1 : faction.ordinal());
        Neutrality.onAllegianceChanged(player, faction);
    }

    /** The player refused both oaths. */
    public static boolean isNeutral(Player player) {
        return player.getData(ModAttachments.ALLEGIANCE) == NEUTRAL;
    }

    /** Marks the player as neutral. */
    public static void setNeutral(Player player) {
        // Unlike setAllegiance, this writes the value directly and does not call
        // Neutrality.onAllegianceChanged.
        player.setData(ModAttachments.ALLEGIANCE, NEUTRAL);
    }
}
