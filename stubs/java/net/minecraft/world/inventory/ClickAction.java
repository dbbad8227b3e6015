// Stand-in for Minecraft 1.21.1's ClickAction: plain, only what Sydaza calls.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
