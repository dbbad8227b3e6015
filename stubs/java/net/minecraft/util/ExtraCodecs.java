// Stand-in for Minecraft 1.21.1's ExtraCodecs: plain, only what Sydaza calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    public static final Codec<Integer> NON_NEGATIVE_INT = intRange(0, Integer.MAX_VALUE, "Value must be non-negative: ");
    public static final Codec<Integer> POSITIVE_INT = intRange(1, Integer.MAX_VALUE, "Value must be positive: ");
    /**
     * Positive infinity passes this check in this stub, while Minecraft's codec also caps the
     * value at Float.MAX_VALUE and rejects infinity.
     */
    public static final Codec<Float> POSITIVE_FLOAT = Codec.FLOAT.validate(f -> f > 0 ? DataResult.success(f) : DataResult.error(() -> "Value must be positive: " + f));
    public static final Codec<String> NON_EMPTY_STRING = Codec.STRING.validate(s -> s.isEmpty() ? DataResult.error(() -> "Expected non-empty string") : DataResult.success(s));

    private ExtraCodecs() {}

    public static Codec<Integer> intRange(int min, int max) { return intRange(min, max, "Value out of range [" + min + ";" + max + "]: "); }

    private static Codec<Integer> intRange(int min, int max, String message) {
        return Codec.INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> message + v));
    }
}
