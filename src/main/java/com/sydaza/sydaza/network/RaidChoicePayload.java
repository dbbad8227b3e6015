/*
 * An empty server-to-client packet: its type alone carries the message, and
 * ClientPayloadHandler.handleRaidChoice reacts to it.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: "choose your raid". */
public record RaidChoicePayload() implements CustomPacketPayload
{
    public static final Type<RaidChoicePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "raid_choice"));
    /**
     * The unit codec writes no bytes and always decodes to this one instance, which works only
     * because the record has no fields.
     */
    public static final StreamCodec<ByteBuf, RaidChoicePayload> STREAM_CODEC = StreamCodec.unit(new RaidChoicePayload());

    @Override
    public Type<RaidChoicePayload> type() { return TYPE; }
}
