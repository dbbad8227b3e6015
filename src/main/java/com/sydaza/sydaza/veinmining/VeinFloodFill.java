package com.sydaza.sydaza.veinmining;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the blocks of a vein: a breadth-first walk from the broken block through every matching
 * block that touches the previous ones, faces, edges or corners. Shared by the server break and the
 * client preview.
 */
public final class VeinFloodFill {

    private VeinFloodFill() {}

    /**
     * The connected matching blocks, nearest first, at most {@code maxSize} of them. The origin itself
     * is not in the list; positions where {@code loaded} is false are neither read nor crossed.
     */
    public static List<BlockPos> fill(LevelReader level, BlockPos origin, Predicate<BlockState> matches,
                                      int maxSize, Predicate<BlockPos> loaded) {
        List<BlockPos> found = new ArrayList<>();
        if (maxSize <= 0) return found;
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos start = origin.immutable();
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos next = at.offset(dx, dy, dz);
                        if (!seen.add(next) || !loaded.test(next) || !matches.test(level.getBlockState(next))) continue;
                        found.add(next);
                        if (found.size() >= maxSize) return found;
                        queue.add(next);
                    }
                }
            }
        }
        return found;
    }
}
