/*
 * Groups the static checks that world events run before acting near players and terrain. They test
 * whether a spot is close to colonies, faction bases, lairs, sites, outposts or recorded
 * structures. They also test whether a block is natural terrain, whether any player is inside a
 * box around a block, and whether a player is underground.
 */
package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.world.structure.Outposts;
import com.sydaza.sydaza.world.structure.WorldStructures;
import com.sydaza.sydaza.worldgen.StructureGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Shared placement and safety checks for world events. */
final class EventGuard {
    private EventGuard() {}

    /** True when a colony, faction base, lair, site, outpost or known structure lies within the radius. */
    static boolean nearStructure(ServerLevel level, BlockPos pos, double radius) {
        ColonySavedData data = ColonySavedData.get(level);
        if (data.nearest(level, pos, radius) != null
                || data.nearestBaseOf(level, pos, radius, Faction.IGNEEN) != null
                || data.nearestBaseOf(level, pos, radius, Faction.MYCILIAN) != null
                || data.nearestLair(level, pos, radius) != null
                || !data.countSites(pos, (int) radius).isEmpty()) return true;
        if (Outposts.get(level).nearest(level, pos, radius, null) != null) return true;
        return !WorldStructures.get(level).within(level, pos, radius).isEmpty();
    }

    /** True for blocks counted as natural terrain. */
    static boolean natural(BlockState state) {
        return StructureGuard.isNaturalTerrain(state);
    }

    /**
     * True when any player's bounding box meets the block at pos grown by reach on every side.
     */
    static boolean playerWithin(ServerLevel level, BlockPos pos, double reach) {
        return !level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(reach)).isEmpty();
    }

    /**
     * Both conditions must hold: below Y 50 and with the sky hidden at the player's block
     * position.
     */
    static boolean underground(Player player) {
        return player.getY() < 50 && !player.level().canSeeSky(player.blockPosition());
    }
}
