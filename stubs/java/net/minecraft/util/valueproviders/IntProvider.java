// Stand-in for Minecraft 1.21.1's IntProvider: plain, only what Sydaza calls.
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    private static final Codec<IntProvider> RANGED = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 2 ? DataResult.success(UniformInt.of(l.get(0), l.get(1))) : DataResult.error(() -> "Expected [min, max]: " + l),
            p -> java.util.List.of(p.getMinValue(), p.getMaxValue()));
    /**
     * Minecraft reads a bare int or an object typed through the provider registry, while this stub
     * reads a bare int or a [min, max] list, decoded as UniformInt.
     */
    public static final Codec<IntProvider> CODEC = Codec.either(Codec.INT, RANGED).xmap(
            e -> e.map(ConstantInt::of, p -> p),
            p -> p instanceof ConstantInt c ? Either.left(c.getValue()) : Either.right(p));
    public static final Codec<IntProvider> NON_NEGATIVE_CODEC = codec(0, Integer.MAX_VALUE);
    public static final Codec<IntProvider> POSITIVE_CODEC = codec(1, Integer.MAX_VALUE);

    public static Codec<IntProvider> codec(int min, int max) {
        return CODEC.validate(p -> p.getMinValue() >= min && p.getMaxValue() <= max ? DataResult.success(p)
                : DataResult.error(() -> "Value provider too low or high: " + p));
    }

    public abstract int sample(RandomSource random);
    public abstract int getMinValue();
    public abstract int getMaxValue();
}
