// Stand-in for Minecraft 1.21.1's FogType: plain, only what Sydaza calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
