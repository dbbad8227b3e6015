package com.sydaza.sydaza.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * The {@code caverne_lumineuse} biome and the helper that paints it over a
 * generated cavern.
 *
 * <p>Only the biome cells inside the cavern's ellipsoid are replaced; every
 * other cell keeps the biome it already had. When a loaded chunk is
 * repainted, its biomes are resent to clients via
 * {@code chunkMap.resendBiomesForChunks}.</p>
 */
public final class GlowingCavernBiome {

    public static final ResourceKey<Biome> KEY = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("sydaza", "caverne_lumineuse"));

    private GlowingCavernBiome() {
    }

    /**
     * Marks the ellipsoid the feature carved — horizontal extent {@code radius},
     * crown {@code height} — with the glowing-cavern biome. The marked field
     * reaches two blocks beyond the room horizontally, three above its crown
     * and four below its floor.
     */
    public static void mark(WorldGenLevel level, BlockPos origin, int radius, int height) {
        mark(level, origin, radius, height, KEY);
    }

    /** {@link #mark} with an explicit biome. */
    public static void mark(WorldGenLevel level, BlockPos origin, int radius, int height,
            ResourceKey<Biome> key) {
        Holder<Biome> biome = level.registryAccess()
                .registryOrThrow(Registries.BIOME).getHolderOrThrow(key);
        // Semi-axes of the marked field: radius+2 horizontally, height+3 upward.
        double reach = radius + 2.0;
        double top = height + 3.0;
        // Chunk range covering x and z within radius+2 of the origin; the shift floors for
        // negative coordinates.
        int minChunkX = (origin.getX() - radius - 2) >> 4;
        int maxChunkX = (origin.getX() + radius + 2) >> 4;
        int minChunkZ = (origin.getZ() - radius - 2) >> 4;
        int maxChunkZ = (origin.getZ() + radius + 2) >> 4;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // Only chunks that are present; inside a world-gen region,
                // chunks that are already live are left alone.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                ChunkAccess chunk = level.getChunk(cx, cz);
                // A chunk counts as finished if it is a LevelChunk, an ImposterProtoChunk wrapper,
                // or already persisted at FULL.
                boolean live = chunk instanceof LevelChunk || chunk instanceof ImposterProtoChunk
                        || chunk.getPersistedStatus().isOrAfter(ChunkStatus.FULL);
                // During generation only unfinished chunks are repainted. Finished ones change
                // only when this is called on a live ServerLevel.
                if (live && level instanceof WorldGenRegion) {
                    continue;
                }
                chunk.fillBiomesFromNoise((qx, qy, qz, sampler) -> {
                    // The resolver gets quart (4-block) cell coordinates; (q << 2) + 2 is the cell
                    // centre, e.g. q=3 gives block 14 of 12..15.
                    double dx = (qx << 2) + 2 - origin.getX();
                    double dy = (qy << 2) + 2 - origin.getY();
                    double dz = (qz << 2) + 2 - origin.getZ();
                    // Below the origin the field is an upright cylinder reaching 4 blocks down,
                    // since max(dy, 0) drops the vertical term; above it is a half-ellipsoid.
                    // Example with radius 9, height 6: a cell at dx=8, dy=6 gives 64/121 + 36/81 ≈
                    // 0.97, so it is inside.
                    boolean inside = dy >= -4
                            && dy <= top
                            && (dx * dx + dz * dz) / (reach * reach) + Math.max(dy, 0) * Math.max(dy, 0) / (top * top) <= 1;
                    // Cells outside keep their current biome, so refilling the whole chunk changes
                    // only the field.
                    return inside ? biome : chunk.getNoiseBiome(qx, qy, qz);
                }, Climate.empty());
                // Flags the chunk so the new biomes are written to disk.
                chunk.setUnsaved(true);
                // Only a live LevelChunk on a ServerLevel has clients to resend to.
                if (live && level instanceof ServerLevel serverLevel
                        && chunk instanceof LevelChunk levelChunk) {
                    serverLevel.getChunkSource().chunkMap.resendBiomesForChunks(List.of(levelChunk));
                }
            }
        }
    }
}
