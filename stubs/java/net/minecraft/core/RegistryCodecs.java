// Stand-in for Minecraft 1.21.1's RegistryCodecs: holder sets written as "#tag", one id or a list of ids.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) { return homogeneousList(key, false); }

    /**
     * The element codec is ignored, so inline element objects cannot be decoded, unlike the game's
     * version of this codec.
     */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key, Codec<E> elementCodec) { return homogeneousList(key, false); }

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key, boolean forceList) {
        Codec<Holder<E>> holder = RegistryFixedCodec.create(key);
        Codec<TagKey<E>> tag = TagKey.hashedCodec(key);
        Codec<List<Holder<E>>> list = Codec.withAlternative(holder.listOf(), holder.xmap(List::of, List::getFirst));
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<TagKey<E>, T>> t = tag.decode(ops, input);
                if (t.isSuccess()) {
                    Pair<TagKey<E>, T> p = t.getOrThrow();
                    HolderSet<E> set = net.minecraft.core.RegistryAccess.standIn().registryOrThrow(key).getOrCreateTag(p.getFirst());
                    return DataResult.success(Pair.of(set, p.getSecond()));
                }
                return list.decode(ops, input).map(p -> p.mapFirst(HolderSet::direct));
            }

            @Override
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                if (input.unwrapKey().isPresent()) return tag.encode(input.unwrapKey().get(), ops, prefix);
                // Always writes a list, even for a single holder, whatever forceList was given.
                return holder.listOf().encode(input.stream().toList(), ops, prefix);
            }
        };
    }
}
