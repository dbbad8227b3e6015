/*
 * A request from client to server with no fields; the server answers with SkillManager.snapshot
 * for the sending player.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: "send me my skill sheet". */
public record RequestSkillsPayload() implements CustomPacketPayload
{
    /**
     * A shared instance for senders to reuse; the unit codec writes no body and decodes to this
     * object.
     */
    public static final RequestSkillsPayload INSTANCE = new RequestSkillsPayload();

    public static final Type<RequestSkillsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "request_skills"));
    public static final StreamCodec<ByteBuf, RequestSkillsPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestSkillsPayload> type() { return TYPE; }
}
