/*
 * Carries one diplomacy button press, the table's anchor position and an action number, from
 * client to server. The codec writes the position as BlockPos's packed long followed by the action
 * int, and reads them back in that same order. DiplomacyScreen sends action 1 for the truce and 2
 * or 3 for the neutral button.
 */
package com.sydaza.sydaza.colony.social.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: a button press on the diplomacy screen. */
public record DiplomacyActionPayload(BlockPos anchor, int action) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DiplomacyActionPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("sydaza", "diplomacy_action"));

    public static final StreamCodec<ByteBuf, DiplomacyActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeLong(payload.anchor.asLong());
                buf.writeInt(payload.action);
            },
            buf -> new DiplomacyActionPayload(BlockPos.of(buf.readLong()), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<DiplomacyActionPayload> type() {
        return TYPE;
    }
}
