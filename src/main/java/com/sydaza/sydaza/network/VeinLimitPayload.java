/*
 * Carries the vein-mining size limit and the wood and crops flags from server to client, where
 * ClientPayloadHandler.handleVeinLimit receives them.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent server to client with the vein-mining block limit and the wood and crops flags. */
public record VeinLimitPayload(int maxSize, boolean wood, boolean crops)
        implements CustomPacketPayload {

    public static final Type<VeinLimitPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "vein_limit"));

    /**
     * Fields go on the wire in declaration order: maxSize as a VAR_INT, then wood and crops as one
     * byte each. A limit of 64 therefore takes three bytes in all.
     */
    public static final StreamCodec<ByteBuf, VeinLimitPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VeinLimitPayload::maxSize,
            ByteBufCodecs.BOOL,    VeinLimitPayload::wood,
            ByteBufCodecs.BOOL,    VeinLimitPayload::crops,
            VeinLimitPayload::new);

    @Override
    public Type<VeinLimitPayload> type() { return TYPE; }
}
