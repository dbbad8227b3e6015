// Stand-in for Minecraft 1.21.1's Potion: plain, only what Sydaza calls.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    public static final Codec<Holder<Potion>> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.POTION.holderByNameCodec());
    /**
     * This stub sends the potion through the name codec, while the game writes it as a registry id
     * with holderRegistry, so the bytes differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<Potion>> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    @Nullable
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(@Nullable String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public static String getName(Optional<Holder<Potion>> potion, String prefix) {
        if (potion.isPresent()) {
            Potion p = potion.get().value();
            if (p.name != null) return prefix + p.name;
            return potion.get().unwrapKey().map(k -> prefix + k.location().getPath()).orElse(prefix + "empty");
        }
        return prefix + "empty";
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    public boolean hasInstantEffects() {
        for (MobEffectInstance e : effects) if (e.getEffect().value().isInstantenous()) return true;
        return false;
    }
}
