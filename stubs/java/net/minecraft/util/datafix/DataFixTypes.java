// Stand-in for Minecraft 1.21.1's DataFixTypes: plain names only; the stand-in runs no data fixers.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    PLAYER,
    SAVED_DATA_MAP_DATA,
    SAVED_DATA_MAP_INDEX
}
