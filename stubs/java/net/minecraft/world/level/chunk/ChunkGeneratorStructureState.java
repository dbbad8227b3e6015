// Stand-in for Minecraft 1.21.1's ChunkGeneratorStructureState: plain, answers from the structure starts recorded in chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGeneratorStructureState {
    private final ServerLevel level;

    public ChunkGeneratorStructureState(ServerLevel level) {
        this.level = level;
    }

    public boolean hasStructureChunkInRange(Holder<StructureSet> set, int chunkX, int chunkZ, int range) {
        // Only recorded starts in stored chunks count here; the game tests the set's placement
        // instead, so chunks that are not yet generated count too.
        for (LevelChunk chunk : level.storedChunks()) {
            if (Math.abs(chunk.getPos().x - chunkX) > range || Math.abs(chunk.getPos().z - chunkZ) > range) continue;
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                StructureStart start = chunk.getStartForStructure(entry.structure().value());
                if (start != null && start.isValid()) return true;
            }
        }
        return false;
    }

    public long getLevelSeed() {
        return level.getSeed();
    }
}
