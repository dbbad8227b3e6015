// Stand-in for Minecraft 1.21.1's RegistryFileCodec: a holder written as its id, or inline as the element itself.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;
    private final boolean allowInline;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec, boolean allowInline) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
        this.allowInline = allowInline;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> key, Codec<E> codec) { return create(key, codec, true); }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> key, Codec<E> codec, boolean allowInline) {
        return new RegistryFileCodec<>(key, codec, allowInline);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // A keyed holder is written as its id under any ops, while Minecraft does this only under
        // RegistryOps that own the registry and writes the element inline otherwise.
        if (input.unwrapKey().isPresent()) return ResourceLocation.CODEC.encode(input.unwrapKey().get().location(), ops, prefix);
        return elementCodec.encode(input.value(), ops, prefix);
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        // Without RegistryOps, Minecraft decodes inline instead of looking the id up.
        if (ops.getStringValue(input).isSuccess()) {
            return ResourceLocation.CODEC.decode(ops, input).flatMap(p -> {
                ResourceKey<E> key = ResourceKey.create(registryKey, p.getFirst());
                return RegistryFixedCodec.lookup(ops, registryKey).get(key)
                        .<DataResult<Pair<Holder<E>, T>>>map(h -> DataResult.success(Pair.of(h, p.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "Failed to get element " + key));
            });
        }
        if (!allowInline) return DataResult.error(() -> "Inline definitions not allowed here");
        return elementCodec.decode(ops, input).map(p -> p.mapFirst(Holder::direct));
    }
}
