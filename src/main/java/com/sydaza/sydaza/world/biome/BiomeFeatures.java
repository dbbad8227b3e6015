/*
 * Registers seven world-generation features with the mod's feature deferred register, each under
 * its own registry name and built from the empty configuration codec, so none of them takes
 * settings. The holders resolve to feature instances only once the registry is filled, when each
 * supplier builds its feature. Loading the class adds the entries, which is what init() forces, so
 * it must be called before the feature registry is filled.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.worldgen.ModFeatures;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Features placées par les biomes.
 */
public final class BiomeFeatures {
    private BiomeFeatures() {}

    /**
     * Each static field calls register while the class initialises; the supplier runs later, so no
     * feature is constructed at that point.
     */
    public static final DeferredHolder<Feature<?>, GiantMushroomFeature> GIANT_MUSHROOM =
            ModFeatures.FEATURES.register("champignon_geant",
                    () -> new GiantMushroomFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, GiantMushroomCavernFeature> GIANT_MUSHROOM_CAVERN =
            ModFeatures.FEATURES.register("caverne_de_champignons_geants",
                    () -> new GiantMushroomCavernFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, CrystalChasmFeature> CRYSTAL_CHASM =
            ModFeatures.FEATURES.register("abime_de_cristal",
                    () -> new CrystalChasmFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, CrystalWallFeature> CRYSTAL_WALL =
            ModFeatures.FEATURES.register("falaise_de_cristal",
                    () -> new CrystalWallFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, GeyserFeature> GEYSER =
            ModFeatures.FEATURES.register("geyser",
                    () -> new GeyserFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, LavaRiverFeature> LAVA_RIVER =
            ModFeatures.FEATURES.register("riviere_de_lave",
                    () -> new LavaRiverFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BattlefieldDebrisFeature> BATTLEFIELD_DEBRIS =
            ModFeatures.FEATURES.register("debris_de_bataille",
                    () -> new BattlefieldDebrisFeature(NoneFeatureConfiguration.CODEC));

    /** No-op qui force la classe — et donc l'inscription ci-dessus — à se charger. */
    static void init() {}
}
