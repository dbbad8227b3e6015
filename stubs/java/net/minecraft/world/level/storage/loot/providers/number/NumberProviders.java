// Stand-in for Minecraft 1.21.1's NumberProviders: plain constant, uniform and binomial numbers as
// loot JSON writes them (a bare number, {"min","max"}, or an object with a "type").
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public class NumberProviders {
    private static final Codec<NumberProvider> TYPED = ResourceLocation.CODEC.dispatch("type",
            NumberProviders::typeOf, NumberProviders::codecOf);
    private static final Codec<NumberProvider> UNTYPED = Codec.lazyInitialized(() -> UniformGenerator.CODEC.codec()
            .xmap(u -> (NumberProvider) u, p -> (UniformGenerator) p));

    public static final Codec<NumberProvider> CODEC = Codec.lazyInitialized(() -> Codec.withAlternative(
            Codec.FLOAT.xmap(v -> (NumberProvider) new ConstantValue(v), p -> ((ConstantValue) p).value()),
            Codec.withAlternative(TYPED, UNTYPED)));

    private static ResourceLocation typeOf(NumberProvider provider) {
        String name = provider instanceof ConstantValue ? "constant"
                : provider instanceof UniformGenerator ? "uniform" : "binomial";
        return ResourceLocation.withDefaultNamespace(name);
    }

    private static MapCodec<? extends NumberProvider> codecOf(ResourceLocation type) {
        // Only constant, uniform and binomial are known here, so Minecraft's score and storage
        // providers fail to decode in this stub, while Minecraft reads them.
        return switch (type.toString()) {
            case "minecraft:constant" -> ConstantValue.CODEC;
            case "minecraft:uniform" -> UniformGenerator.CODEC;
            case "minecraft:binomial" -> BinomialDistributionGenerator.CODEC;
            default -> null; // unsupported type: decoding reports an error
        };
    }

    public record ConstantValue(float value) implements NumberProvider {
        static final MapCodec<ConstantValue> CODEC = Codec.FLOAT.fieldOf("value").xmap(ConstantValue::new, ConstantValue::value);

        public static ConstantValue exactly(float value) {
            return new ConstantValue(value);
        }

        @Override
        public float getFloat(LootContext context) {
            return value;
        }
    }

    public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
        static final MapCodec<UniformGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                NumberProviders.CODEC.fieldOf("min").forGetter(UniformGenerator::min),
                NumberProviders.CODEC.fieldOf("max").forGetter(UniformGenerator::max)
        ).apply(i, UniformGenerator::new));

        public static UniformGenerator between(float min, float max) {
            return new UniformGenerator(new ConstantValue(min), new ConstantValue(max));
        }

        @Override
        public int getInt(LootContext context) {
            int lo = min.getInt(context);
            int hi = max.getInt(context);
            return hi <= lo ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
        }

        @Override
        public float getFloat(LootContext context) {
            float lo = min.getFloat(context);
            float hi = max.getFloat(context);
            return hi <= lo ? lo : lo + context.getRandom().nextFloat() * (hi - lo);
        }
    }

    public record BinomialDistributionGenerator(NumberProvider n, NumberProvider p) implements NumberProvider {
        static final MapCodec<BinomialDistributionGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                NumberProviders.CODEC.fieldOf("n").forGetter(BinomialDistributionGenerator::n),
                NumberProviders.CODEC.fieldOf("p").forGetter(BinomialDistributionGenerator::p)
        ).apply(i, BinomialDistributionGenerator::new));

        @Override
        public int getInt(LootContext context) {
            int trials = n.getInt(context);
            float chance = p.getFloat(context);
            int hits = 0;
            for (int k = 0; k < trials; k++) {
                if (context.getRandom().nextFloat() < chance) hits++;
            }
            return hits;
        }

        @Override
        public float getFloat(LootContext context) {
            return getInt(context);
        }
    }
}
