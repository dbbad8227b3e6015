// Stand-in for Minecraft 1.21.1's NarratableEntry: no narration here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean isActive() {
        return true;
    }
}
