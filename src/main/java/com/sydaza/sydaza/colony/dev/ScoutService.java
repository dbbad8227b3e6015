/*
 * Runs the colony scout's three services, all static and working on one colony record kept in
 * ColonySavedData. talk checks the player's standing, the colony and a once-a-day gate, then asks
 * choose for a target and turns it into a marked map. It saves progress in colony.dev: scoutDay
 * holds the last day a map was given to each player, and scoutShown holds the positions already
 * mapped for them. warn uses colony.dev.warnedAttack so each planned attack is announced only
 * once, however often it is called. onRaidStart gives guard-like residents temporary buffs, and
 * only while a resident holds the SCOUT role.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.world.structure.WorldStructures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

import org.jetbrains.annotations.Nullable;

// the scout hands a friendly player a map to something nearby once a day,
// warns the colony of a coming raid, and readies the guards when it starts
public final class ScoutService {
	private ScoutService() {}

	/**
	 * Search radius given to every lookup in choose.
	 */
	private static final double MAP_RANGE = 2500;
	/**
	 * Compared squared against distSqr, so anything closer than 48 is skipped: a place 40 away
	 * gives 1600, which is below 2304.
	 */
	private static final double ALREADY_THERE = 48;
	/**
	 * In game ticks, since warn compares it with nextAttackTick minus the game time.
	 */
	private static final long WARN_AHEAD = 2400;
	/**
	 * kind becomes the suffix of the place.sydaza.<kind> translation key.
	 */
	private record Place(BlockPos pos, String kind) {}

	// once a day per player: a map to the nearest place not shown to them yet
	public static void talk(ServerPlayer player, MycilianEntity scout) {
		ServerLevel level = player.serverLevel();
		// Standing below 20 with the scout's faction gets nothing.
		if (MycilianReputation.get(player, scout.getFaction()) < 20) {
				player.displayClientMessage(Component.translatable("scout.sydaza.not_friend"), true);
				return;
		}
		ColonySavedData.Colony colony = ColonyMorale.colonyOf(level, scout);
		if (colony == null) {
				player.displayClientMessage(Component.translatable("scout.sydaza.lost"), true);
				return;
		}
		long today = Quests.today(level);
		// No entry means this player has never received a map, so null passes the gate.
		Long last = colony.dev.scoutDay.get(player.getUUID());
		if (last != null && last >= today) {
				player.displayClientMessage(Component.translatable("scout.sydaza.tomorrow"), true);
				return;
		}
		// computeIfAbsent stores the new set in the colony, so the add below is kept.
		Set<Long> shown = colony.dev.scoutShown.computeIfAbsent(player.getUUID(), u -> new HashSet<>());
		Place place = choose(level, player, shown);
		if (place == null) {
				player.displayClientMessage(Component.translatable("scout.sydaza.nothing"), true);
				return;
		}

		ItemStack map = MapHelper.make(level, place.pos(), Component.translatable("map.sydaza.scout",
						Component.translatable("place.sydaza." + place.kind())),
						MapDecorationTypes.RED_X);
		// A full inventory drops the map at the player instead of losing it.
		if (!player.addItem(map)) player.drop(map, false);

		// The day and the shown position are recorded only after a map was handed out, so a
		// "nothing" answer does not use up the day.
		shown.add(place.pos().asLong());
		colony.dev.scoutDay.put(player.getUUID(), today);
		// Marks the saved data dirty so these map changes get written.
		ColonySavedData.get(level).setDirty();

		scout.triggerAnim("action", "gesture");
		level.playSound(null, scout.blockPosition(), SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.NEUTRAL, 1f, 1f);
		player.displayClientMessage(Component.translatable("scout.sydaza.gives",
						Component.translatable("place.sydaza." + place.kind())), false);
	}

	@Nullable
	private static Place choose(ServerLevel level, ServerPlayer player, Set<Long> shown) {
		BlockPos from = player.blockPosition();
		// everything charted nearby, from every source at once
		List<Place> candidates = new ArrayList<>();
		for (WorldStructures.Entry entry : WorldStructures.get(level).within(level, from, MAP_RANGE)) {
				candidates.add(new Place(entry.pos(), entry.kind()));
		}
		ColonySavedData warData = ColonySavedData.get(level);
		// Bases and points get base_ and point_ prefixes, which keeps their translation keys apart
		// from structure kinds.
		for (String kind : new String[] { "fortress", "outpost", "camp" }) {
				ColonySavedData.Base base = warData.nearestBase(level, from, MAP_RANGE, kind);
				if (base != null) candidates.add(new Place(base.pos(), "base_" + kind));
		}
		for (String kind : new String[] { "cache", "ruins" }) {
				ColonySavedData.Base point = warData.nearestPoint(level, from, MAP_RANGE, kind);
				if (point != null) candidates.add(new Place(point.pos(), "point_" + kind));
		}
		BlockPos lair = warData.nearestLair(level, from, MAP_RANGE);
		if (lair != null) candidates.add(new Place(lair, "lair"));
		// the nearest place not shown before and not right beside the player wins
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place place : candidates) {
				// Both sides are squared distances. Because the test is strict, a tie keeps the
				// earlier candidate, and structures are added first.
				double distance = place.pos().distSqr(from);
				if (!shown.contains(place.pos().asLong()) && distance >= ALREADY_THERE * ALREADY_THERE && distance < bestDistance) {
						bestDistance = distance;
						best = place;
				}
		}
		if (best != null) return best;

		// nothing undiscovered nearby left: show an archivist's landmark
		BlockPos found = level.findNearestMapStructure(DevTags.ARCHIVIST_MAPS, from, 50, false);
		if (found != null && !shown.contains(found.asLong())) return new Place(found, "ancient");
		return null;
	}

	/**
	 * Stops at the first resident with the SCOUT role.
	 */
	private static boolean hasScout(ServerLevel level, ColonySavedData.Colony colony) {
		for (MycilianEntity resident : ColonyHeart.residents(level, colony)) {
			if (resident.getRole() == ColonistRole.SCOUT) return true;
		}
		return false;
	}

	// the warning, once per planned attack, to whoever is close to the colony
	public static void warn(ServerLevel level, ColonySavedData.Colony colony) {
		// No warning during a raid, with attacks disabled, or on peaceful.
		if (colony.raid != null || !SydazaConfig.INSTANCE.colonyAttacksEnabled.get()
						|| level.getDifficulty() == Difficulty.PEACEFUL) return;
		long left = colony.nextAttackTick - level.getGameTime();
		// Example: with nextAttackTick 10000, at game time 8000 left is 2000 and the warning goes
		// out; at 7000 left is 3000 and it waits; once the tick has passed it is skipped.
		if (left <= 0 || left > WARN_AHEAD || colony.dev.warnedAttack == colony.nextAttackTick) return;
		if (!hasScout(level, colony)) return;
		// Set before the player loop, so the warning counts as given even when nobody is near.
		colony.dev.warnedAttack = colony.nextAttackTick;
		for (ServerPlayer player : level.players()) {
				// Squared radius of 14400 around the colony centre.
				if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= 120 * 120) {
						Calendar.toast(player, CalendarType.RAID, colony.faction,
										Component.translatable("scout.sydaza.warning"));
						level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.NEUTRAL, 0.7f, 0.8f);
				}
		}
	}

	// the raid starts: with a scout present, the guards fight harder for a while
	public static void onRaidStart(ServerLevel level, ColonySavedData.Colony colony) {
		if (!hasScout(level, colony)) return;
		for (MycilianEntity resident : ColonyHeart.residents(level, colony)) {
				if (resident.isGuardLike()) {
						// 1200 ticks at amplifier 0, which is level I.
						resident.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 0));
						resident.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 0));
				}
		}
		for (ServerPlayer player : level.players()) {
				// The notice reaches only players within 100, closer than the 120 used for the
				// warning.
				if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= 100 * 100) {
						player.displayClientMessage(Component.translatable("scout.sydaza.ready"), true);
				}
		}
	}
}
