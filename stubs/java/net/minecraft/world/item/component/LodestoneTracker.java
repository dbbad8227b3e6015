// Stand-in for Minecraft 1.21.1's LodestoneTracker: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record LodestoneTracker(Optional<GlobalPos> target, boolean tracked) {
    public static final Codec<LodestoneTracker> CODEC = RecordCodecBuilder.create(i -> i.group(
            GlobalPos.CODEC.optionalFieldOf("target").forGetter(LodestoneTracker::target),
            Codec.BOOL.optionalFieldOf("tracked", true).forGetter(LodestoneTracker::tracked)
    ).apply(i, LodestoneTracker::new));
    /**
     * Sends the NBT form of CODEC. Vanilla writes an optional GlobalPos and a boolean directly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LodestoneTracker> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
