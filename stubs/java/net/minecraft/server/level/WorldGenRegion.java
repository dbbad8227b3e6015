// Stand-in for Minecraft 1.21.1's WorldGenRegion: plain view over a ServerLevel around the chunk being
// generated; it reads the 3x3 chunks around its centre and refuses writes outside them.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.TickPriority;

public class WorldGenRegion implements WorldGenLevel {
    private static final int RADIUS = 1;

    private final ServerLevel level;
    private final ChunkPos center;

    // The game builds a region from its chunk cache and generation step; the stand-in only needs the
    // level and the chunk being generated.
    public WorldGenRegion(ServerLevel level, ChunkPos center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() {
        return center;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return Math.abs(x - center.x) <= RADIUS && Math.abs(z - center.z) <= RADIUS;
    }

    @Override
    public boolean ensureCanWrite(BlockPos pos) {
        // The game derives its write radius from the generation step and logs each refused write;
        // this stub uses a fixed one-chunk radius and refuses silently.
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4) && !level.isOutsideBuildHeight(pos);
    }

    @Nullable
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        if (!hasChunk(x, z)) {
            if (require) throw new IllegalStateException("Requested chunk " + x + ", " + z + " outside the region around " + center);
            return null;
        }
        return level.getChunk(x, z, status, require);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Reads go to the level for any position here; the game reads from the region's own chunks
        // and fails outside them.
        return level.getBlockState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return ensureCanWrite(pos) && level.setBlock(pos, state, flags, recursionLeft);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return ensureCanWrite(pos) && level.removeBlock(pos, isMoving);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        return ensureCanWrite(pos) && level.destroyBlock(pos, dropBlock, entity, recursionLeft);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Entities go straight into the level; the game stores them in the chunk being generated.
        return level.addFreshEntity(entity);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return level.getNoiseBiome(quartX, quartY, quartZ);
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public int getSeaLevel() {
        return level.getSeaLevel();
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return level.getBrightness(layer, pos);
    }

    @Override
    public long dayTime() {
        return level.dayTime();
    }

    @Override
    public long nextSubTickCount() {
        return level.nextSubTickCount();
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return level.getBlockTicks();
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay, TickPriority priority) {
        level.scheduleTick(pos, block, delay, priority);
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return level.getCurrentDifficultyAt(pos);
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return level.getServer();
    }

    @Override
    public Difficulty getDifficulty() {
        return level.getDifficulty();
    }

    @Override
    public ChunkSource getChunkSource() {
        return level.getChunkSource();
    }

    @Override
    public RandomSource getRandom() {
        // The level's random; the game gives the region its own random seeded from its centre.
        return level.getRandom();
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        // Forwards to the level; the game's region returns an empty list here and from players().
        return level.getEntities(except, box, filter);
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        return level.getEntities(test, box, filter);
    }

    @Override
    public List<? extends Player> players() {
        return level.players();
    }
}
