/*
 * Sends the filter bitmask computed on the server to the client as one VAR_INT, in answer to
 * RequestVeinFilterSyncPayload.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: bitmask of enabled vein filter families. */
public record VeinFilterSyncPayload(int enabledBitmask) implements CustomPacketPayload {
    public static final Type<VeinFilterSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "vein_filter_sync"));

    /**
     * VAR_INT keeps small masks short: a value of 5 takes one byte, while any mask with bit 31 set
     * is negative and takes five bytes.
     */
    public static final StreamCodec<ByteBuf, VeinFilterSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VeinFilterSyncPayload::enabledBitmask,
            VeinFilterSyncPayload::new);

    @Override
    public Type<VeinFilterSyncPayload> type() { return TYPE; }
}
