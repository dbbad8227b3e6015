// Stand-in for Minecraft 1.21.1's Climate: plain parameter records, only what Sydaza calls.
package net.minecraft.world.level.biome;

public final class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;
    private static final Sampler EMPTY = new Sampler();

    private Climate() {
    }

    public static long quantizeCoord(float coord) {
        return (long) (coord * QUANTIZATION_FACTOR);
    }

    public static ParameterPoint parameters(Parameter temperature, Parameter humidity, Parameter continentalness,
                                            Parameter erosion, Parameter depth, Parameter weirdness, float offset) {
        return new ParameterPoint(temperature, humidity, continentalness, erosion, depth, weirdness,
                quantizeCoord(offset));
    }

    // No noise router in the stand-in: the sampler carries nothing.
    public static Sampler empty() {
        return EMPTY;
    }

    public record Parameter(long min, long max) {
        public Parameter {
            if (min > max) throw new IllegalArgumentException("min > max: " + min + " " + max);
        }

        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            if (min > max) throw new IllegalArgumentException("min > max: " + min + " " + max);
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
    }

    /**
     * Unlike Minecraft's Sampler, a record of density functions with a sample method, this one
     * holds nothing and has no methods.
     */
    public static final class Sampler {
        private Sampler() {
        }
    }
}
