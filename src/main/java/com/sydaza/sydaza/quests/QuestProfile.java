/*
 * Keeps one player's quest state in a single compound stored under KEY in the player's persistent
 * data. Every accessor goes through get, so reading a key that was never written returns the NBT
 * default: 0 for numbers and an empty string for text. The getters that return null test for
 * presence first. The state covers the final path and its people, the end title, free-form
 * counters, the current bounty, per-colony errands and the dungeon position.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.colony.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * État de quêtes d'un joueur, stocké dans ses données persistantes.
 */
public final class QuestProfile {
    public static final String KEY = "sydaza_quests";

    private QuestProfile() {
    }

    /**
     * Inserting the empty compound before reading means getCompound returns the very tag held in
     * the player's data, so writes through it are kept; a KEY entry of another tag type is
     * replaced by an empty compound.
     */
    public static CompoundTag get(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(KEY, Tag.TAG_COMPOUND)) {
            data.put(KEY, new CompoundTag());
        }
        return data.getCompound(KEY);
    }

    // --- Voie finale : 0 = aucune, 1 = réconciliation, 2 = domination ---
    public static final int NONE = 0;
    public static final int RECONCILIATION = 1;
    public static final int DOMINATION = 2;

    /** Voie finale choisie, 0 si aucune. */
    public static int finalChoice(Player player) {
        return get(player).getInt("final");
    }

    /** Le peuple du pacte, null si aucun. */
    @Nullable
    public static Faction finalPeople(Player player) {
        CompoundTag t = get(player);
        // Presence is tested because getInt would give 0 for a missing key, which is also a valid
        // ordinal.
        return t.contains("final_people") ? Faction.byOrdinal(t.getInt("final_people")) : null;
    }

    public static void setFinalChoice(Player player, int choice, Faction people) {
        CompoundTag t = get(player);
        t.putInt("final", choice);
        // Both keys are written together, so once a choice is set, finalPeople stops returning
        // null.
        t.putInt("final_people", people.ordinal());
    }

    public static boolean isPeacemaker(Player player) {
        return finalChoice(player) == RECONCILIATION;
    }

    public static boolean isConqueror(Player player) {
        return finalChoice(player) == DOMINATION;
    }

    /** Clé du titre de fin. */
    public static String endTitle(Player player) {
        return get(player).getString("end_title");
    }

    public static void setEndTitle(Player player, String key) {
        get(player).putString("end_title", key);
    }

    // --- Compteurs de quêtes (par joueur) ---

    public static int counter(Player player, String key) {
        // Counters share the compound with the fixed keys such as "final", "bounty" and "dungeon",
        // so a counter given one of those names reads or overwrites that field.
        return get(player).getInt(key);
    }

    public static int increment(Player player, String key) {
        CompoundTag t = get(player);
        // A missing counter reads as 0, so the first increment stores and returns 1.
        int value = t.getInt(key) + 1;
        t.putInt(key, value);
        return value;
    }

    // --- Prime en cours ---

    @Nullable
    public static CompoundTag bounty(Player player) {
        CompoundTag t = get(player);
        return t.contains("bounty", Tag.TAG_COMPOUND) ? t.getCompound("bounty") : null;
    }

    public static void setBounty(Player player, @Nullable CompoundTag bounty) {
        if (bounty == null) {
            get(player).remove("bounty");
        } else {
            get(player).put("bounty", bounty);
        }
    }

    // --- Errands individuels : un par colonie. ---

    /** Carte des errands en cours : clé colonie → snapshot. */
    public static CompoundTag errands(Player player) {
        // Even a read creates and stores an empty "errands" compound, so later puts and removes
        // act on the stored map.
        CompoundTag t = get(player);
        if (!t.contains("errands", Tag.TAG_COMPOUND)) {
            t.put("errands", new CompoundTag());
        }
        return t.getCompound("errands");
    }

    @Nullable
    public static CompoundTag errand(Player player, String key) {
        CompoundTag carte = errands(player);
        return carte.contains(key, Tag.TAG_COMPOUND) ? carte.getCompound(key) : null;
    }

    public static void setErrand(Player player, String key, @Nullable CompoundTag errand) {
        if (errand == null) {
            errands(player).remove(key);
        } else {
            errands(player).put(key, errand);
        }
    }

    // --- Donjon du joueur ---

    @Nullable
    public static BlockPos dungeon(Player player) {
        CompoundTag t = get(player);
        return t.contains("dungeon") ? BlockPos.of(t.getLong("dungeon")) : null;
    }

    public static void setDungeon(Player player, BlockPos pos) {
        get(player).putLong("dungeon", pos.asLong());
    }
}
