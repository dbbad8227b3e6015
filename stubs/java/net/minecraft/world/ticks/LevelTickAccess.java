// Stand-in for Minecraft 1.21.1's LevelTickAccess: plain, only what Sydaza calls.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    void schedule(ScheduledTick<T> tick);

    boolean hasScheduledTick(BlockPos pos, T type);

    boolean willTickThisTick(BlockPos pos, T type);

    int count();
}
