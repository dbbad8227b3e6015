/*
 * Holds the mod's feature register and one deferred holder per worldgen feature, each built by a
 * supplier that runs only when the register fires. Most features take NoneFeatureConfiguration;
 * the ore sphere and rich cavern carry their own codecs. Two feature classes are reused with
 * different constructor arguments. The static block runs when the class is initialised, after
 * every register call above.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.Faction;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every worldgen feature under the "sydaza" namespace. Each holder resolves only
 * once FEATURES takes part in registration.
 */
public class ModFeatures {

    /**
     * The namespace given here, not the field names, forms each id, so GIANT_ORE_SPHERE becomes
     * sydaza:giant_ore_sphere.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
        DeferredRegister.create(Registries.FEATURE, "sydaza");

    /**
     * The ore sphere and the rich cavern are the only features here with their own configuration
     * codec, so whatever places them must supply those configurations.
     */
    public static final DeferredHolder<Feature<?>, GiantOreSphereFeature> GIANT_ORE_SPHERE =
        FEATURES.register("giant_ore_sphere", () -> new GiantOreSphereFeature(GiantOreSphereConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, RichCavernFeature> RICH_CAVERN =
        FEATURES.register("rich_cavern", () -> new RichCavernFeature(RichCavernConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, OpenPitFeature> OPEN_PIT =
        FEATURES.register("open_pit", () -> new OpenPitFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BlacksmithShrineFeature> BLACKSMITH_SHRINE =
        FEATURES.register("blacksmith_shrine", () -> new BlacksmithShrineFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, SunkenTempleFeature> SUNKEN_TEMPLE =
        FEATURES.register("sunken_temple", () -> new SunkenTempleFeature(NoneFeatureConfiguration.CODEC));

    /**
     * One class serves both fortress and outpost; the Type constant passed in is the only thing
     * that tells the two registrations apart.
     */
    public static final DeferredHolder<Feature<?>, IgneenBaseFeature> IGNEEN_FORTRESS =
        FEATURES.register("igneen_fortress",
            () -> new IgneenBaseFeature(NoneFeatureConfiguration.CODEC, IgneenBaseFeature.Type.FORTRESS));

    public static final DeferredHolder<Feature<?>, IgneenBaseFeature> IGNEEN_OUTPOST =
        FEATURES.register("igneen_outpost",
            () -> new IgneenBaseFeature(NoneFeatureConfiguration.CODEC, IgneenBaseFeature.Type.OUTPOST));

    public static final DeferredHolder<Feature<?>, QueenLairFeature> QUEEN_LAIR =
        FEATURES.register("queen_lair", () -> new QueenLairFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, GlowingCavernFeature> GLOWING_CAVERN =
        FEATURES.register("glowing_cavern", () -> new GlowingCavernFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The same class is registered again as IGNEEN_VILLAGE with Faction.IGNEEN, so only the
     * faction argument distinguishes the two villages.
     */
    public static final DeferredHolder<Feature<?>, MycilianVillageFeature> MYCILIAN_VILLAGE =
        FEATURES.register("mycilian_village",
            () -> new MycilianVillageFeature(NoneFeatureConfiguration.CODEC,
                Faction.MYCILIAN));

    public static final DeferredHolder<Feature<?>, MycilianCampFeature> MYCILIAN_CAMP =
        FEATURES.register("mycilian_camp", () -> new MycilianCampFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, CaveCacheFeature> CAVE_CACHE =
        FEATURES.register("cave_cache", () -> new CaveCacheFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, RaidRuinsFeature> RAID_RUINS =
        FEATURES.register("raid_ruins", () -> new RaidRuinsFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, ProspectorCampFeature> PROSPECTOR_CAMP =
        FEATURES.register("prospector_camp", () -> new ProspectorCampFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, MycilianVillageFeature> IGNEEN_VILLAGE =
        FEATURES.register("igneen_village",
            () -> new MycilianVillageFeature(NoneFeatureConfiguration.CODEC,
                Faction.IGNEEN));

    /**
     * The id is chambre_de_magma while the field is MAGMA_CHAMBER; anything looking the feature up
     * by id must use this string.
     */
    public static final DeferredHolder<Feature<?>, MagmaChamberFeature> MAGMA_CHAMBER =
        FEATURES.register("chambre_de_magma", () -> new MagmaChamberFeature(NoneFeatureConfiguration.CODEC));

    static {
        // Java runs this after the static field initialisers above, so StructureContent.init
        // executes once, when the class is first initialised by touching any of these fields.
        StructureContent.init();
    }
}
