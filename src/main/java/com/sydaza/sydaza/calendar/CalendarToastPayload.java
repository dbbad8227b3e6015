/*
 * Defines a server-to-client notification packet holding a kind, a people value, a title and a
 * detail. The codec writes kind as a varint, people as one byte, then both components. It reads
 * them back in that same order, straight into the record constructor's arguments.
 */
package com.sydaza.sydaza.calendar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: a calendar notification, handed to the client calendar to show.
 */
public record CalendarToastPayload(int kind, int people, Component title, Component detail)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CalendarToastPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("sydaza", "calendar_toast"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CalendarToastPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.kind);
                // people is narrowed to one byte, so the client sees it sign-extended: 200 arrives
                // as -56.
                buf.writeByte(packet.people);
                // Both components are always encoded with no presence flag, unlike the sync line's
                // title, so title and detail must both be non-null.
                ComponentSerialization.STREAM_CODEC.encode(buf, packet.title);
                ComponentSerialization.STREAM_CODEC.encode(buf, packet.detail);
            },
            buf -> new CalendarToastPayload(
                    buf.readVarInt(), buf.readByte(),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf)));

    @Override
    public Type<CalendarToastPayload> type() {
        return TYPE;
    }
}
