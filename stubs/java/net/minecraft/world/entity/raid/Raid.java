// Stand-in for Minecraft 1.21.1's Raid: plain, only what Sydaza calls.
package net.minecraft.world.entity.raid;

public class Raid {
    private final int id;

    public Raid(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
