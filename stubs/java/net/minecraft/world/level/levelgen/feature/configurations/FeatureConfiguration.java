// Stand-in for Minecraft 1.21.1's FeatureConfiguration: plain marker, only what Sydaza calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
    NoneFeatureConfiguration NONE = NoneFeatureConfiguration.INSTANCE;
}
