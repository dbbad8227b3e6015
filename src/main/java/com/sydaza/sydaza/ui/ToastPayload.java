/*
 * Carries one toast from server to client as a kind index, a people index, a title and a detail
 * line. The codec writes the fields in a fixed order and the decoder reads them back in that same
 * order, so both sides must change together.
 */
package com.sydaza.sydaza.ui;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** One server message queued onto a client's toast stack. */
public record ToastPayload(int kind, int people, Component title, Component detail)
        implements CustomPacketPayload {

    public static final Type<ToastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "toast"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToastPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Only the low 8 bits are written and readByte sign-extends, so -1 for "no people"
                // survives, but any value above 127 comes back negative, e.g. 200 decodes as -56.
                buf.writeByte(payload.kind);
                buf.writeByte(payload.people);
                // Title goes before detail; swapping either line would swap the two components on
                // the client.
                ComponentSerialization.STREAM_CODEC.encode(buf, payload.title);
                ComponentSerialization.STREAM_CODEC.encode(buf, payload.detail);
            },
            buf -> new ToastPayload(buf.readByte(), buf.readByte(),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf)));

    @Override
    public Type<ToastPayload> type() {
        return TYPE;
    }
}
