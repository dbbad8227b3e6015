// Stand-in for Minecraft 1.21.1's ClientGamePacketListener: plain, only what Sydaza calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}
}
