/*
 * Carries a role and a kind from client to server as two fixed four-byte ints; ModPayloads passes
 * them to ColonyHeart.payAndRefresh.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Player asks to pay a respawn cost for a role and kind (client to server). */
public record PayRespawnPayload(int role, int kind) implements CustomPacketPayload
{
    public static final Type<PayRespawnPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "pay_respawn"));
    /**
     * Both readInt calls sit in one constructor call. Java evaluates arguments left to right, so
     * role is read before kind, matching the write order.
     */
    public static final StreamCodec<ByteBuf, PayRespawnPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeInt(p.role); buf.writeInt(p.kind); },
            buf -> new PayRespawnPayload(buf.readInt(), buf.readInt()));

    @Override
    public Type<PayRespawnPayload> type() { return TYPE; }
}
