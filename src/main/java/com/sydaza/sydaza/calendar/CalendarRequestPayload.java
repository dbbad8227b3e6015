/*
 * Defines the empty client-to-server request packet: one shared instance, its channel id, and a
 * codec that sends no bytes and decodes every message back to that same instance.
 */
package com.sydaza.sydaza.calendar;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: "open the calendar". Empty on purpose — the reply carries the whole calendar. */
public record CalendarRequestPayload() implements CustomPacketPayload {

    public static final CalendarRequestPayload INSTANCE = new CalendarRequestPayload();

    public static final CustomPacketPayload.Type<CalendarRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("sydaza", "calendar_request"));

    /**
     * unit writes nothing and returns INSTANCE on decode; since the record has no fields, every
     * instance equals INSTANCE.
     */
    public static final StreamCodec<ByteBuf, CalendarRequestPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<CalendarRequestPayload> type() {
        return TYPE;
    }
}
