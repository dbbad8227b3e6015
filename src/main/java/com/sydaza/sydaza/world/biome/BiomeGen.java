package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.sydaza.sydaza.world.structure.WorldStructures;
import com.sydaza.sydaza.worldgen.StructureGuard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Helpers partagés par les features de biome.
 */
final class BiomeGen {
    private BiomeGen() {}

    /** Les sols propres aux biomes, comptés comme terrain naturel. */
    static final TagKey<Block> GROUND = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("sydaza", "sol_des_biomes"));

    /** Rayon autour d'un lieu à ménager, en blocs. */
    static final int SETTLEMENT_RADIUS = 17;

    /** Les structures bâties autour desquelles aucune feature ne se pose. */
    private static final Set<String> BUILT_STRUCTURES =
            Set.of("ruines_myciliennes", "ruines_igneennes", "avant_poste",
                    "camp_de_nomades", "sanctuaire_de_l_ancien");

    /** Portée maximale ajoutée autour d'un lieu à ménager. */
    static final int MAX_REACH = 64;

    /** Demi-diagonale de la région de génération (3x3 chunks), en blocs. */
    private static final int REGION_HALF_DIAGONAL = 35;

    /** Lieux à ménager, mis en cache pour la région en cours de génération. */
    private record Settlements(WeakReference<WorldGenRegion> region,
                               List<BlockPos> centres) {}

    /** Par thread ; la référence faible ne retient pas la région. */
    private static final ThreadLocal<Settlements> SETTLEMENTS = new ThreadLocal<>();

    /** Est-ce trop près d'un lieu à ménager, à la portée donnée autour du lieu ? */
    static boolean nearSettlement(WorldGenLevel level, BlockPos pos, int reach) {
        // Outside a generation region there are no cached centres to test, so nothing counts as
        // near.
        if (!(level instanceof WorldGenRegion region)) return false;
        // Reach is capped at MAX_REACH so the cached scan radius always covers it. For example,
        // reach 10 gives 27 blocks and a limit of 729.
        double distance = SETTLEMENT_RADIUS + Math.min(reach, MAX_REACH);
        double limit = distance * distance;
        for (BlockPos centre : settlementsAround(region)) {
            if (centre.distSqr(pos) <= limit) return true;
        }
        return false;
    }

    /** Colonies et structures bâties autour de la région, calculées une fois par région. */
    private static List<BlockPos> settlementsAround(WorldGenRegion region) {
        Settlements cached = SETTLEMENTS.get();
        // This is an identity check. Each thread caches one region and rebuilds the list as soon
        // as a different region arrives or the old one has been collected.
        if (cached != null && cached.region().get() == region) return cached.centres();

        ServerLevel server = region.getLevel();
        ChunkPos chunk = region.getCenter();
        var middle = new BlockPos(chunk.getMiddleBlockX(), 0, chunk.getMiddleBlockZ());
        // 35 + 17 + 64 = 116 blocks: any write position in the 3x3 chunks plus the widest
        // settlement reach.
        int scan = REGION_HALF_DIAGONAL + SETTLEMENT_RADIUS + MAX_REACH;
        var centres = new ArrayList<>(
                ColonySavedData.get(server).settlementsNear(server, middle, scan));
        for (WorldStructures.Entry entry
                : WorldStructures.get(server).within(server, middle, scan + server.getHeight())) {
            BlockPos at = entry.pos();
            long dx = at.getX() - middle.getX();
            long dz = at.getZ() - middle.getZ();
            // The squared distances are computed in long.
            if (BUILT_STRUCTURES.contains(entry.kind())
                    && dx * dx + dz * dz <= (long) scan * scan) {
                centres.add(at);
            }
        }
        SETTLEMENTS.set(new Settlements(new WeakReference<>(region), centres));
        return centres;
    }

    /** Un bloc qui fait partie du terrain : pas d'entité de bloc, de fluide ni de bedrock. */
    static boolean natural(BlockState state) {
        // Block entities, fluids and bedrock are excluded even when the block carries the ground
        // tag.
        return !state.hasBlockEntity()
                && state.getFluidState().isEmpty()
                && !state.is(Blocks.BEDROCK)
                && (state.is(GROUND) || StructureGuard.isNaturalTerrain(state));
    }

    /** Du vide où poser quelque chose, sans effacer ce qui s'y trouve déjà. */
    static boolean open(BlockState state) {
        // A replaceable block holding a fluid does not count as open, so fluid cells are never
        // overwritten.
        return state.isAir() || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }

    static boolean open(WorldGenLevel level, BlockPos pos) {
        return open(level.getBlockState(pos));
    }

    /**
     * Écriture permise : loin du plancher et du plafond du monde, et pendant la génération,
     * seulement dans les 3x3 chunks autour du centre de la région.
     */
    static boolean canWrite(WorldGenLevel level, BlockPos pos) {
        // Nothing is written on the six lowest layers or on the topmost layer.
        if (pos.getY() <= level.getMinBuildHeight() + 5) return false;
        if (pos.getY() >= level.getMaxBuildHeight() - 1) return false;
        if (level instanceof WorldGenRegion region) {
            ChunkPos centre = region.getCenter();
            // A shift by 4 floors, so negative coordinates map to the right chunk (x = -1 is in
            // chunk -1). Writes outside the 3x3 chunks are dropped.
            if (Math.abs((pos.getX() >> 4) - centre.x) > 1) return false;
            if (Math.abs((pos.getZ() >> 4) - centre.z) > 1) return false;
        }
        return true;
    }

    static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (canWrite(level, pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /** Le milieu du chunk, colonne et bloc (l'altitude reste celle de {@code origin}). */
    static BlockPos chunkCentre(BlockPos origin) {
        // & ~15 rounds down to the chunk edge for negative coordinates too: x = -3 gives -16 + 8 =
        // -8.
        return new BlockPos((origin.getX() & ~15) + 8, origin.getY(), (origin.getZ() & ~15) + 8);
    }

    /** Le sol offre-t-il une face pleine vers le haut ? */
    static boolean sturdyFloor(WorldGenLevel level, BlockPos floor) {
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP);
    }

    /** La pierre du coin : profond, c'est de l'ardoise. */
    static BlockState rock(BlockPos pos) {
        return pos.getY() < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /**
     * Pose un cierge lumineux à une phase tirée au hasard et planifie son premier tick.
     */
    static void glowCap(WorldGenLevel level, RandomSource random, BlockPos pos) {
        if (!canWrite(level, pos)) return;
        Block block = ModBlocks.GLOW_CAP.get();
        // The phase is 0 to 3, and the first tick lands 20 to 79 ticks later.
        level.setBlock(pos, block.defaultBlockState().setValue(GlowCapBlock.PHASE, random.nextInt(4)),
                Block.UPDATE_CLIENTS);
        level.scheduleTick(pos, block, 20 + random.nextInt(60));
    }

    /**
     * Un pendant de racines luminescentes vers le bas depuis {@code start}. S'arrête au premier
     * bloc qui n'est pas de l'air.
     */
    static void roots(WorldGenLevel level, RandomSource random, BlockPos start, int maxLength) {
        var roots = ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState();
        // The length is 1 to maxLength; a maxLength of 0 or less still gives 1.
        int length = 1 + random.nextInt(Math.max(1, maxLength));
        for (int i = 0; i < length; i++) {
            BlockPos pos = start.below(i);
            // The pendant stops at the first unwritable or non-air block, so it never passes
            // through terrain.
            if (!canWrite(level, pos) || !level.getBlockState(pos).isAir()) return;
            level.setBlock(pos, roots, Block.UPDATE_CLIENTS);
        }
    }
}
