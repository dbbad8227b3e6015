// Stand-in for Minecraft 1.21.1's ServerChunkCache: plain, a view over the level's chunks; tickets are only recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Serves the level's stored chunks without loading or generating, and region tickets are only
 * listed, never keeping chunks loaded.
 */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final ChunkGeneratorStructureState generatorState;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
        this.generator = new ChunkGenerator();
        this.generatorState = new ChunkGeneratorStructureState(level);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // The status and load arguments are ignored; whatever the level holds is returned.
        return level.getChunk(x, z);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public int getLoadedChunksCount() {
        int n = 0;
        for (var ignored : level.storedChunks()) n++;
        return n;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket<>(type, pos, distance, value));
    }

    /**
     * The forceTicks flag is ignored, unlike in the game.
     */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        addRegionTicket(type, pos, distance, value);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.removeIf(t -> t.type == type && t.pos.equals(pos) && t.distance == distance && java.util.Objects.equals(t.value, value));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        removeRegionTicket(type, pos, distance, value);
    }

    // Chunk changes go to watching clients in the game; the stand-in has no connection.
    public void blockChanged(net.minecraft.core.BlockPos pos) {
    }

    private record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
