// Stand-in for Minecraft 1.21.1's RegistryFixedCodec: a holder written as its registry id.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) { this.registryKey = registryKey; }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) { return new RegistryFixedCodec<>(registryKey); }

    static <E> HolderLookup.RegistryLookup<E> lookup(DynamicOps<?> ops, ResourceKey<? extends Registry<E>> key) {
        // Without RegistryOps, or when their provider lacks the registry, this falls back to
        // RegistryAccess.standIn(), while Minecraft returns a "Can't access registry" error.
        HolderLookup.Provider p = ops instanceof RegistryOps<?> r ? r.registries() : RegistryAccess.standIn();
        return p.<E>lookup(key).orElseGet(() -> RegistryAccess.standIn().lookupOrThrow(key));
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // Ids are written under any ops, while Minecraft requires RegistryOps that own the
        // registry.
        return input.unwrapKey().<DataResult<T>>map(k -> ResourceLocation.CODEC.encode(k.location(), ops, prefix))
                .orElseGet(() -> DataResult.error(() -> "Elements from registry " + registryKey + " can't be serialized to a value"));
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ResourceLocation.CODEC.decode(ops, input).flatMap(p -> {
            ResourceKey<E> key = ResourceKey.create(registryKey, p.getFirst());
            return lookup(ops, registryKey).get(key).<DataResult<Pair<Holder<E>, T>>>map(h -> DataResult.success(Pair.of(h, p.getSecond())))
                    .orElseGet(() -> DataResult.error(() -> "Failed to get element " + key));
        });
    }

    @Override
    public String toString() { return "RegistryFixedCodec[" + registryKey + "]"; }
}
