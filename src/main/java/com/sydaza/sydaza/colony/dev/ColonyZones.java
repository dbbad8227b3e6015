package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonySavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

/**
 * Zone signs (field, mine, warehouse) registered to the colony they stand in.
 */
public final class ColonyZones {
	/** Live lookup range only; registered zones persist independently of colony proximity. */
	public static final double RANGE = 40.0D;
	/**
	 * Radius in blocks.
	 */
	public static final int FIELD_RADIUS = 5;
	public static final int MINE_RADIUS = 7;

	private ColonyZones() {
	}

	@Nullable
	public static ColonySavedData.Colony colonyNear(ServerLevel level, BlockPos pos) {
		return ColonySavedData.get(level).nearest(level, pos, RANGE);
	}

	/**
	 * Record a zone sign for the colony, replacing any entry at the same position.
	 */
	private static void register(ColonySavedData data, ColonySavedData.Colony colony, BlockPos pos
		, ColonyDevState.ZoneType type) {
		// Removing any entry at this position first keeps at most one zone per sign, so
		// re-registering a position replaces its type instead of adding a duplicate.
		colony.dev.zones.removeIf(zone -> zone.pos().equals(pos));
		// An immutable copy is stored so a mutable position passed in cannot later move the saved
		// entry.
		colony.dev.zones.add(new ColonyDevState.Zone(pos.immutable(), type));
		data.setDirty();
	}

	/**
	 * The colony that owns this exact zone sign, if it was registered.
	 */
	@Nullable
	public static ColonySavedData.Colony attachedTo(ServerLevel level, BlockPos pos) {
		for(ColonySavedData.Colony colony : ColonySavedData.get(level).all(level)) {
			for(ColonyDevState.Zone zone : colony.dev.zones) {
				if(zone.pos().equals(pos))
					return colony;
			}
		}
		return null;
	}

	/**
	 * Registers a freshly placed zone sign with the nearby colony when the player may manage it,
	 * and returns the message describing the outcome.
	 */
	public static Component placedBy(ServerLevel level, BlockPos pos, ColonyDevState.ZoneType type
		, ServerPlayer player) {
		Component zone = Component.translatable("zone.sydaza." + type.name().toLowerCase());
		// An already registered sign keeps its colony even if another one is now nearer, and it is
		// reported without a permission check.
		ColonySavedData.Colony colony = attachedTo(level, pos);
		if(colony == null) {
			colony = colonyNear(level, pos);
			if(colony == null)
				return Component.translatable("message.sydaza.zone_outside", zone);
			// Without permission the sign stays unregistered here.
			if(!ColonyManagement.canManage(player, colony))
				return Component.translatable("message.sydaza.zone_unbound", zone);
			register(ColonySavedData.get(level), colony, pos, type);
		}
		return Component.translatable("message.sydaza.zone_of"
			, zone, Component.translatable(colony.faction.translationKey()));
	}

	/**
	 * Attach archer towers and unregistered zone signs in loaded chunks around the colony,
	 * when this colony is the nearest one to them.
	 */
	public static void adoptAround(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
		BlockPos c = colony.center;
		// With RANGE 40, r is 40 and r2 is 1600; a centre at x=100 scans blocks 60..140, which is
		// chunk columns 3..8.
		int r = (int) RANGE;
		double r2 = (double) r * r;
		for(int cx = SectionPos.blockToSectionCoord(c.getX() - r); cx <= SectionPos.blockToSectionCoord(c.getX() + r); cx++) {
			for(int cz = SectionPos.blockToSectionCoord(c.getZ() - r); cz <= SectionPos.blockToSectionCoord(c.getZ() + r); cz++) {
				// Only chunks that are already loaded are scanned, so this never loads a chunk.
				if(!level.hasChunk(cx, cz))
					continue;
				LevelChunk chunk = level.getChunk(cx, cz);
				// A tower is taken only if it lies within the sphere and this colony is its
				// nearest one, so two overlapping colonies never both claim it.
				for(BlockEntity be : chunk.getBlockEntities().values())
					if(be instanceof ArcherTowerBlockEntity && be.getBlockPos().distSqr(c) <= r2
						&& data.nearest(level, be.getBlockPos(), RANGE) == colony)
						ArcherTowers.attach(data, colony, be.getBlockPos());
				LevelChunkSection[] sections = chunk.getSections();
				for(int i = 0; i < sections.length; i++) {
					LevelChunkSection section = sections[i];
					int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
					// A section covers baseY..baseY+15; sections that are all air or entirely
					// above or below the vertical band are skipped.
					if(section.hasOnlyAir() || baseY + 15 < c.getY() - r || baseY > c.getY() + r)
						continue;
					// This cheap palette check avoids 4096 block lookups in sections that cannot
					// hold a sign.
					if(!section.maybeHas(state -> state.getBlock() instanceof ZoneSignBlock))
						continue;
					for(int x = 0; x < 16; x++) for(int y = 0; y < 16; y++) for(int z = 0; z < 16; z++) {
						BlockState state = section.getBlockState(x, y, z);
						if(!(state.getBlock() instanceof ZoneSignBlock sign))
							continue;
						// The world position is the chunk origin plus the local offset inside the
						// section.
						BlockPos pos = new BlockPos(SectionPos.sectionToBlockCoord(cx) + x, baseY + y
							, SectionPos.sectionToBlockCoord(cz) + z);
						// Signs already owned by any colony are left alone, which keeps their
						// first owner.
						if(pos.distSqr(c) > r2 || attachedTo(level, pos) != null)
							continue;
						ColonySavedData.Colony owner = data.nearest(level, pos, RANGE);
						if(owner == colony)
							register(data, colony, pos, sign.type());
					}
				}
			}
		}
	}

	/**
	 * Drop a registered zone when its sign is taken down.
	 */
	public static void unregister(ServerLevel level, BlockPos pos) {
		ColonySavedData data = ColonySavedData.get(level);
		for(ColonySavedData.Colony colony : data.all(level))
			if(colony.dev.zones.removeIf(zone -> zone.pos().equals(pos)))
				data.setDirty();
	}

	/**
	 * The recorded zones of one type. Entries whose sign is gone from a loaded chunk are
	 * dropped first.
	 */
	public static List<BlockPos> of(ServerLevel level, ColonySavedData.Colony colony
		, ColonyDevState.ZoneType type) {
		List<BlockPos> list = new ArrayList<>();
		// Only entries in loaded chunks are checked; entries in unloaded chunks are kept because
		// their block cannot be read.
		boolean changed = colony.dev.zones.removeIf(zone -> level.isLoaded(zone.pos())
			&& !(level.getBlockState(zone.pos()).getBlock() instanceof ZoneSignBlock));
		if(changed)
			ColonySavedData.get(level).setDirty();
		for(ColonyDevState.Zone zone : colony.dev.zones)
			if(zone.type() == type)
				list.add(zone.pos());
		return list;
	}

	@Nullable
	public static BlockPos random(ServerLevel level, ColonySavedData.Colony colony
		, ColonyDevState.ZoneType type, RandomSource random) {
		// This goes through of(), so stale entries are pruned before picking.
		List<BlockPos> list = of(level, colony, type);
		return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
	}

	/**
	 * This does not prune, so the count can include signs that have since been removed.
	 */
	public static int count(ColonySavedData.Colony colony, ColonyDevState.ZoneType type) {
		int n = 0;
		for(ColonyDevState.Zone zone : colony.dev.zones)
			if(zone.type() == type)
				n++;
		return n;
	}
}
