// Stand-in for Minecraft 1.21.1's NbtAccounter: no size limit is enforced.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
    public static NbtAccounter create(long quota) { return new NbtAccounter(); }
}
