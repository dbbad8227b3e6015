// Stand-in for Minecraft 1.21.1's Npc: plain, only what Sydaza calls.
package net.minecraft.world.entity.npc;

public interface Npc {
}
