package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The colony defence line: what the towers are allowed to shoot.
 */
public final class DefenseTargets {
	private DefenseTargets() {
	}

	/**
	 * Is {@code target} an enemy of the colony whose tower is asking.
	 *
	 * @param colonyFaction this colony's faction, or {@code null} when there is none
	 */
	public static boolean isEnemy(@Nullable Faction colonyFaction, LivingEntity target) {
		// Dead entities and wardens are never targets.
		if(!target.isAlive() || target instanceof Warden)
			return false;
		// Creative and spectator players are exempt. Reputation -20 itself counts as hostile, and
		// with no faction players are never targeted.
		if(target instanceof Player player)
			// players only when their reputation with the faction has sunk low enough
			return colonyFaction != null && !player.isCreative() && !player.isSpectator()
				&& MycilianReputation.get(player, colonyFaction) <= -20;
		if(target instanceof MycilianEntity mycilian) {
			if(colonyFaction == null)
				// no faction: only raiders are hostile
				return mycilian.getTags().contains("mycilian_raider");
			// the colony's own faction is never a target; others only when wild or raiding
			if(mycilian.getFaction() == colonyFaction)
				return false;
			return mycilian.isWild() || mycilian.getTags().contains("mycilian_raider");
		}
		// Igneens are hostile only to Mycilian colonies, unless tagged as raiders.
		if(target instanceof IgneenEntity)
			return colonyFaction == Faction.MYCILIAN || target.getTags().contains("mycilian_raider");
		// anything else: hostile mobs and raiders
		return target instanceof Enemy || target.getTags().contains("mycilian_raider");
	}

	/**
	 * The faction of the colony a block sits inside - the value to pass to {@link #isEnemy}
	 * for anything placed or fired by it.
	 *
	 * @return {@code null} when no colony is near
	 */
	@Nullable
	public static Faction factionAt(ServerLevel level, BlockPos pos) {
		// This 48-block radius is wider than ColonyZones.RANGE (40), so a block can get a faction
		// here while being outside zone lookup.
		ColonySavedData.Colony colony = ColonySavedData.get(level).nearest(level, pos, 48.0D);
		return colony == null ? null : colony.faction;
	}
}
