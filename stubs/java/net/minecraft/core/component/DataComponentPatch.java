// Stand-in for Minecraft 1.21.1's DataComponentPatch: components set or removed relative to an item's prototype.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder b = builder();
                StringBuilder errors = new StringBuilder();
                entries.forEach(p -> {
                    String key = ops.getStringValue(p.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.codec() == null) {
                        errors.append("Unknown component: ").append(key).append("; ");
                    } else if (removed) {
                        b.remove(type);
                    } else {
                        decodeInto(b, type, ops, p.getSecond(), errors);
                    }
                });
                DataComponentPatch patch = b.build();
                return errors.isEmpty() ? DataResult.success(Pair.of(patch, ops.empty()))
                        : DataResult.error(errors::toString, Pair.of(patch, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.map.entrySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null || e.getKey().codec() == null) continue;
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                } else {
                    DataResult<T> v = encodeValue(e.getKey(), e.getValue().get(), ops);
                    if (v.isError()) return DataResult.error(v.error().get().messageSupplier());
                    out.put(ops.createString(id.toString()), v.getOrThrow());
                }
            }
            return ops.mergeToMap(prefix == null || prefix.equals(ops.empty()) ? ops.emptyMap() : prefix, out);
        }
    };
    /**
     * Unlike Minecraft's stream codec, which writes each component with its type's own stream
     * codec, this one sends the whole patch through CODEC. Types that have only a stream codec and
     * no persistent codec are therefore skipped here and never reach the other side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private static <V, T> void decodeInto(Builder b, DataComponentType<V> type, DynamicOps<T> ops, T value, StringBuilder errors) {
        type.codec().parse(ops, value).ifSuccess(v -> b.set(type, v)).ifError(e -> errors.append(e.message()).append("; "));
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = map; }

    public static Builder builder() { return new Builder(); }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return map.entrySet(); }
    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new IdentityHashMap<>();

        Builder() {}

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public <T> Builder set(TypedDataComponent<T> component) { return set(component.type(), component.value()); }

        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new IdentityHashMap<>(map)); }
    }
}
