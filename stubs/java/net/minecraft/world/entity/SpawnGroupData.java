// Stand-in for Minecraft 1.21.1's SpawnGroupData: plain, only what Sydaza calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
