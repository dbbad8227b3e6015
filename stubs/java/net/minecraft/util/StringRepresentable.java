// Stand-in for Minecraft 1.21.1's StringRepresentable: plain, only what Sydaza calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final E[] values;

        public EnumCodec(E[] values) { this.values = values; }

        public E byName(String name) {
            for (E e : values) if (e.getSerializedName().equals(name)) return e;
            return null;
        }

        public E byName(String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }

        @Override
        public <T> DataResult<com.mojang.datafixers.util.Pair<E, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            // Accepts only names, whereas the game's enum codec reads ordinals when the ops are
            // compressed.
            return ops.getStringValue(input).flatMap(s -> {
                E e = byName(s);
                return e != null ? DataResult.success(com.mojang.datafixers.util.Pair.of(e, ops.empty()))
                        : DataResult.error(() -> "Unknown element name: " + s);
            });
        }

        @Override
        public <T> DataResult<T> encode(E input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            // Always writes the name, even for compressed ops.
            return ops.mergeToPrimitive(prefix, ops.createString(input.getSerializedName()));
        }
    }
}
