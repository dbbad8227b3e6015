// Stand-in for Minecraft 1.21.1's Packet: plain, only what Sydaza calls.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
