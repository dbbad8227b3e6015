// Stand-in for Minecraft 1.21.1's LightLayer: plain, only what Sydaza calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
