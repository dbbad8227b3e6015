// Stand-in for Minecraft 1.21.1's Registry: plain, only what Sydaza calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface Registry<T> extends IdMap<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    T get(ResourceKey<T> key);
    T get(ResourceLocation location);
    Set<ResourceLocation> keySet();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    Set<ResourceKey<T>> registryKeySet();
    Optional<Holder.Reference<T>> getRandom(RandomSource random);
    boolean containsKey(ResourceLocation location);
    boolean containsKey(ResourceKey<T> key);
    Optional<Holder.Reference<T>> getHolder(int id);
    Optional<Holder.Reference<T>> getHolder(ResourceLocation location);
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    Holder<T> wrapAsHolder(T value);
    Stream<Holder.Reference<T>> holders();
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);
    HolderSet.Named<T> getOrCreateTag(TagKey<T> tag);
    Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags();
    Stream<TagKey<T>> getTagNames();
    HolderOwner<T> holderOwner();
    HolderLookup.RegistryLookup<T> asLookup();

    default Optional<T> getOptional(ResourceLocation location) { return Optional.ofNullable(get(location)); }
    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }

    default T getOrThrow(ResourceKey<T> key) {
        T t = get(key);
        if (t == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return t;
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(s -> s).orElse(java.util.List.of());
    }

    default Optional<Holder<T>> getRandomElementOf(TagKey<T> tag, RandomSource random) {
        return getTag(tag).flatMap(s -> s.getRandomElement(random));
    }

    default boolean containsValue(T value) { return getResourceKey(value).isPresent(); }

    default IdMap<Holder<T>> asHolderIdMap() {
        Registry<T> self = this;
        return new IdMap<>() {
            @Override public int getId(Holder<T> h) { return self.getId(h.value()); }
            @Override public Holder<T> byId(int id) { return self.getHolder(id).orElse(null); }
            @Override public int size() { return self.size(); }
            @Override public java.util.Iterator<Holder<T>> iterator() { return self.holders().map(h -> (Holder<T>) h).iterator(); }
        };
    }

    default Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                l -> containsKey(l) ? DataResult.success(get(l)) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + l),
                v -> {
                    ResourceLocation l = getKey(v);
                    return l != null ? DataResult.success(l) : DataResult.error(() -> "Unknown registry element in " + key() + ": " + v);
                });
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                l -> getHolder(l).<DataResult<Holder<T>>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + l)),
                h -> h.unwrapKey().<DataResult<ResourceLocation>>map(k -> DataResult.success(k.location()))
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key() + ": " + h)));
    }

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation location, T value) {
        return register(registry, ResourceKey.create(registry.key(), location), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((WritableRegistry<T>) registry).register(key, value, RegistrationInfo.BUILT_IN);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation location, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), location), value);
    }
}
