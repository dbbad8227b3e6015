/*
 * Registers each structure feature as a deferred holder on the shared feature register, keyed by a
 * registry name, with a supplier that builds the feature from the empty configuration codec. The
 * two border outposts share one feature class and differ only in the faction passed to it. Calling
 * init is what starts registration: it forces the class to load, which runs every static register
 * call, and then it wires the world events.
 */
package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.world.event.ModWorldEvents;
import com.sydaza.sydaza.worldgen.ModFeatures;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The structure features. Each is a vanilla Feature that builds its own
 * structure, registered through {@link ModFeatures#FEATURES}.
 */
public final class ModStructures {

    /**
     * The supplier is lazy, so the feature object is built only when the registry fires, not at
     * class load; the holder resolves to it after that.
     */
    public static final DeferredHolder<Feature<?>, AbandonedMineFeature> ABANDONED_MINE =
            ModFeatures.FEATURES.register("mine_abandonnee",
                    () -> new AbandonedMineFeature(NoneFeatureConfiguration.CODEC));

    /** One border outpost per faction. */
    public static final DeferredHolder<Feature<?>, BorderOutpostFeature> MYCILIAN_OUTPOST =
            ModFeatures.FEATURES.register("avant_poste_mycilien",
                    () -> new BorderOutpostFeature(NoneFeatureConfiguration.CODEC, Faction.MYCILIAN));
    /**
     * Same feature class as the Mycilian outpost, but a separate registry name and instance, so
     * each faction's outpost can be placed on its own.
     */
    public static final DeferredHolder<Feature<?>, BorderOutpostFeature> IGNEEN_OUTPOST =
            ModFeatures.FEATURES.register("avant_poste_igneen",
                    () -> new BorderOutpostFeature(NoneFeatureConfiguration.CODEC, Faction.IGNEEN));

    /** The post-boss meteoric temple. */
    public static final DeferredHolder<Feature<?>, MeteorTempleFeature> METEOR_TEMPLE =
            ModFeatures.FEATURES.register("temple_meteorique",
                    () -> new MeteorTempleFeature(NoneFeatureConfiguration.CODEC));

    /** A rope bridge. */
    public static final DeferredHolder<Feature<?>, RopeBridgeFeature> ROPE_BRIDGE =
            ModFeatures.FEATURES.register("pont_de_corde",
                    () -> new RopeBridgeFeature(NoneFeatureConfiguration.CODEC));

    /** A nomad relay. */
    public static final DeferredHolder<Feature<?>, NomadRelayFeature> NOMAD_RELAY =
            ModFeatures.FEATURES.register("relais_de_nomades",
                    () -> new NomadRelayFeature(NoneFeatureConfiguration.CODEC));

    /** The worm's labyrinth. */
    public static final DeferredHolder<Feature<?>, WormLabyrinthFeature> WORM_LABYRINTH =
            ModFeatures.FEATURES.register("labyrinthe_du_ver",
                    () -> new WormLabyrinthFeature(NoneFeatureConfiguration.CODEC));

    /** The Ancient's sanctum. */
    public static final DeferredHolder<Feature<?>, AncientSanctumFeature> ANCIENT_SANCTUM =
            ModFeatures.FEATURES.register("sanctuaire_de_l_ancien",
                    () -> new AncientSanctumFeature(NoneFeatureConfiguration.CODEC));

    /**
     * No instances are made; everything here lives in static holders.
     */
    private ModStructures() {}

    /** Loads this class so the holders register, and wires the world events. */
    public static void init() {
        // Class initialization has already run every register call above before this body runs, so
        // world events are wired only after all the holders exist.
        ModWorldEvents.init();
    }
}
