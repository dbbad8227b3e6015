// Stand-in for Minecraft 1.21.1's LevelTicks: plain, a list of scheduled ticks run when due.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    private static final Comparator<ScheduledTick<?>> ORDER = Comparator.<ScheduledTick<?>>comparingLong(ScheduledTick::triggerTick)
            .thenComparing(ScheduledTick::priority).thenComparingLong(ScheduledTick::subTickOrder);
    private final List<ScheduledTick<T>> pending = new ArrayList<>();
    private long now;

    @Override
    public void schedule(ScheduledTick<T> tick) {
        // As in the game, a second tick of the same type at the same place is dropped.
        if (!hasScheduledTick(tick.pos(), tick.type())) pending.add(tick);
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (ScheduledTick<T> t : pending) {
            if (t.type() == type && t.pos().equals(pos)) return true;
        }
        return false;
    }

    @Override
    public boolean willTickThisTick(BlockPos pos, T type) {
        for (ScheduledTick<T> t : pending) {
            if (t.type() == type && t.pos().equals(pos) && t.triggerTick() <= now) return true;
        }
        return false;
    }

    @Override
    public int count() {
        return pending.size();
    }

    // Runs, in order, every tick due at gameTime; ticks scheduled while running wait for a later call.
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        now = gameTime;
        List<ScheduledTick<T>> due = new ArrayList<>();
        pending.removeIf(t -> t.triggerTick() <= gameTime && due.add(t));
        due.sort(ORDER);
        for (ScheduledTick<T> t : due) runner.accept(t.pos(), t.type());
    }
}
