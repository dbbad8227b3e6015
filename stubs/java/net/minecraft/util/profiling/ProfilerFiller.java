// Stand-in for Minecraft 1.21.1's ProfilerFiller: nothing is measured.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void startTick() {}
    default void endTick() {}
    default void push(String name) {}
    default void pop() {}
    default void popPush(String name) {}
}
