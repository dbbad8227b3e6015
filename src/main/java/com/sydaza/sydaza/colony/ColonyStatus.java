/*
 * Assembles the status payload for one player from saved colony data and the live world. build
 * reads the player's allegiance and place in that faction's quest chain and looks up a map target
 * for the current quest. It then takes the nearest colony within 120 blocks for its level,
 * prosperity and this player's side-quest step. map adds markers for that colony's landmarks,
 * residents and raiders, a view radius fitted to them and a state for each side quest.
 */
package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ColonyStatusPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Builds the status payload for a player: allegiance, reputations, quest progress and target, and
 * the nearest colony with its side quests and map.
 */
public final class ColonyStatus {

    /**
     * Upper bound on resident markers; the counter check in map stops after exactly this many, so
     * the 65th match breaks the loop.
     */
    private static final int MAX_RESIDENTS = 64;
    /**
     * Horizontal half-width of the resident search box around the centre; the vertical half-height
     * is 32 blocks.
     */
    private static final double RESIDENT_RANGE = 72.0D;

    private ColonyStatus() {}

    public static ColonyStatusPayload build(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ColonySavedData data = ColonySavedData.get(level);
        Faction allegiance = FactionData.allegiance(player);
        // Sent next to nextQuestDay so the screen can tell whether the next quest is available
        // yet.
        long today = Quests.today(level);

        int questIndex = 0;
        int questProgress = 0;
        long nextQuestDay = 0L;
        boolean target = false;
        // Placeholder sent when no target is found; the target flag tells the client whether these
        // coordinates mean anything.
        BlockPos targetPos = BlockPos.ZERO;
        if (allegiance != null) {
            questIndex = FactionData.questIndex(player, allegiance);
            questProgress = FactionData.questProgress(player, allegiance);
            nextQuestDay = FactionData.nextQuestDay(player, allegiance);
            List<Quests.Quest> chain = Quests.chain(allegiance);
            // An index at or past the chain's length means the chain is finished, so no target is
            // looked up.
            if (questIndex < chain.size()) {
                BlockPos found = Quests.mapTarget(level, player.blockPosition(),
                        allegiance, chain.get(questIndex));
                if (found != null) {
                    target = true;
                    targetPos = found;
                }
            }
        }

        int colonyFaction = -1;
        int colonyLevel = 0;
        int prosperity = 0;
        int nextProsperity = 0;
        String sideKey = "";
        int sideCount = 0;
        int sideProgress = 0;
        int sideIndex = 0;
        int sideTotal = 0;
        ColonySavedData.Colony nearest = data.nearest(level, player.blockPosition(), 120.0);
        if (nearest != null) {
            colonyFaction = nearest.faction.ordinal();
            colonyLevel = nearest.level;
            prosperity = nearest.prosperity;
            // Level 5 or above sends 0 as the next threshold; a level-2 colony sends the
            // prosperity needed for level 3.
            nextProsperity = nearest.level >= 5 ? 0
                    : ColonySavedData.prosperityForLevel(nearest.level + 1);
            List<Quests.SideQuest> sides = Quests.sideQuests(nearest.faction, nearest);
            int[] sideState = nearest.sideState(player.getUUID());
            sideTotal = sides.size();
            sideIndex = sideState[0];
            // When every side quest is done the index equals the list size, so the key stays empty
            // and count and progress stay 0 while index and total are still sent.
            if (sideIndex < sides.size()) {
                sideKey = sides.get(sideIndex).key();
                sideCount = sides.get(sideIndex).count();
                sideProgress = sideState[1];
            }
        }

        // Neutral (-2) is checked first and wins even if an allegiance is set; -1 means no
        // allegiance, otherwise the faction ordinal.
        int allegianceCode = FactionData.isNeutral(player) ? -2 : (allegiance == null ? -1 : allegiance.ordinal());
        return new ColonyStatusPayload(
                allegianceCode,
                FactionData.reputation(player, Faction.MYCILIAN),
                FactionData.reputation(player, Faction.IGNEEN),
                questIndex,
                questProgress,
                nextQuestDay,
                today,
                target,
                targetPos.getX(),
                targetPos.getY(),
                targetPos.getZ(),
                colonyFaction,
                colonyLevel,
                prosperity,
                nextProsperity,
                sideKey,
                sideCount,
                sideProgress,
                sideIndex,
                sideTotal,
                nearest == null ? ColonyStatusPayload.MapData.EMPTY : map(level, nearest, player)
        );
    }

