// Stand-in for Minecraft 1.21.1's ResolvableProfile: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, GameProfile gameProfile) {
    /**
     * Reads and writes only name and id. Vanilla also carries a properties map, such as skin
     * textures, which this stub neither stores nor serializes.
     */
    public static final Codec<ResolvableProfile> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("name").forGetter(ResolvableProfile::name),
            UUIDUtil.CODEC.optionalFieldOf("id").forGetter(ResolvableProfile::id)
    ).apply(i, ResolvableProfile::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, ResolvableProfile> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public ResolvableProfile(Optional<String> name, Optional<UUID> id) {
        this(name, id, new GameProfile(id.orElse(new UUID(0L, 0L)), name.orElse("")));
    }

    public ResolvableProfile(GameProfile profile) {
        this(Optional.of(profile.getName()), Optional.of(profile.getId()), profile);
    }

    public boolean isResolved() {
        return name.isPresent() && id.isPresent();
    }
}
