/*
 * Registers every entity type of the mod in one deferred register and supplies their attributes on
 * the mod event bus. Static initializers run top to bottom: ENTITY_TYPES comes first, then the two
 * bosses, then one type per IgneenRole, then two colonist types per ColonistRole (Mycilian and
 * Igneen), and then the remaining creatures. Each register call stores only a supplier, and the
 * EntityType is built when the register fires. After that, colonist() and onAttributes can resolve
 * the holders.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.Faction;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity type registry: one {@link DeferredRegister} plus a colonist type
 * per ({@link Faction} × {@link ColonistRole}). Guards and elders are a little
 * wider; elders, guards and mages are taller than the other roles.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class ModEntities {

    /**
     * Must stay the first static field, because every later initializer and both static blocks
     * register through it during class initialization.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "sydaza");

    /**
     * Filled in the second static block with one holder per ColonistRole.
     */
    public static final Map<ColonistRole, DeferredHolder<EntityType<?>, EntityType<MycilianEntity>>> MYCILIANS =
            new EnumMap<>(ColonistRole.class);

    /**
     * sized takes width then height in blocks, and clientTrackingRange is in chunks. fireImmune
     * cancels fire and lava damage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ForgeLordEntity>> FORGE_LORD =
            ENTITY_TYPES.register("seigneur_de_forge", () -> EntityType.Builder
                    .of(ForgeLordEntity::new, MobCategory.MONSTER)
                    .sized(1.5f, 4.0f)
                    .clientTrackingRange(12)
                    .fireImmune()
                    .build("seigneur_de_forge"));

    public static final DeferredHolder<EntityType<?>, EntityType<SporeQueenEntity>> SPORE_QUEEN =
            ENTITY_TYPES.register("reine_fongique", () -> EntityType.Builder
                    .of(SporeQueenEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 3.3f)
                    .clientTrackingRange(12)
                    .fireImmune()
                    .build("reine_fongique"));

    public static final Map<IgneenRole, DeferredHolder<EntityType<?>, EntityType<IgneenEntity>>> IGNEENS =
            new EnumMap<>(IgneenRole.class);
    /**
     * Blank final, so it is assigned exactly once in the second static block, before any put.
     */
    public static final Map<ColonistRole, DeferredHolder<EntityType<?>, EntityType<MycilianEntity>>> IGNEEN_COLONISTS;

    static {
        // The lambda captures role, so each type's factory passes its own role to every
        // IgneenEntity it creates. Size and registry name also come from that role.
        for (IgneenRole role : IgneenRole.values()) {
            IGNEENS.put(role, ENTITY_TYPES.register(role.entityName(), () -> EntityType.Builder
                    .<IgneenEntity>of((type, level) -> new IgneenEntity(type, level, role), MobCategory.MONSTER)
                    .sized(role.width, role.height)
                    .clientTrackingRange(10)
                    .fireImmune()
                    .build(role.entityName())));
        }
    }

    static {
        IGNEEN_COLONISTS = new EnumMap<>(ColonistRole.class);
        // One pass fills both colonist maps, so they share the same key set and colonist() finds a
        // holder for every role.
        for (ColonistRole role : ColonistRole.values()) {
            MYCILIANS.put(role, registerColonist(role, Faction.MYCILIAN, role.entityName(), 0.6f, 1.0f));
            // Igneen colonists are named "igneen_" + role.id and are 0.02 wider than Mycilian
            // ones. Every name in ENTITY_TYPES must be unique.
            IGNEEN_COLONISTS.put(role, registerColonist(role, Faction.IGNEEN,
                    "igneen_" + role.id, 0.62f, 1.0f));
        }
    }

    public static final DeferredHolder<EntityType<?>, EntityType<NomadEntity>> NOMAD =
            ENTITY_TYPES.register("nomad", () -> EntityType.Builder
                    .of(NomadEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(10)
                    .build("nomad"));

    /**
     * The zero-size box has no collision area, and noSave keeps it out of chunk saves, so it never
     * survives a reload. noSummon blocks the summon command, and updateInterval 20 syncs its
     * position once per second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT =
            ENTITY_TYPES.register("seat", () -> EntityType.Builder
                    .of(SeatEntity::new, MobCategory.MISC)
                    .sized(0f, 0f)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("seat"));

    public static final DeferredHolder<EntityType<?>, EntityType<CaveGuardianEntity>> CAVE_GUARDIAN =
            ENTITY_TYPES.register("gardien_de_caverne", () -> EntityType.Builder
                    .of(CaveGuardianEntity::new, MobCategory.MONSTER)
                    .sized(1.0f, 2.8f)
                    .clientTrackingRange(10)
                    .fireImmune()
                    .build("gardien_de_caverne"));

    public static final DeferredHolder<EntityType<?>, EntityType<CaveBearEntity>> CAVE_BEAR =
            ENTITY_TYPES.register("ours_des_cavernes", () -> EntityType.Builder
                    .of(CaveBearEntity::new, MobCategory.CREATURE)
                    .sized(1.5f, 1.7f)
                    .clientTrackingRange(10)
                    .build("ours_des_cavernes"));

    /**
     * updateInterval 2 sends position updates every other tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FireflyEntity>> FIREFLY =
            ENTITY_TYPES.register("luciole", () -> EntityType.Builder
                    .of(FireflyEntity::new, MobCategory.CREATURE)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("luciole"));

    /**
     * Like SEAT, it is neither saved nor summonable. It is also fire immune, and its position is
     * synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LavaBobberEntity>> LAVA_BOBBER =
            ENTITY_TYPES.register("lava_bobber", () -> EntityType.Builder
                    .of(LavaBobberEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("lava_bobber"));

    /**
     * The factory hands role and faction to each new MycilianEntity. Elders and guards get
     * baseWidth + 0.1, and height is heightScale times 1.9 for ELDER, 1.8 for GUARD, 1.65 for
     * MAGE, else 1.5. For example, an Igneen guard (0.62, 1.0) is 0.72 × 1.8, and a Mycilian mage
     * (0.6, 1.0) is 0.6 × 1.65.
     */
    private static DeferredHolder<EntityType<?>, EntityType<MycilianEntity>> registerColonist(
            ColonistRole role, Faction faction, String name, float baseWidth, float heightScale) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder
                .<MycilianEntity>of((type, level) -> new MycilianEntity(type, level, role, faction), MobCategory.CREATURE)
                .sized(role == ColonistRole.ELDER || role == ColonistRole.GUARD ? baseWidth + 0.1f : baseWidth,
                        heightScale * (role == ColonistRole.ELDER ? 1.9f
                                : role == ColonistRole.GUARD ? 1.8f
                                : role == ColonistRole.MAGE ? 1.65f : 1.5f))
                .clientTrackingRange(10)
                .build(name));
    }

    /**
     * Any faction other than MYCILIAN reads the Igneen map. Both maps hold every role, and the
     * holder's get() only works after registration.
     */
    public static EntityType<MycilianEntity> colonist(Faction faction, ColonistRole role) {
        return (faction == Faction.MYCILIAN ? MYCILIANS : IGNEEN_COLONISTS).get(role).get();
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Attributes depend only on role, so colonists of the same role get the same values in
        // both factions.
        MYCILIANS.forEach((role, type) -> event.put(type.get(), MycilianEntity.createAttributes(role).build()));
        IGNEEN_COLONISTS.forEach((role, type) -> event.put(type.get(), MycilianEntity.createAttributes(role).build()));
        event.put(SPORE_QUEEN.get(), SporeQueenEntity.createAttributes().build());
        event.put(FORGE_LORD.get(), ForgeLordEntity.createAttributes().build());
        IGNEENS.forEach((role, type) -> event.put(type.get(), IgneenEntity.createAttributes(role).build()));
        event.put(CAVE_GUARDIAN.get(), CaveGuardianEntity.createAttributes().build());
        event.put(CAVE_BEAR.get(), CaveBearEntity.createAttributes().build());
        event.put(FIREFLY.get(), FireflyEntity.createAttributes().build());
        // Nomads use the base mob attribute set with movement speed 0.5.
        event.put(NOMAD.get(), Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .build());
    }

    private ModEntities() {
    }
}