    private static ColonyStatusPayload.MapData map(ServerLevel level, ColonySavedData.Colony colony,
                                                   ServerPlayer player) {
        BlockPos center = colony.center;
        List<ColonyStatusPayload.Marker> markers = new ArrayList<>();
        // Marker kinds: 0 heart, 1 silo, 2 forge, 3 elder bed, 4 bed, 5 resident, 6 raider, 7 centre.
        markers.add(marker(7, -1, center));
        // Markers without a role carry -1 in the role field; the centre marker added just before
        // is always the first in the list.
        if (colony.heart != null) markers.add(marker(0, -1, colony.heart));
        if (colony.silo != null) markers.add(marker(1, -1, colony.silo));
        if (colony.forge != null) markers.add(marker(2, -1, colony.forge));
        // Each bed gets a marker carrying its role's ordinal, kind 3 for the elder and 4 for every
        // other role.
        colony.beds.forEach((role, pos) -> markers.add(marker(
                role == ColonistRole.ELDER
                        ? 3
                        : 4,
                role.ordinal(),
                pos)));

        AABB area = new AABB(center).inflate(RESIDENT_RANGE, 32.0D, RESIDENT_RANGE);
        int residents = 0;
        // This filter only checks alive, not wild and same faction, so raid reinforcements and
        // tower archers of the colony's faction also appear as residents here.
        for (MycilianEntity mycilian : level.getEntitiesOfClass(MycilianEntity.class, area,
                m -> m.isAlive() && !m.isWild() && m.getFaction() == colony.faction)) {
            if (residents++ >= MAX_RESIDENTS) break;
            markers.add(marker(5, mycilian.getRole().ordinal(),
                    mycilian.blockPosition()));
        }

        boolean underAttack = colony.raid != null;
        if (underAttack) {
            // Raiders whose entity is not currently found in the level, or is dead, get no marker.
            for (UUID id : colony.raid.raiders) {
                Entity raider = level.getEntity(id);
                if (raider != null && raider.isAlive()) {
                    markers.add(marker(6, -1, raider.blockPosition()));
                }
            }
        }

        // Starts at 24 and grows to the farthest marker's larger axis distance from the centre
        // plus a 4-block margin: a marker 30 blocks east gives 34, one 100 blocks out would give
        // 104 but is capped at 80.
        int radius = 24;
        for (ColonyStatusPayload.Marker marker : markers) {
            radius = Math.max(radius, Math.max(Math.abs(marker.x() - center.getX()),
                    Math.abs(marker.z() - center.getZ())) + 4);
        }
        radius = Math.min(radius, 80);

        List<ColonyStatusPayload.SideEntry> sideQuests = new ArrayList<>();
        List<Quests.SideQuest> quests = Quests.sideQuests(colony.faction, colony);
        int[] sideState = colony.sideState(player.getUUID());
        for (int i = 0; i < quests.size(); i++) {
            Quests.SideQuest quest = quests.get(i);
            // Quests before the current index are done (2), the current one is active (1) with its
            // progress, later ones are 0; with state [1, 3], quest 0 is done, quest 1 is active at
            // 3 and quest 2 has not started.
            sideQuests.add(new ColonyStatusPayload.SideEntry(quest.key(), quest.count(),
                    i < sideState[0] ? 2 : i == sideState[0] ? 1 : 0,
                    i == sideState[0] ? sideState[1] : 0));
        }

        // Wave numbers are 0 when no raid is running.
        return new ColonyStatusPayload.MapData(true, center.getX(), center.getY(), center.getZ(),
                radius, markers, sideQuests, underAttack,
                underAttack ? colony.raid.wave : 0, underAttack ? colony.raid.waves : 0);
    }

    private static ColonyStatusPayload.Marker marker(int kind, int role, BlockPos pos) {
        return new ColonyStatusPayload.Marker(kind, role, pos.getX(), pos.getY(), pos.getZ());
    }
}
