/*
 * Carries an entity id, an action code and an argument as a custom payload on the elder_action
 * channel; STREAM_CODEC writes and reads the three ints in that order.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** An action taken from an elder's menu. */
public record ElderActionPayload(int entityId, int action, int arg) implements CustomPacketPayload {

    /**
     * Both sides must register the same channel id, sydaza:elder_action.
     */
    public static final Type<ElderActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "elder_action"));

    /**
     * The body is always three four-byte ints, 12 bytes, with no length or version field, so both
     * sides must agree on the layout.
     */
    public static final StreamCodec<ByteBuf, ElderActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.entityId);
                buf.writeInt(p.action);
                buf.writeInt(p.arg);
            },
            buf -> new ElderActionPayload(buf.readInt(), buf.readInt(), buf.readInt()));

    @Override
    public Type<ElderActionPayload> type() {
        return TYPE;
    }
}
