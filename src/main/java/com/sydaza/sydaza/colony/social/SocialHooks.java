package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Entry points into the social systems for code outside this package. */
public final class SocialHooks {

    private SocialHooks() {}

    /** Caravan, festival merchant, ambassador and envoy entities are not colony residents. */
    public static boolean notResident(net.minecraft.world.entity.Entity entity) {
        return Caravans.isCaravanEntity(entity)
                || entity.getTags().contains("sydaza_festival_merchant")
                || entity.getTags().contains("sydaza_ambassador")
                || entity.getTags().contains("sydaza_envoy");
    }

    /** Whether a truce is in effect. */
    public static boolean isTruce(net.minecraft.world.level.Level level) {
        return Diplomacy.isTruce(level);
    }

    /** Whether army raids on this colony are currently blocked. */
    public static boolean armyRaidsBlocked(ServerLevel level, ColonySavedData.Colony colony) {
        return Diplomacy.armyRaidsBlocked(level, colony);
    }

    /** Whether the player is neutral. */
    public static boolean isNeutral(net.minecraft.world.entity.player.Player player) {
        // Read from FactionData directly rather than through the social saved data.
        return FactionData.isNeutral(player);
    }

    /** Whether a festival is running for the faction. */
    public static boolean isFestival(Level level, Faction faction) {
        return Festivals.isFestival(level, faction);
    }

    /** The festival prosperity multiplier for this colony. */
    public static double festivalProsperityMultiplier(Level level, ColonySavedData.Colony colony) {
        return Festivals.prosperityMultiplier(level, colony);
    }

    /** Open the diplomacy menu for a player. */
    public static void openDiplomacy(ServerPlayer player, BlockPos anchor) {
        // The third argument is always null from this entry point.
        DiplomacyMenu.open(player, anchor, null);
    }

    /** The colony allied with this one, if any. */
    @Nullable
    public static ColonySavedData.Colony alliedPartner(ServerLevel level, ColonySavedData.Colony colony) {
        // Returns null when the colony has no alliance.
        return Diplomacy.partner(level, colony);
    }
}
