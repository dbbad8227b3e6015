/*
 * Carries one boolean, whether vein mining is on, as a custom network payload. STREAM_CODEC writes
 * and reads that single flag, and type() returns the fixed TYPE id that identifies this payload on
 * the wire.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VeinMiningTogglePayload(boolean enabled) implements CustomPacketPayload
{
    public static final Type<VeinMiningTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "vein_mining_toggle"));

    /**
     * Encodes only the flag as a boolean and rebuilds the record through its constructor when
     * decoding.
     */
    public static final StreamCodec<ByteBuf, VeinMiningTogglePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, VeinMiningTogglePayload::enabled,
                    VeinMiningTogglePayload::new
            );

    @Override
    public Type<VeinMiningTogglePayload> type()
    {
        return TYPE;
    }
}
