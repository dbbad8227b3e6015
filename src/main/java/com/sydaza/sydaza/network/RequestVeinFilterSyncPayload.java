/*
 * A request from client to server with no fields; the server answers with a VeinFilterSyncPayload
 * carrying the player's current filter bitmask.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: "send me my filter bitmask". */
public record RequestVeinFilterSyncPayload() implements CustomPacketPayload {
    /**
     * A reusable instance; since the record has no fields, the unit codec sends zero bytes and
     * decodes every request to this object.
     */
    public static final RequestVeinFilterSyncPayload INSTANCE = new RequestVeinFilterSyncPayload();

    public static final Type<RequestVeinFilterSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "request_vein_filter_sync"));

    public static final StreamCodec<ByteBuf, RequestVeinFilterSyncPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestVeinFilterSyncPayload> type() {
        return TYPE;
    }
}
