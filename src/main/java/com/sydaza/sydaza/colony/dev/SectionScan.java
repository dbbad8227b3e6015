package com.sydaza.sydaza.colony.dev;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Walks the blocks of a box section by section, like {@link ColonyZones#adoptAround}: only chunks
 * that are already loaded are read, and a section whose palette cannot hold a matching state is
 * skipped whole.
 */
public final class SectionScan {
    private SectionScan() {
    }

    /**
     * Calls {@code action} for every block in the box (corners included) whose state passes
     * {@code test}. The position handed over is mutable and only valid during the call.
     */
    public static void forEach(ServerLevel level, BlockPos min, BlockPos max, Predicate<BlockState> test,
                               BiConsumer<BlockPos, BlockState> action) {
        int x0 = Math.min(min.getX(), max.getX()), x1 = Math.max(min.getX(), max.getX());
        int y0 = Math.min(min.getY(), max.getY()), y1 = Math.max(min.getY(), max.getY());
        int z0 = Math.min(min.getZ(), max.getZ()), z1 = Math.max(min.getZ(), max.getZ());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int cx = SectionPos.blockToSectionCoord(x0); cx <= SectionPos.blockToSectionCoord(x1); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(z0); cz <= SectionPos.blockToSectionCoord(z1); cz++) {
                // Never loads a chunk.
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                LevelChunkSection[] sections = chunk.getSections();
                int bx = SectionPos.sectionToBlockCoord(cx);
                int bz = SectionPos.sectionToBlockCoord(cz);
                for (int i = 0; i < sections.length; i++) {
                    LevelChunkSection section = sections[i];
                    int by = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
                    if (section == null || by + 15 < y0 || by > y1 || !section.maybeHas(test)) continue;
                    for (int x = Math.max(x0, bx); x <= Math.min(x1, bx + 15); x++) {
                        for (int y = Math.max(y0, by); y <= Math.min(y1, by + 15); y++) {
                            for (int z = Math.max(z0, bz); z <= Math.min(z1, bz + 15); z++) {
                                BlockState state = section.getBlockState(x - bx, y - by, z - bz);
                                if (test.test(state)) action.accept(pos.set(x, y, z), state);
                            }
                        }
                    }
                }
            }
        }
    }
}
