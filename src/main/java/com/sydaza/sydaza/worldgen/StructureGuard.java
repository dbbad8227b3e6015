package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.common.Tags;

/**
 * Decides whether one of the mod's structures may be placed at a position
 * during world generation: the origin must lie in the region being generated,
 * the footprint must not touch an existing structure, and the site must not
 * collide with the mod's own sites.
 *
 * <ul>
 *   <li>{@link #tryClaim} — a box footprint, claimed as a site;</li>
 *   <li>{@link #tryClaimSphere} — a sphere footprint;</li>
 *   <li>{@link #isClearOnSurface} — a check for surface structures, which must
 *       also keep away from the other surface structures.</li>
 * </ul>
 */
public final class StructureGuard {

    /** Extra blocks added around every footprint. */
    private static final int MARGIN = 6;

    /** Surface structure kinds that keep their distance from each other. */
    private static final Set<String> SURFACE_KINDS = Set.of(
            "prospector_camp", "blacksmith_shrine", "fosse_ciel_ouvert",
            "temple_englouti", "temple_meteorique", "puits_geant", "relais_de_nomades");

    private StructureGuard() {}

    /**
     * Box footprint: refuse if the origin is outside the region, if the footprint
     * (plus {@value #MARGIN} blocks) touches a structure, or if the site can't be
     * {@linkplain ColonySavedData#claimSite claimed}.
     *
     * @param height highest block above the origin
     */
    public static boolean tryClaim(WorldGenLevel level, BlockPos origin,
                                   int radius, int height, String kind) {
        // Only world generation regions are checked. Any other level passes without a claim.
        if (level instanceof WorldGenRegion region) {
            // Checked first so nothing is read from chunks outside the region.
            if (!originInRegion(region, origin, kind)) return false;
            // Horizontally radius + MARGIN. Vertically MARGIN below and height + MARGIN above the
            // origin.
            if (touchesVanillaStructure(region,
                    footprint(origin, radius, MARGIN, height + MARGIN))) {
                return false;
            }
            ColonySavedData data = ColonySavedData.get(region.getLevel());
            // The claim comes last, so a refused placement never records a site.
            return data.claimSite(origin, kind);
        }
        return true; // outside world generation there is nothing to check
    }

    /** Spherical footprint: refuse if the sphere (plus {@value #MARGIN}) touches a structure, or if a site claim fails. */
    public static boolean tryClaimSphere(WorldGenLevel level, BlockPos centre, int radius, String kind) {
        if (level instanceof WorldGenRegion region) {
            // A null kind shows as "sphere" in the warning.
            if (!originInRegion(region, centre, kind == null ? "sphere" : kind)) return false;
            // Radius 5 gives a box reaching 11 blocks from the centre on every axis.
            if (touchesVanillaStructure(region,
                    footprint(centre, radius, radius + MARGIN, radius + MARGIN))) {
                return false;
            }
            ColonySavedData data = ColonySavedData.get(region.getLevel());
            // With no kind, the site is not recorded. The only rule is staying 16 blocks beyond
            // the radius from existing entries.
            if (kind != null) return data.claimSite(centre, kind);
            // Without a kind nothing is claimed; just keep clear of our existing sites.
            return !nearOurStructure(data, centre, radius + 16);
        }
        return true;
    }

    /** True if no structure reaches into the footprint and no other surface structure is nearby. */
    public static boolean isClearOnSurface(WorldGenLevel level, BlockPos origin,
                                           int radius, int depth, int height, String kind) {
        if (level instanceof WorldGenRegion region) {
            if (!originInRegion(region, origin, kind)) return false;
            // depth counts downward from the origin, plus MARGIN.
            if (touchesVanillaStructure(region,
                    footprint(origin, radius, depth + MARGIN, height + MARGIN))) {
                return false;
            }
            // Also keep away from our other surface structures.
            return !GiantOreSphereSavedData.get(region.getLevel())
                    .anyWithin(region.getLevel().dimension(), origin, radius + 24, SURFACE_KINDS);
        }
        return true;
    }

    /**
     * True for natural ground: stone, ores, soil, sand, terracotta, snow, ice and
     * small plants. Air, fluids, block entities, bedrock, the mod's own blocks and
     * persistent leaves never count.
     */
    public static boolean isNaturalTerrain(BlockState state) {
        // Any fluid, including a waterlogged block, disqualifies.
        if (state.isAir() || state.hasBlockEntity() || state.is(Blocks.BEDROCK)
                || !state.getFluidState().isEmpty()) return false;
        // The mod's own blocks are never natural terrain.
        if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("sydaza")) {
            return false;
        }
        // Leaves count only when they are not persistent.
        if (state.getBlock() instanceof LeavesBlock) return !state.getValue(LeavesBlock.PERSISTENT);

