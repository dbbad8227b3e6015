// Stand-in for Minecraft 1.21.1's ChunkGenerator: plain, generates no terrain; finds the structures recorded in chunks.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    /**
     * These three return fixed values here, whereas in the game they are abstract and each
     * generator supplies its own.
     */
    public int getSeaLevel() {
        return 63;
    }

    public int getMinY() {
        return -64;
    }

    public int getGenDepth() {
        return 384;
    }

    // The nearest valid start of one of the structures within radius chunks (square), or null.
    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos pos,
                                                                     int radius, boolean skipKnownStructures) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestSq = Double.MAX_VALUE;
        // Only chunks already stored in the level are searched, and skipKnownStructures is
        // ignored; the game's search follows structure placement, so it also finds structures in
        // chunks not yet generated.
        for (LevelChunk chunk : level.storedChunks()) {
            if (Math.abs(chunk.getPos().x - cx) > radius || Math.abs(chunk.getPos().z - cz) > radius) continue;
            for (Holder<Structure> holder : structures) {
                StructureStart start = chunk.getStartForStructure(holder.value());
                if (start == null || !start.isValid()) continue;
                BlockPos at = chunk.getPos().getMiddleBlockPosition(pos.getY());
                double sq = at.distSqr(pos);
                if (sq < bestSq) {
                    bestSq = sq;
                    best = Pair.of(at, holder);
                }
            }
        }
        return best;
    }
}
