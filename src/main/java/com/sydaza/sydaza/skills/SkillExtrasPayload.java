/*
 * Carries the secondary skill state to the client: star counts per category, a people counter, a
 * mastery flag and a cooldown. The codec writes the star array as a length byte followed by one
 * byte per entry, then people as a byte, mastery as a boolean and cooldown as a four-byte int. It
 * reads them back in the same order.
 */
package com.sydaza.sydaza.skills;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * État secondaire des talents envoyé en même temps que le snapshot :
 * étoiles par office, compteur people, maîtrise et temps de recharge.
 */
public record SkillExtrasPayload(int[] stars, int people, boolean mastery, int cooldown)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillExtrasPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "sydaza", "skill_extras"));

    public static final StreamCodec<ByteBuf, SkillExtrasPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The length, each star count and people are sent as single bytes, and readByte
                // returns them signed, so they must lie between -128 and 127 to come back
                // unchanged.
                buf.writeByte(payload.stars.length);
                for (int star : payload.stars) {
                    buf.writeByte(star);
                }
                buf.writeByte(payload.people);
                buf.writeBoolean(payload.mastery);
                buf.writeInt(payload.cooldown);
            },
            buf -> {
                int count = buf.readByte();
                // A negative count yields an empty array rather than an exception.
                int[] stars = new int[Math.max(0, count)];
                for (int i = 0; i < stars.length; i++) {
                    stars[i] = buf.readByte();
                }
                return new SkillExtrasPayload(stars, buf.readByte(),
                        buf.readBoolean(), buf.readInt());
            });

    public int starsOf(SkillCategory category) {
        // A category whose ordinal is past the end of the array reads as 0 stars, so a shorter
        // array is accepted.
        return category.ordinal() < stars.length ? stars[category.ordinal()] : 0;
    }

    @Override
    public Type<SkillExtrasPayload> type() {
        return TYPE;
    }
}
