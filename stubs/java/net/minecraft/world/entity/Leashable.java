// Stand-in for Minecraft 1.21.1's Leashable: plain, only what Sydaza calls.
package net.minecraft.world.entity;

public interface Leashable {
    default boolean canBeLeashed() {
        return true;
    }

    default boolean isLeashed() {
        return false;
    }
}
