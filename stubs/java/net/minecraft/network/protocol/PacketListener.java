// Stand-in for Minecraft 1.21.1's PacketListener: plain, only what Sydaza calls.
package net.minecraft.network.protocol;

public interface PacketListener {
}
