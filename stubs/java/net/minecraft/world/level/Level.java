// Stand-in for Minecraft 1.21.1's Level: plain, keeps blocks, block entities, entities, time, weather and rules.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapIndex;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level extends AttachmentHolder implements LevelAccessor, AutoCloseable {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int MAX_LEVEL_SIZE = 30000000;
    private static final float[] MOON_BRIGHTNESS = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    // Light-emitting blocks by chunk: packed position -> emission.
    private final Long2ObjectMap<Long2IntOpenHashMap> lightSources = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Int2ObjectMap<Entity> entitiesById = new Int2ObjectOpenHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final ChunkSource chunkView = new StoredChunks();
    private final TickRateManager tickRateManager = new TickRateManager();
    private final GameRules gameRules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long subTickCount;
    private long gameTime;
    private long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private Holder<Biome> defaultBiome;
    @Nullable
    private BlockPos spawnPos;
    private float spawnAngle;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    // ---- identity

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Nullable
    public RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        return server == null ? null : server.getRecipeManager();
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    private boolean isOverworldLike() {
        return !dimension.equals(NETHER) && !dimension.equals(END);
    }

    @Override
    public int getMinBuildHeight() {
        // Height follows the dimension key rather than its dimension type: every dimension but the
        // nether and the end gets the overworld's range from -64 up to below 320, and those two
        // get 0 up to below 256.
        return isOverworldLike() ? -64 : 0;
    }

    @Override
    public int getHeight() {
        return isOverworldLike() ? 384 : 256;
    }

    @Override
    @Deprecated
    public int getSeaLevel() {
        return dimension.equals(NETHER) ? 32 : dimension.equals(END) ? 0 : 63;
    }

    // ---- time, weather, rules and difficulty (shared with the overworld, as derived levels do in the game)

    // The level whose clock, weather flags, rules and difficulty this one reads.
    protected Level timeSource() {
        return this;
    }

    public long getGameTime() {
        Level t = timeSource();
        return t == this ? gameTime : t.getGameTime();
    }

    public void setGameTime(long time) {
        Level t = timeSource();
        if (t == this) gameTime = time;
        else t.setGameTime(time);
    }

    public long getDayTime() {
        Level t = timeSource();
        return t == this ? dayTime : t.getDayTime();
    }

    public void setDayTime(long time) {
        Level t = timeSource();
        if (t == this) dayTime = time;
        else t.setDayTime(time);
    }

    @Override
    public long dayTime() {
        return getDayTime();
    }

    public GameRules getGameRules() {
        Level t = timeSource();
        return t == this ? gameRules : t.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        Level t = timeSource();
        return t == this ? difficulty : t.getDifficulty();
    }

    public void setDifficulty(Difficulty difficulty) {
        Level t = timeSource();
        if (t == this) this.difficulty = difficulty;
        else t.setDifficulty(difficulty);
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        long inhabited = chunk == null ? 0L : chunk.getInhabitedTime();
        // The moon brightness is passed even where no chunk is stored; the game passes 0 there,
        // together with the zero inhabited time.
        return new DifficultyInstance(getDifficulty(), getDayTime(), inhabited, getMoonBrightness());
    }

    private boolean hasDayCycle() {
        return isOverworldLike();
    }

    public int getMoonPhase() {
        return (int) Math.floorMod(getDayTime() / 24000L, 8L);
    }

    public float getMoonBrightness() {
        return MOON_BRIGHTNESS[getMoonPhase()];
    }

    // Fraction of the day, 0 at noon's quarter before (dawn at 0.75), as the sky angle runs.
    public float getTimeOfDay(float partialTick) {
        // Linear here: dayTime 6000 gives 0 and dayTime 0 gives 0.75. The game bends this fraction
        // with a cosine, holds it fixed in dimensions with a fixed time, and uses partialTick.
        double f = Math.floorMod(getDayTime(), 24000L) / 24000.0 - 0.25;
        return (float) (f - Math.floor(f));
    }

    // Daylight from 0 (night) to 1 (day): full from dawn to dusk, linear ramps at sunset and sunrise.
    private double daylight() {
        long t = Math.floorMod(getDayTime(), 24000L);
        // Straight ramps stand in place of the game's cosine curve of the sun angle; for example
        // dayTime 12900 gives 1 - 900/1800 = 0.5.
        if (t < 12000) return 1.0;
        if (t < 13800) return 1.0 - (t - 12000) / 1800.0;
        if (t < 22200) return 0.0;
        return (t - 22200) / 1800.0;
    }

    public int getSkyDarken() {
        if (!hasDayCycle()) return 0;
        // Rain and thunder lower light by adding their shares, where the game multiplies two
        // factors. At noon with full rain and thunder, weather is 1 - 5/16 - 5/16 = 0.375 and
        // darkening (1 - 0.375) * 11 = 6.875, cut to 6, so isDay is false; full rain alone gives 3
        // and it stays day.
        double weather = 1.0 - getRainLevel(1.0F) * 5.0 / 16.0 - getThunderLevel(1.0F) * 5.0 / 16.0;
        return (int) ((1.0 - daylight() * weather) * 11.0);
    }

    public boolean isDay() {
        return hasDayCycle() && getSkyDarken() < 4;
    }

    public boolean isNight() {
        return hasDayCycle() && !isDay();
    }

    public float getRainLevel(float partialTick) {
        // Ignores partialTick; the game blends the last and current rain levels with it.
        return rainLevel;
    }

    public void setRainLevel(float level) {
        rainLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        thunderLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2F;
    }

    public boolean isThundering() {
        // The game also answers false in dimensions without sky light or with a ceiling; here only
        // the levels count.
        return getThunderLevel(1.0F) > 0.9F;
    }

    public boolean isRainingAt(BlockPos pos) {
        // The biome's precipitation is not checked here; the game also needs it to be rain, so
        // snowy or dry places answer false there.
        return isRaining() && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    // The world spawn, by default on the surface at the origin.
    public BlockPos getSharedSpawnPos() {
        Level t = timeSource();
        if (t != this) return t.getSharedSpawnPos();
        // With nothing set and no chunk at the origin, the height there is -64 in the overworld
        // and sea level 63 + 1 wins, giving (0, 64, 0).
        if (spawnPos == null) return new BlockPos(0, Math.max(getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), getSeaLevel() + 1), 0);
        return spawnPos;
    }

    public float getSharedSpawnAngle() {
        Level t = timeSource();
        return t == this ? spawnAngle : t.getSharedSpawnAngle();
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        Level t = timeSource();
        if (t != this) {
            t.setDefaultSpawnPos(pos, angle);
            return;
        }
        spawnPos = pos.immutable();
        spawnAngle = angle;
    }

    // ---- maps (kept in the overworld's saved data, as the game does)

    @Nullable
    public MapItemSavedData getMapData(MapId id) {
        MinecraftServer server = getServer();
        return server == null ? null : server.overworld().getDataStorage().get(MapItemSavedData.factory(), id.key());
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        MinecraftServer server = getServer();
        if (server != null) server.overworld().getDataStorage().set(id.key(), data);
    }

    public MapId getFreeMapId() {
        return getServer().overworld().getDataStorage().computeIfAbsent(MapIndex.factory(), "idcounts").getFreeAuxValueForMap();
    }

    // ---- chunks and biomes

    @Override
    public ChunkSource getChunkSource() {
        return chunkView;
    }

    // Stand-in hook: the chunks this level has stored so far (ticking, structure searches).
    public Iterable<LevelChunk> storedChunks() {
        return new ArrayList<>(chunks.values());
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        // Status and require are ignored: a chunk, created empty if need be, always comes back,
        // where the game can give null when the chunk is not required.
        return getChunk(x, z);
    }

    // Every chunk of a level can be had at once: there is no loading in the stand-in.
    @Override
    public boolean hasChunk(int x, int z) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        // Anything within build height and the horizontal limit counts as loaded; the game also
        // needs the chunk to be loaded.
        return !isOutsideBuildHeight(pos) && isInWorldBoundsHorizontal(pos);
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && isInWorldBoundsHorizontal(pos);
    }

    private static boolean isInWorldBoundsHorizontal(BlockPos pos) {
        return pos.getX() >= -MAX_LEVEL_SIZE && pos.getZ() >= -MAX_LEVEL_SIZE && pos.getX() < MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    public boolean shouldTickBlocksAt(long chunkPos) {
        return true;
    }

    public boolean shouldTickBlocksAt(BlockPos pos) {
        return true;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x < -MAX_LEVEL_SIZE || z < -MAX_LEVEL_SIZE || x >= MAX_LEVEL_SIZE || z >= MAX_LEVEL_SIZE) return getSeaLevel() + 1;
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x >> 4, z >> 4));
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    // The dimension's biome wherever none has been set: plains, nether wastes or the end.
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        if (defaultBiome == null) {
            ResourceKey<Biome> key = dimension.equals(NETHER) ? Biomes.NETHER_WASTES : dimension.equals(END) ? Biomes.THE_END : Biomes.PLAINS;
            defaultBiome = registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(key);
        }
        return defaultBiome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(quartX >> 2, quartZ >> 2));
        return chunk == null ? getUncachedNoiseBiome(quartX, quartY, quartZ) : chunk.getNoiseBiome(quartX, quartY, quartZ);
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Reads never create a chunk: one never written reads as air, where the game would load or
        // generate it.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        // Light sources follow the state actually stored, so a replaced source stops lighting at
        // once; the game recomputes light through its light engine.
        trackLight(pos, now);
        if (now == state) {
            // UPDATE_INVISIBLE is not honoured here: any change with UPDATE_CLIENTS reaches
            // sendBlockUpdated, where the game skips it on the client when UPDATE_INVISIBLE is
            // set.
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, old.getBlock());
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
            onBlockStateChange(pos, old, now);
        }
        return true;
    }

    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    // Each neighbour may change its own shape in answer (a torch losing its wall breaks).
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction dir : Direction.values()) {
            BlockPos np = pos.relative(dir);
            BlockState neighbour = getBlockState(np);
            if (neighbour.isAir()) continue;
            BlockState updated = neighbour.updateShape(dir.getOpposite(), state, this, np, pos);
            if (updated == neighbour) continue;
            if (updated.isAir()) {
                if (!isClientSide) destroyBlock(np, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                setBlock(np, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (dropBlock && !isClientSide) {
            BlockEntity be = getBlockEntity(pos);
            Block.dropResources(state, this, pos, be, entity, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    // Block updates go to the client in the game; the stand-in has no connection.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) neighborChanged(pos.relative(dir), block, pos);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        for (Direction dir : Direction.values()) {
            if (dir != skip) neighborChanged(pos.relative(dir), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (isClientSide) return;
        getBlockState(pos).neighborChanged(this, pos, from, fromPos, false);
    }

    // Comparators read containers through this in the game; the stand-in has no redstone.
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    // ---- light

    private void trackLight(BlockPos pos, BlockState state) {
        int emission = state.getLightEmission();
        long chunk = ChunkPos.asLong(pos);
        Long2IntOpenHashMap sources = lightSources.get(chunk);
        if (emission > 0) {
            if (sources == null) lightSources.put(chunk, sources = new Long2IntOpenHashMap());
            sources.put(pos.asLong(), emission);
        } else if (sources != null) {
            sources.remove(pos.asLong());
        }
    }

    // Sky light: full where nothing above lets less than all of it through, none elsewhere; block light:
    // the strongest source nearby minus the walking distance to it (nothing shades it).
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light here is 15 or 0; the game's fades under overhangs and through water or leaves.
        if (layer == LightLayer.SKY) return hasSkyLight() && isOpenToSky(pos) ? 15 : 0;
        int best = 0;
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        // Walls do not dim block light here: a source of 14 two blocks east and one up gives 14 -
        // 3 = 11 through anything, and only sources in this chunk and the eight around it are
        // read.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Long2IntOpenHashMap sources = lightSources.get(ChunkPos.asLong(cx + dx, cz + dz));
                if (sources == null) continue;
                for (Long2IntMap.Entry e : sources.long2IntEntrySet()) {
                    long p = e.getLongKey();
                    int dist = Math.abs(BlockPos.getX(p) - pos.getX()) + Math.abs(BlockPos.getY(p) - pos.getY()) + Math.abs(BlockPos.getZ(p) - pos.getZ());
                    best = Math.max(best, e.getIntValue() - dist);
                }
            }
        }
        return best;
    }

    private boolean hasSkyLight() {
        return isOverworldLike();
    }

    private boolean isOpenToSky(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        if (chunk == null) return true;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.max(pos.getY(), getMinBuildHeight()); y < getMaxBuildHeight(); y++) {
            BlockState s = chunk.getBlockState(p.set(pos.getX(), y, pos.getZ()));
            if (!s.isAir() && !s.propagatesSkylightDown(this, p)) return false;
        }
        return true;
    }

    // ---- block entities

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        if (chunk != null) chunk.removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos));
        if (chunk != null) chunk.setUnsaved(true);
    }

    // ---- scheduled ticks

    @Override
    public long nextSubTickCount() {
        return subTickCount++;
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay, TickPriority priority) {
        blockTicks.schedule(new ScheduledTick<>(block, pos.immutable(), getGameTime() + delay, priority, nextSubTickCount()));
    }

    // ---- entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        addEntityInternal(entity);
        return true;
    }

    // Stand-in hook: adds without the join event (players logging in, dimension moves).
    protected void addEntityInternal(Entity entity) {
        if (entity.level() != this) entity.setLevel(this);
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
    }

    // Drops the entities that were removed since the last call.
    protected void purgeRemovedEntities() {
        // Removed entities stay in these lists until this runs, while the game unlinks them as
        // soon as they are removed; the lookups below skip removed ones meanwhile.
        List<Entity> gone = null;
        for (Entity e : entities) {
            if (e.isRemoved()) {
                if (gone == null) gone = new ArrayList<>();
                gone.add(e);
            }
        }
        if (gone == null) return;
        for (Entity e : gone) {
            entities.remove(e);
            if (entitiesById.get(e.getId()) == e) entitiesById.remove(e.getId());
            if (entitiesByUuid.get(e.getUUID()) == e) entitiesByUuid.remove(e.getUUID());
            e.onRemovedFromLevel();
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        // Parts of multipart entities are not listed here, unlike the game.
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved() || !e.getBoundingBox().intersects(box)) continue;
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    // Entity status bytes animate the client copy in the game; nothing to animate here.
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    // ---- explosions

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                             Vec3 pos, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, damageSource, calculator, pos.x, pos.y, pos.z, radius, fire, interaction);
    }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            // Drop decay is fixed here at the game's defaults, BLOCK and MOB decaying and TNT
            // dropping everything; the game reads each choice from a game rule.
            case BLOCK -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            case TNT -> Explosion.BlockInteraction.DESTROY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    // ---- effects (sound, particles, level events): nothing to hear or see in the stand-in

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    public void globalLevelEvent(int type, BlockPos pos, int data) {
    }

    // Only shows the crack overlay to players in the real game.
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    @Override
    public void close() {
    }

    // Read-only view over the chunks this level keeps.
    private final class StoredChunks extends ChunkSource {
        @Override
        public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
            // Likewise ignores status and load and always gives a chunk.
            return Level.this.getChunk(x, z);
        }

        @Override
        public BlockGetter getLevel() {
            return Level.this;
        }

        @Override
        public int getLoadedChunksCount() {
            return chunks.size();
        }
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
