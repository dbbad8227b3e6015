// Stand-in for Minecraft 1.21.1's Biome: plain climate settings, read from data/*/worldgen/biome JSON
// (the effects, spawn and generation sections are accepted and not kept).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Biome {
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ClimateSettings.CODEC.forGetter(b -> b.climateSettings)
    ).apply(i, Biome::new));

    static {
        RegistryAccess.registerDataCodec(Registries.BIOME, DIRECT_CODEC);
    }

    private final ClimateSettings climateSettings;

    Biome(ClimateSettings climateSettings) {
        this.climateSettings = climateSettings;
    }

    public boolean hasPrecipitation() {
        return climateSettings.hasPrecipitation();
    }

    /**
     * Always empty, as no effects are kept, while Minecraft returns the music from the biome's
     * special effects.
     */
    public java.util.Optional<net.minecraft.sounds.Music> getBackgroundMusic() {
        return java.util.Optional.empty();
    }

    public float getBaseTemperature() {
        return climateSettings.temperature();
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
        public static final MapCodec<ClimateSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.BOOL.fieldOf("has_precipitation").forGetter(ClimateSettings::hasPrecipitation),
                Codec.FLOAT.fieldOf("temperature").forGetter(ClimateSettings::temperature),
                Codec.FLOAT.fieldOf("downfall").forGetter(ClimateSettings::downfall)
        ).apply(i, ClimateSettings::new));
    }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private Float temperature;
        private Float downfall;

        public BiomeBuilder hasPrecipitation(boolean hasPrecipitation) {
            this.hasPrecipitation = hasPrecipitation;
            return this;
        }

        public BiomeBuilder temperature(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public BiomeBuilder downfall(float downfall) {
            this.downfall = downfall;
            return this;
        }

        /**
         * Requires only temperature and downfall, while Minecraft's builder also throws when
         * special effects, mob spawn settings or generation settings are unset.
         */
        public Biome build() {
            if (temperature == null || downfall == null) throw new IllegalStateException("Missing biome climate");
            return new Biome(new ClimateSettings(hasPrecipitation, temperature, downfall));
        }
    }
}
