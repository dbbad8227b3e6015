/*
 * Sends one skill-tree node id from client to server. The server passes it to SkillManager.unlock
 * and replies with a fresh skill sheet.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Player asks to unlock a skill-tree node (client to server). */
public record UnlockSkillPayload(String node) implements CustomPacketPayload
{
    public static final Type<UnlockSkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "unlock_skill"));
    /**
     * map adapts the string codec, so the packet body is just the node id as a length-prefixed
     * UTF-8 string, with nothing else.
     */
    public static final StreamCodec<ByteBuf, UnlockSkillPayload> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(UnlockSkillPayload::new, UnlockSkillPayload::node);

    @Override
    public Type<UnlockSkillPayload> type() { return TYPE; }
}
