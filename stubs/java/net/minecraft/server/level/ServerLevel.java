// Stand-in for Minecraft 1.21.1's ServerLevel: plain, a server dimension that ticks its blocks, block entities and entities.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        // The game returns the world seed here; this stub always gives 0.
        return 0L;
    }

    @Override
    protected Level timeSource() {
        ServerLevel overworld = server.overworld();
        return overworld == null ? this : overworld;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return chunkSource.getDataStorage();
    }

    // ---- ticking

    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        if (timeSource() == this) {
            setGameTime(getGameTime() + 1);
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) setDayTime(getDayTime() + 1);
        }
        // Only scheduled block ticks run here; the game also runs scheduled fluid ticks at this
        // point, which this stub never does.
        blockTicks.tick(getGameTime(), (pos, block) -> {
            BlockState state = getBlockState(pos);
            if (state.is(block)) state.tick(this, pos, random);
        });
        tickRandomBlocks();
        tickBlockEntities();
        // Passengers are ticked here like any other entity; the game ticks only entities that ride
        // nothing and ticks passengers through their vehicles.
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.setOldPosAndRot();
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        purgeRemovedEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    // randomTickSpeed picks per section and tick, in every stored section that holds randomly ticking blocks.
    private void tickRandomBlocks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (LevelChunk chunk : storedChunks()) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                LevelChunkSection section = sections[i];
                if (!section.isRandomlyTickingBlocks()) continue;
                int baseY = getSectionYFromSectionIndex(i) << 4;
                for (int n = 0; n < speed; n++) {
                    int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                    BlockState state = section.getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(this, pos.set(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z).immutable(), random);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (LevelChunk chunk : storedChunks()) {
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (be.isRemoved()) continue;
                BlockState state = getBlockState(be.getBlockPos());
                if (!(state.getBlock() instanceof EntityBlock block)) continue;
                BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    // ---- players and entities

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (filter.test(p)) out.add(p);
        }
        return out;
    }

    @Nullable
    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> all = getPlayers(ServerPlayer::isAlive);
        return all.isEmpty() ? null : all.get(random.nextInt(all.size()));
    }

    public void addNewPlayer(ServerPlayer player) {
        addEntityInternal(player);
    }

    public void addDuringTeleport(Entity entity) {
        addEntityInternal(entity);
    }

    public boolean addWithUUID(Entity entity) {
        return addFreshEntity(entity);
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Only this entity's UUID is checked; the game refuses the add when the entity or any of
        // its passengers is already loaded.
        if (getEntity(entity.getUUID()) != null) return false;
        addFreshEntityWithPassengers(entity);
        return true;
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        purgeRemovedEntities();
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved()) out.add(e);
        }
        return out;
    }

    /**
     * Every position and chunk counts as ticking, loaded and open to spawning in this and the next
     * two checks; the game answers from its chunk loading state.
     */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    public boolean isNaturalSpawningAllowed(BlockPos pos) {
        return true;
    }

    // ---- weather

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // clearTime and weatherTime are ignored, and the rain and thunder levels jump straight to
        // full or none, where the game stores the times and fades the levels over later ticks.
        setRainLevel(raining ? 1.0F : 0.0F);
        setThunderLevel(thundering ? 1.0F : 0.0F);
    }

    // ---- particles: none to show; the count of players who would see them is returned as in the game

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int seen = 0;
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) < 32.0 * 32.0) seen++;
        }
        return seen;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y,
                                                             double z, int count, double xDist, double yDist, double zDist, double speed) {
        return player.level() == this && player.distanceToSqr(x, y, z) < (longDistance ? 512.0 * 512.0 : 32.0 * 32.0);
    }

    // ---- structures

    // Nearest recorded start of a structure in the tag, searched among the chunks this level keeps.
    @Nullable
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnownStructures) {
        // The game first returns null when structure generation is turned off for the world; this
        // stub searches regardless.
        Optional<HolderSet.Named<Structure>> set = registryAccess().registryOrThrow(Registries.STRUCTURE).getTag(tag);
        if (set.isEmpty()) return null;
        Pair<BlockPos, Holder<Structure>> found = chunkSource.getGenerator().findNearestMapStructure(this, set.get(), pos, radius, skipKnownStructures);
        return found == null ? null : found.getFirst();
    }
}
