package com.sydaza.sydaza.world.biome;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

import terrablender.api.Region;
import terrablender.api.RegionType;

/**
 * The souterrain region: one {@link Region} that cuts the climate space into
 * slices and maps each cell to one of the mod's cave biomes.
 *
 * <p>Erosion is a single full-range slice. Cells without a biome of their own
 * fall back to the deferred placeholder.
 */
public class SydazaRegion extends Region {
    /**
     * FAR only has to lie outside every climate value, so the first and last slice of each axis
     * swallow everything beyond the inner edges.
     */
    private static final float FAR = 10.0F;

    // Slice boundaries per climate axis; the outermost edges reach past the
    // whole parameter range.
    private static final float[] TEMPERATURE = {-FAR, -0.45F, -0.15F, 0.2F, 0.55F, FAR};
    private static final float[] HUMIDITY = {-FAR, -0.35F, -0.1F, 0.1F, 0.3F, FAR};
    private static final float[] CONTINENTALNESS = {-FAR, -0.11F, FAR};
    private static final float[] EROSION = {-FAR, FAR};
    private static final float[] DEPTH = {-FAR, 0.2F, 0.55F, 0.9F, 1.05F, FAR};
    private static final float[] WEIRDNESS = {-FAR, 0.0F, FAR};

    public SydazaRegion(int weight) {
        super(ResourceLocation.fromNamespaceAndPath("sydaza", "souterrains"), RegionType.OVERWORLD, weight);
    }

    @Override
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
        // This gives 5 x 5 x 2 x 1 x 5 x 2 = 500 cells. Each cell is added exactly once, so the
        // region covers the whole climate space without holes.
        for (int t = 0; t < TEMPERATURE.length - 1; t++) {
            for (int h = 0; h < HUMIDITY.length - 1; h++) {
                for (int c = 0; c < CONTINENTALNESS.length - 1; c++) {
                    for (int e = 0; e < EROSION.length - 1; e++) {
                        for (int d = 0; d < DEPTH.length - 1; d++) {
                            for (int w = 0; w < WEIRDNESS.length - 1; w++) {
                                // The biome is chosen at each slice's midpoint. Thresholds in pick
                                // must therefore sit on slice edges, or a slice takes its centre's
                                // side. Example: depth slice [0.2, 0.55] is judged at 0.375, and
                                // the outer slice [-10, -0.45] at -5.225.
                                ResourceKey<Biome> biome = pick(
                                        mid(TEMPERATURE, t), mid(HUMIDITY, h), mid(CONTINENTALNESS, c),
                                        mid(DEPTH, d), mid(WEIRDNESS, w));
                                Climate.ParameterPoint point = Climate.parameters(
                                        Climate.Parameter.span(TEMPERATURE[t], TEMPERATURE[t + 1]),
                                        Climate.Parameter.span(HUMIDITY[h], HUMIDITY[h + 1]),
                                        Climate.Parameter.span(CONTINENTALNESS[c], CONTINENTALNESS[c + 1]),
                                        Climate.Parameter.span(EROSION[e], EROSION[e + 1]),
                                        Climate.Parameter.span(DEPTH[d], DEPTH[d + 1]),
                                        Climate.Parameter.span(WEIRDNESS[w], WEIRDNESS[w + 1]),
                                        0.0F);
                                // A null pick still gets an entry, so no cell is left unmapped.
                                addBiome(mapper, point, biome == null ? DEFERRED_PLACEHOLDER : biome);
                            }
                        }
                    }
                }
            }
        }
    }

    private static float mid(float[] edges, int index) {
        return (edges[index] + edges[index + 1]) / 2.0F;
    }

    /** The biome cell for a climate midpoint; null leaves the cell to the deferred placeholder. */
    static ResourceKey<Biome> pick(float temperature, float humidity, float continentalness,
                                   float depth, float weirdness) {
        // Only the lower continentalness slice lands here. Its midpoint is -5.055, so the whole
        // slice goes to the placeholder.
        if (continentalness < -0.11F) {
            return null;
        }
        // The hot branch runs before the depth check because it allows depths up to 1.05. Checking
        // depth first would drop the hot 0.9-1.05 slice.
        if (temperature > 0.2F) {
            return igneen(temperature, humidity, depth);
        }
        // outside the middle depth band there is no biome
        if (depth <= 0.2F || depth >= 0.9F) {
            return null;
        }
        if (temperature < -0.45F) {
            return humidity < 0.1F
                ? ModBiomes.GOUFFRE_DE_CRISTAL
                : ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS;
        }
        // Weirdness only matters for the two temperature slices between -0.15 and 0.2. The
        // -0.45..-0.15 slice falls through to humidity.
        if (temperature > -0.15F && weirdness < 0.0F) {
            return ModBiomes.RUINES_BRULEES;
        }
        if (humidity < -0.35F) {
            // dry mid-depth: left to the placeholder
            return null;
        }
        if (humidity < 0.1F) {
            return ModBiomes.CAVERNE_LUMINEUSE;
        }
        return humidity < 0.3F
            ? ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS
            : ModBiomes.MARAIS_SPONGIEUX;
    }

    // The hot biomes, only between depth 0.2 and 1.05; the deeper half of that
    // band holds the furnace.
    private static ResourceKey<Biome> igneen(float temperature, float humidity, float depth) {
        if (depth <= 0.2F || depth >= 1.05F) {
            return null;
        }
        boolean deep = depth > 0.55F;
        if (temperature > 0.55F) {
            return deep ? ModBiomes.FOURNAISE_PROFONDE : ModBiomes.CHAMPS_DE_BASALTE;
        }
        if (humidity < 0.1F) {
            return ModBiomes.CHAMPS_DE_BASALTE;
        }
        if (humidity < 0.3F) {
            return deep ? ModBiomes.FOURNAISE_PROFONDE : ModBiomes.CHAMPS_DE_BASALTE;
        }
        return ModBiomes.DELTA_DE_BRAISE;
    }
}
