// Stand-in for Minecraft 1.21.1's Noises: plain, the noise keys Sydaza names.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Only these six keys are defined here; the game's class has many more, such as those for
 * temperature and vegetation.
 */
public class Noises {
    private static final ResourceKey<Registry<NormalNoise.NoiseParameters>> NOISE =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/noise"));

    public static final ResourceKey<NormalNoise.NoiseParameters> SURFACE = createKey("surface");
    public static final ResourceKey<NormalNoise.NoiseParameters> SWAMP = createKey("surface_swamp");
    public static final ResourceKey<NormalNoise.NoiseParameters> CALCITE = createKey("calcite");
    public static final ResourceKey<NormalNoise.NoiseParameters> GRAVEL = createKey("gravel");
    public static final ResourceKey<NormalNoise.NoiseParameters> PATCH = createKey("patch");
    public static final ResourceKey<NormalNoise.NoiseParameters> NETHER_STATE_SELECTOR = createKey("nether_state_selector");

    private static ResourceKey<NormalNoise.NoiseParameters> createKey(String name) {
        return ResourceKey.create(NOISE, ResourceLocation.withDefaultNamespace(name));
    }
}