        // Leaves never reach these tags, because the persistence check above already returned.
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.STONE_ORE_REPLACEABLES)
                || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)
                || state.is(Tags.Blocks.ORES)
                || state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
                || state.is(Blocks.CALCITE) || state.is(Blocks.SMOOTH_BASALT)
                || state.is(Blocks.DRIPSTONE_BLOCK) || state.is(Blocks.POINTED_DRIPSTONE)
                || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.MOSS_CARPET) || state.is(Blocks.GLOW_LICHEN)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                || state.is(Blocks.DEAD_BUSH) || state.is(BlockTags.SMALL_FLOWERS);
    }

    /** The origin must lie within one chunk of the region's centre; otherwise warn and refuse. */
    private static boolean originInRegion(WorldGenRegion region, BlockPos origin, String kind) {
        ChunkPos centre = region.getCenter();
        // >> 4 turns block into chunk coordinates, rounding down for negatives (x = -1 is chunk
        // -1). The origin must be in the 3×3 chunks around the centre.
        if (Math.abs((origin.getX() >> 4) - centre.x) <= 1
                && Math.abs((origin.getZ() >> 4) - centre.z) <= 1) {
            return true;
        }
        Sydaza.LOGGER.warn(
                "[StructureGuard] {} origin {} is outside the region around chunk {}",
                kind, origin, centre);
        return false;
    }

    /**
     * below and above are used as given. Only the horizontal reach adds MARGIN. Origin (100, 64,
     * 100) with radius 10, below 6 and above 26 gives x and z from 84 to 116 and y from 58 to 90.
     */
    private static BoundingBox footprint(BlockPos origin, int radius, int below, int above) {
        int reach = radius + MARGIN;
        return new BoundingBox(
                origin.getX() - reach, origin.getY() - below, origin.getZ() - reach,
                origin.getX() + reach, origin.getY() + above, origin.getZ() + reach);
    }

    /** Any claimed site, faction base, lair or other entry of ours within {@code distance} of the position. */
    private static boolean nearOurStructure(ColonySavedData data, BlockPos pos, int distance) {
        // Any one hit within distance is enough: a claimed site, a base of either faction, a lair,
        // or an entry found by nearest.
        if (!data.countSites(pos, distance).isEmpty()) return true;
        return data.nearestBaseOf(pos, distance, Faction.IGNEEN) != null
                || data.nearestBaseOf(pos, distance, Faction.MYCILIAN) != null
                || data.nearestLair(pos, distance) != null
                || data.nearest(pos, distance) != null;
    }

    /**
     * True if a piece of any structure referenced by the region's chunks under the
     * footprint intersects it, or if a chunk needed for the check is unavailable.
     */
    private static boolean touchesVanillaStructure(WorldGenRegion region, BoundingBox footprint) {
        ChunkPos centre = region.getCenter();
        // Clamped to the 3×3 chunks around the centre. Footprint chunks beyond that are not
        // scanned.
        int minX = Math.max(footprint.minX() >> 4, centre.x - 1);
        int maxX = Math.min(footprint.maxX() >> 4, centre.x + 1);
        int minZ = Math.max(footprint.minZ() >> 4, centre.z - 1);
        int maxZ = Math.min(footprint.maxZ() >> 4, centre.z + 1);

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // A missing chunk counts as touching, so the placement is refused.
                if (!region.hasChunk(cx, cz)) return true; // can't verify → stay safe
                ChunkAccess chunk = region.getChunk(cx, cz, ChunkStatus.STRUCTURE_REFERENCES);
                // Each reference gives a structure and the packed positions of the chunks holding
                // its starts.
                for (var entry : chunk.getAllReferences().entrySet()) {
                    for (long start : entry.getValue()) {
                        ChunkPos startChunk = new ChunkPos(start);
                        // A start chunk outside the region can't be read, so this also refuses.
                        if (!region.hasChunk(startChunk.x, startChunk.z)) return true;
                        StructureStart structureStart = region.getChunk(
                                startChunk.x, startChunk.z, ChunkStatus.STRUCTURE_STARTS)
                                .getStartForStructure(entry.getKey());
                        // Absent or invalid starts have no pieces to test.
                        if (structureStart == null || !structureStart.isValid()) continue;
                        for (StructurePiece piece : structureStart.getPieces()) {
                            // One intersecting piece of any structure is enough to refuse.
                            if (piece.getBoundingBox().intersects(footprint)) return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
