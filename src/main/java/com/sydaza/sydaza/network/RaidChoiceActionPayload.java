/*
 * Sends the chosen raid option from client to server as one int; the server hands it to
 * ColonyRaid.choose.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Player picks a raid option (client to server). */
public record RaidChoiceActionPayload(int option) implements CustomPacketPayload
{
    public static final Type<RaidChoiceActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "raid_choice_action"));
    /**
     * writeInt is used rather than VAR_INT, so every option costs four bytes, and any int,
     * negative ones included, round-trips unchanged.
     */
    public static final StreamCodec<ByteBuf, RaidChoiceActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.option),
            buf -> new RaidChoiceActionPayload(buf.readInt()));

    @Override
    public Type<RaidChoiceActionPayload> type() { return TYPE; }
}
