// Stand-in for Minecraft 1.21.1's ChunkSource: plain, only what Sydaza calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource {
    @Nullable
    public LevelChunk getChunk(int x, int z, boolean load) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, load);
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, false);
    }

    public boolean hasChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false) != null;
    }

    @Nullable
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    public abstract BlockGetter getLevel();

    public abstract int getLoadedChunksCount();
}
