/*
 * Network payload carrying one skill category as an int, encoded as a variable-length integer
 * under the sydaza:skill_prestige type id.
 */
package com.sydaza.sydaza.skills;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PrestigePayload(int category) implements CustomPacketPayload {
    public static final Type<PrestigePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "skill_prestige"));
    /**
     * The codec maps the var-int straight to the record and reads it back through category().
     */
    public static final StreamCodec<ByteBuf, PrestigePayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(PrestigePayload::new, PrestigePayload::category);

    @Override
    public Type<PrestigePayload> type() {
        return TYPE;
    }
}
