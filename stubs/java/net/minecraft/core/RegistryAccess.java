// Stand-in for Minecraft 1.21.1's RegistryAccess: the built-in registries plus the data-driven ones, which load
// lazily from data/<ns>/<registry path>/*.json through the element codec their owner registers here.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResources;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    Stream<RegistryEntry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }

    default Frozen freeze() {
        // A Frozen access comes back unchanged, and any other is only copied into a new map;
        // unlike the game, no registry in it is frozen.
        if (this instanceof Frozen f) return f;
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> m = new LinkedHashMap<>();
        registries().forEach(e -> m.put(e.key(), e.value()));
        return new ImmutableRegistryAccess(m);
    }

    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        // Copies the registries present now, whereas the game's version looks each one up in the
        // given registry on every call and so also sees ones added later.
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> m = new LinkedHashMap<>();
        for (Registry<?> r : registries) m.put(r.key(), r);
        return new ImmutableRegistryAccess(m);
    }

    // Stand-in: owners of data-driven element types register their element codec (e.g. Enchantment.DIRECT_CODEC).
    static <T> void registerDataCodec(ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        DataRegistries.CODECS.put(key, codec);
        // A registry created before its codec was known stays empty, and dropping it lets the next
        // lookup create and load it again.
        DataRegistries.INSTANCE.forgetIfEmpty(key);
    }

    // Stand-in: the one registry access of the process (built-in and data-driven registries).
    static Frozen standIn() { return DataRegistries.INSTANCE; }

    interface Frozen extends RegistryAccess {}

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {}

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> m = new LinkedHashMap<>();
            for (Registry<?> r : registries) m.put(r.key(), r);
            this.registries = m;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            return registries.entrySet().stream().map(e -> new RegistryEntry(e.getKey(), e.getValue()));
        }
    }

    final class DataRegistries implements Frozen {
        static final Map<ResourceKey<?>, Codec<?>> CODECS = new ConcurrentHashMap<>();
        static final DataRegistries INSTANCE = new DataRegistries();
        private final Map<ResourceKey<?>, MappedRegistry<?>> loaded = new LinkedHashMap<>();

        private DataRegistries() {}

        synchronized void forgetIfEmpty(ResourceKey<?> key) {
            MappedRegistry<?> r = loaded.get(key);
            if (r != null && r.isEmpty()) loaded.remove(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> builtIn = BuiltInRegistries.REGISTRY.get(key.location());
            if (builtIn != null) return Optional.of((Registry<E>) builtIn);
            // Never empty: a key that is not built in always gets a data-driven registry, left
            // empty when no codec is known, so registryOrThrow cannot throw here as it does in the
            // game.
            return Optional.of((Registry<E>) dataRegistry((ResourceKey<? extends Registry<E>>) key));
        }

        @SuppressWarnings("unchecked")
        private <E> MappedRegistry<E> dataRegistry(ResourceKey<? extends Registry<E>> key) {
            MappedRegistry<E> r;
            // The new registry is stored before bootstrap and loading run, so a lookup of the same
            // key during that work gets this instance back instead of loading it twice.
            synchronized (this) {
                r = (MappedRegistry<E>) loaded.get(key);
                if (r != null) return r;
                r = new MappedRegistry<>(key, Lifecycle.stable());
                loaded.put(key, r);
            }
            // the element classes register their codec when initialised: make sure they are
            net.minecraft.server.Bootstrap.bootStrap();
            Codec<E> codec = (Codec<E>) CODECS.get(key);
            if (codec != null) load(r, codec);
            return r;
        }

        private <E> void load(MappedRegistry<E> registry, Codec<E> codec) {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, this);
            Map<ResourceLocation, List<URL>> files = ClasspathResources.list("data", Registries.elementsDirPath(registry.key()), ".json");
            files.forEach((id, urls) -> {
                JsonElement json = ClasspathResources.readJson(urls.getFirst());
                DataResult<E> r = codec.parse(ops, json);
                r.ifSuccess(e -> registry.register(ResourceKey.create(registry.key(), id), e, RegistrationInfo.BUILT_IN))
                        .ifError(e -> org.slf4j.LoggerFactory.getLogger(RegistryAccess.class)
                                .warn("Couldn't load {} {}: {}", registry.key().location(), id, e.message()));
            });
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            List<RegistryEntry<?>> out = new java.util.ArrayList<>();
            for (Registry<?> r : BuiltInRegistries.REGISTRY) out.add(new RegistryEntry(r.key(), r));
            for (ResourceKey<?> k : CODECS.keySet()) {
                MappedRegistry<?> r = dataRegistry((ResourceKey) k);
                out.add(new RegistryEntry(r.key(), r));
            }
            synchronized (this) {
                for (MappedRegistry<?> r : loaded.values())
                    if (out.stream().noneMatch(e -> e.key() == r.key())) out.add(new RegistryEntry(r.key(), r));
            }
            return out.stream();
        }
    }
}
