/*
 * Declares ten creature entity types in the shared entity register and hooks each one into two
 * registration events: one gives every type its attribute set, the other gives every type a spawn
 * placement rule. The static fields register their suppliers when the class loads, which is why
 * init exists. The event handlers then read those holders with get(), which works only once the
 * register has built the types. Adding a creature means a field here plus a matching line in both
 * handlers.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Creature entity types backed by GeckoLib models. Attributes and spawn
 * placements register per entity type; the {@link #init()} hook forces the
 * class to load so the fields get registered.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class CreatureEntities {
    /**
     * Each type is built lazily by its supplier: sized gives bounding-box width then height in
     * blocks, eyeHeight sits inside that height, and clientTrackingRange is in chunks. Every entry
     * keeps the build id equal to its registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SporelinEntity>> SPORELIN =
            ModEntities.ENTITY_TYPES.register("sporelin", () -> EntityType.Builder.of(SporelinEntity::new, MobCategory.CREATURE)
                    .sized(0.5f, 0.6f).eyeHeight(0.42f).clientTrackingRange(10).build("sporelin"));

    /**
     * MobCategory decides which natural spawn cap a type counts against; this type and the other
     * MONSTER types share the hostile cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RampantFongiqueEntity>> RAMPANT_FONGIQUE =
            ModEntities.ENTITY_TYPES.register("rampant_fongique", () -> EntityType.Builder.of(RampantFongiqueEntity::new, MobCategory.MONSTER)
                    .sized(1.2f, 0.6f).eyeHeight(0.4f).clientTrackingRange(8).build("rampant_fongique"));

    public static final DeferredHolder<EntityType<?>, EntityType<EscargotLumineuxEntity>> ESCARGOT_LUMINEUX =
            ModEntities.ENTITY_TYPES.register("escargot_lumineux", () -> EntityType.Builder.of(EscargotLumineuxEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.5f).eyeHeight(0.4f).clientTrackingRange(8).build("escargot_lumineux"));

    /**
     * fireImmune is given only to the three types that use the nearDeepLava rule below: this one,
     * GOLEM_DE_SCORIES and SCARABEE_DE_BRAISE.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SalamandreDeLaveEntity>> SALAMANDRE_DE_LAVE =
            ModEntities.ENTITY_TYPES.register("salamandre_de_lave", () -> EntityType.Builder.of(SalamandreDeLaveEntity::new, MobCategory.CREATURE)
                    .sized(0.8f, 0.5f).eyeHeight(0.35f).fireImmune().clientTrackingRange(10).build("salamandre_de_lave"));

    /**
     * Unlike the others, this type uses MISC rather than a creature or monster category, yet it
     * still gets a spawn placement below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GolemDeScoriesEntity>> GOLEM_DE_SCORIES =
            ModEntities.ENTITY_TYPES.register("golem_de_scories", () -> EntityType.Builder.of(GolemDeScoriesEntity::new, MobCategory.MISC)
                    .sized(1.4f, 2.6f).eyeHeight(2.2f).fireImmune().clientTrackingRange(10).build("golem_de_scories"));

    public static final DeferredHolder<EntityType<?>, EntityType<ScarabeeDeBraiseEntity>> SCARABEE_DE_BRAISE =
            ModEntities.ENTITY_TYPES.register("scarabee_de_braise", () -> EntityType.Builder.of(ScarabeeDeBraiseEntity::new, MobCategory.CREATURE)
                    .sized(0.7f, 0.5f).eyeHeight(0.3f).fireImmune().clientTrackingRange(8).build("scarabee_de_braise"));

    public static final DeferredHolder<EntityType<?>, EntityType<TaupeGeanteEntity>> TAUPE_GEANTE =
            ModEntities.ENTITY_TYPES.register("taupe_geante", () -> EntityType.Builder.of(TaupeGeanteEntity::new, MobCategory.CREATURE)
                    .sized(0.98f, 0.9f).eyeHeight(0.6f).clientTrackingRange(10).build("taupe_geante"));

    /**
     * The box is a 0.9 cube. The entity pins itself so that the top of this box sits at the next
     * whole block above it, so changing the height shifts where it hangs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChauveSourisDesTrefondsEntity>> CHAUVE_SOURIS_DES_TREFONDS =
            ModEntities.ENTITY_TYPES.register("chauve_souris_des_trefonds", () -> EntityType.Builder.of(ChauveSourisDesTrefondsEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 0.9f).eyeHeight(0.45f).clientTrackingRange(10).build("chauve_souris_des_trefonds"));

    /**
     * UNDERGROUND_WATER_CREATURE pairs with the IN_WATER placement below; a tracking range of 6
     * chunks is the smallest here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AnguilleAveugleEntity>> ANGUILLE_AVEUGLE =
            ModEntities.ENTITY_TYPES.register("anguille_aveugle", () -> EntityType.Builder.of(AnguilleAveugleEntity::new, MobCategory.UNDERGROUND_WATER_CREATURE)
                    .sized(0.8f, 0.4f).eyeHeight(0.2f).clientTrackingRange(6).build("anguille_aveugle"));

    public static final DeferredHolder<EntityType<?>, EntityType<ChampignonMimiqueEntity>> CHAMPIGNON_MIMIQUE =
            ModEntities.ENTITY_TYPES.register("champignon_mimique", () -> EntityType.Builder.of(ChampignonMimiqueEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 1.2f).eyeHeight(0.9f).clientTrackingRange(8).build("champignon_mimique"));

    private CreatureEntities() {
    }

    /** Calling this guarantees this class (fields + events) loads. */
    static void init() {
    }

    /**
     * Each put pairs a built type with the attribute set from its own class. Every field above has
     * a matching line, and any new type needs one too.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // get() resolves a holder filled by the register; it works here because this event fires
        // after the entity types are registered.
        event.put(SPORELIN.get(), SporelinEntity.createAttributes().build());
        event.put(RAMPANT_FONGIQUE.get(), RampantFongiqueEntity.createAttributes().build());
        event.put(ESCARGOT_LUMINEUX.get(), EscargotLumineuxEntity.createAttributes().build());
        event.put(SALAMANDRE_DE_LAVE.get(), SalamandreDeLaveEntity.createAttributes().build());
        event.put(GOLEM_DE_SCORIES.get(), GolemDeScoriesEntity.createAttributes().build());
        event.put(SCARABEE_DE_BRAISE.get(), ScarabeeDeBraiseEntity.createAttributes().build());
        event.put(TAUPE_GEANTE.get(), TaupeGeanteEntity.createAttributes().build());
        event.put(CHAUVE_SOURIS_DES_TREFONDS.get(), ChauveSourisDesTrefondsEntity.createAttributes().build());
        event.put(ANGUILLE_AVEUGLE.get(), AnguilleAveugleEntity.createAttributes().build());
        event.put(CHAMPIGNON_MIMIQUE.get(), ChampignonMimiqueEntity.createAttributes().build());
    }

    /**
     * Gives every type a spawn placement: the position kind, the heightmap used to pick a column
     * height, and a predicate from CreatureSpawnRules that is checked for each candidate spot.
     * REPLACE overwrites any placement already registered for the type rather than combining with
     * it.
     */
    @SubscribeEvent
    public static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // One heightmap serves all ten registrations, including the IN_WATER one.
        Heightmap.Types heightmap = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        // SPORELIN and ESCARGOT_LUMINEUX share one rule, as do RAMPANT_FONGIQUE and
        // CHAMPIGNON_MIMIQUE and the three fire-immune types.
        event.register(SPORELIN.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::mycilianCreature, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ESCARGOT_LUMINEUX.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::mycilianCreature, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(RAMPANT_FONGIQUE.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::fungalMonster, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(CHAMPIGNON_MIMIQUE.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::fungalMonster, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SALAMANDRE_DE_LAVE.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::nearDeepLava, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SCARABEE_DE_BRAISE.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::nearDeepLava, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GOLEM_DE_SCORIES.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::nearDeepLava, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(TAUPE_GEANTE.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::undergroundCreature, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // This type uses an ON_GROUND placement like the walkers; its entity starts out resting
        // and its tick pins it against the block above.
        event.register(CHAUVE_SOURIS_DES_TREFONDS.get(), SpawnPlacementTypes.ON_GROUND, heightmap,
                CreatureSpawnRules::darkMonster, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The only IN_WATER placement, matching the UNDERGROUND_WATER_CREATURE category of
        // ANGUILLE_AVEUGLE.
        event.register(ANGUILLE_AVEUGLE.get(), SpawnPlacementTypes.IN_WATER, heightmap,
                CreatureSpawnRules::caveWater, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
