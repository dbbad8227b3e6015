// Stand-in for Minecraft 1.21.1's Filterable: a raw text and its optional filtered form.
package net.minecraft.server.network;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.function.Function;

public record Filterable<T>(T raw, Optional<T> filtered) {
    /**
     * Keeps only raw; the game's codec also reads a raw/filtered object.
     */
    public static <T> Codec<Filterable<T>> codec(Codec<T> codec) { return codec.xmap(Filterable::passThrough, Filterable::raw); }

    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, Optional.empty()); }

    public T get(boolean filter) { return filter ? filtered.orElse(raw) : raw; }

    public <U> Filterable<U> map(Function<T, U> f) { return new Filterable<>(f.apply(raw), filtered.map(f)); }
}
