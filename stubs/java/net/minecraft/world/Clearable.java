// Stand-in for Minecraft 1.21.1's Clearable: plain, only what Sydaza calls.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    static void tryClear(Object object) {
        if (object instanceof Clearable c) c.clearContent();
    }
}
