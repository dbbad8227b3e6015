/*
 * Empty client-to-server request to spend the sender's ultimate; it carries no data, so one shared
 * instance, a fixed type id and a unit codec are all it needs.
 */
package com.sydaza.sydaza.skills;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: spend your people's ultimate skill. Eligibility is the
 *  server's to judge (SkillUltimate.use). */
public record UseUltimatePayload() implements CustomPacketPayload {
    public static final UseUltimatePayload INSTANCE = new UseUltimatePayload();

    public static final Type<UseUltimatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sydaza", "use_ultimate"));

    /**
     * The unit codec writes no bytes and decodes every packet to the shared INSTANCE, so the
     * packet's type alone carries its meaning.
     */
    public static final StreamCodec<ByteBuf, UseUltimatePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<UseUltimatePayload> type() {
        return TYPE;
    }
}
