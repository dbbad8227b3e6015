// Stand-in for Minecraft 1.21.1's ContainerData: plain, only what Sydaza calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
