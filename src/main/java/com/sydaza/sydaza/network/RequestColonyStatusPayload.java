/*
 * A request from client to server with no fields; the server answers with the payload that
 * ColonyStatus.build returns.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: "send me the colony status numbers". */
public record RequestColonyStatusPayload() implements CustomPacketPayload {

    /**
     * One shared instance, which senders can reuse. The unit codec below also decodes every
     * incoming request to this same object.
     */
    public static final RequestColonyStatusPayload INSTANCE = new RequestColonyStatusPayload();

    public static final Type<RequestColonyStatusPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "request_colony_status"));

    public static final StreamCodec<ByteBuf, RequestColonyStatusPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestColonyStatusPayload> type() {
        return TYPE;
    }
}
