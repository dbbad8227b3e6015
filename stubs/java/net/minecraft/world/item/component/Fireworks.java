// Stand-in for Minecraft 1.21.1's Fireworks: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * No size check here. Vanilla's constructor throws IllegalArgumentException past 256 explosions.
 */
public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
    public static final int MAX_EXPLOSIONS = 256;
    public static final Codec<Fireworks> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, 255).optionalFieldOf("flight_duration", 0).forGetter(Fireworks::flightDuration),
            FireworkExplosion.CODEC.sizeLimitedListOf(MAX_EXPLOSIONS).optionalFieldOf("explosions", List.of())
                    .forGetter(Fireworks::explosions)
    ).apply(i, Fireworks::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, Fireworks> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
