// Stand-in for Minecraft 1.21.1's HolderOwner: plain, only what Sydaza calls.
package net.minecraft.core;

public interface HolderOwner<T> {
    default boolean canSerializeIn(HolderOwner<T> owner) { return owner == this; }
}
