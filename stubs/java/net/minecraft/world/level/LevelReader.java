// Stand-in for Minecraft 1.21.1's LevelReader: plain, only what Sydaza calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public interface LevelReader extends BlockGetter {
    @Nullable
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);

    @Deprecated
    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    boolean isClientSide();

    @Deprecated
    int getSeaLevel();

    RegistryAccess registryAccess();

    int getBrightness(LightLayer layer, BlockPos pos);

    /**
     * Samples the noise biome of the 4-block cell holding pos directly, while Minecraft goes
     * through the level's biome manager, which picks among neighbouring cells with a seed-based
     * offset.
     */
    default Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    default ChunkAccess getChunk(int x, int z, ChunkStatus status) {
        return getChunk(x, z, status, true);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isWaterAt(BlockPos pos) {
        return getFluidState(pos).is(FluidTags.WATER);
    }

    default boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel();
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    /**
     * Passes a sky darkening of 0, so sky light counts at full strength at any time of day, while
     * Minecraft passes the level's current sky darkening.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, 0);
    }

    default boolean containsAnyLiquid(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.ceil(box.maxX) - 1, (int) Math.ceil(box.maxY) - 1, (int) Math.ceil(box.maxZ) - 1)) {
            if (!getFluidState(p).isEmpty()) return true;
        }
        return false;
    }

    // Block collisions only: no entity or world-border collisions in the stand-in.
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (BlockPos p : BlockPos.betweenClosed((int) Math.floor(box.minX), (int) Math.floor(box.minY) - 1, (int) Math.floor(box.minZ),
                (int) Math.ceil(box.maxX) - 1, (int) Math.ceil(box.maxY) - 1, (int) Math.ceil(box.maxZ) - 1)) {
            BlockState state = getBlockState(p);
            if (state.isAir()) continue;
            for (AABB b : state.getCollisionShape(this, p, ctx).toAabbs()) {
                if (b.move(p).intersects(box)) return false;
            }
        }
        return true;
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /**
     * Always true here, while Minecraft also checks the entity's box against other entities in the
     * way.
     */
    default boolean isUnobstructed(Entity entity) {
        return true;
    }

    @Deprecated
    default boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    @Deprecated
    default boolean hasChunkAt(BlockPos pos) {
        return hasChunkAt(pos.getX(), pos.getZ());
    }

    @Deprecated
    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        return hasChunksAt(from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ());
    }

    @Deprecated
    default boolean hasChunksAt(int x1, int y1, int z1, int x2, int y2, int z2) {
        return y2 >= getMinBuildHeight() && y1 < getMaxBuildHeight() && hasChunksAt(x1, z1, x2, z2);
    }

    @Deprecated
    default boolean hasChunksAt(int x1, int z1, int x2, int z2) {
        for (int cx = x1 >> 4; cx <= x2 >> 4; cx++) {
            for (int cz = z1 >> 4; cz <= z2 >> 4; cz++) {
                if (!hasChunk(cx, cz)) return false;
            }
        }
        return true;
    }

    @Deprecated
    default boolean isAreaLoaded(BlockPos center, int range) {
        return hasChunksAt(center.offset(-range, -range, -range), center.offset(range, range, range));
    }
}
