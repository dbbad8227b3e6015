// Stand-in for Minecraft 1.21.1's DataComponentMap: plain, only what Sydaza calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    default <T> TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        T v = get(type);
        return v == null ? null : new TypedDataComponent<>(type, v);
    }

    default int size() { return keySet().size(); }
    default boolean isEmpty() { return size() == 0; }

    default Stream<TypedDataComponent<?>> stream() { return keySet().stream().map(t -> getTyped(t)); }

    @Override
    default Iterator<TypedDataComponent<?>> iterator() { return stream().iterator(); }

    static Builder builder() { return new Builder(); }

    /**
     * Unlike Minecraft, where composite gives a live view that reads the overrides first and falls
     * back to the prototype, this stub copies both maps into a new map when it is called, so
     * changes made afterwards to either map are not seen.
     */
    static DataComponentMap composite(DataComponentMap prototype, DataComponentMap overrides) {
        Map<DataComponentType<?>, Object> m = new IdentityHashMap<>();
        prototype.forEach(t -> m.put(t.type(), t.value()));
        overrides.forEach(t -> m.put(t.type(), t.value()));
        return new Simple(m);
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> map = new IdentityHashMap<>();

        Builder() {}

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value != null) map.put(type, value);
            else map.remove(type);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            other.forEach(t -> map.put(t.type(), t.value()));
            return this;
        }

        public DataComponentMap build() { return new Simple(new IdentityHashMap<>(map)); }
    }

    record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

        @Override
        public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }

        @Override
        public String toString() { return map.toString(); }
    }
}
