// Stand-in for Minecraft 1.21.1's ConfiguredFeature: a feature with its config, read from
// data/*/worldgen/configured_feature JSON ({"type": feature id, "config": {...}}).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Minecraft's version also has a holder codec and getFeatures, which lists nested features; this
 * one has neither.
 */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC =
            BuiltInRegistries.FEATURE.byNameCodec().dispatch(cf -> cf.feature, Feature::configuredCodec);

    static {
        RegistryAccess.registerDataCodec(Registries.CONFIGURED_FEATURE, DIRECT_CODEC);
    }

    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        return feature.place(config, level, chunkGenerator, random, origin);
    }

    @Override
    public String toString() {
        return "Configured: " + feature + ": " + config;
    }
}
