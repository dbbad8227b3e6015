/*
 * Declares every boss entity type and the boss projectile as deferred registrations on the shared
 * entity-type register. It also supplies their attribute sets through the mod event bus. Each
 * builder sets the hitbox (width, height), the tracking range in chunks and, for some types, fire
 * immunity or a tighter update interval. The two corrupted colonist types share one class and
 * differ only in the faction passed to the constructor. The attribute handler reads every holder
 * with get(), so it relies on the types already being registered when the attribute event fires.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Enregistre les entités et le projectile de la famille de boss, ainsi que leurs attributs.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class BossEntities {
    private BossEntities() {
    }

    /**
     * Each registration name is repeated in build(), which also uses it as the type's identifier
     * string.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SporiteColossusEntity>> SPORITE_COLOSSUS =
            ModEntities.ENTITY_TYPES.register("colosse_de_sporite", () -> EntityType.Builder
                    .of(SporiteColossusEntity::new, MobCategory.MONSTER)
                    .sized(1.8f, 3.6f)
                    .clientTrackingRange(10)
                    .build("colosse_de_sporite"));

    public static final DeferredHolder<EntityType<?>, EntityType<AnvilGuardianEntity>> ANVIL_GUARDIAN =
            ModEntities.ENTITY_TYPES.register("gardien_de_l_enclume", () -> EntityType.Builder
                    .of(AnvilGuardianEntity::new, MobCategory.MONSTER)
                    .sized(1.6f, 3.0f)
                    .clientTrackingRange(10)
                    .fireImmune()
                    .build("gardien_de_l_enclume"));

    public static final DeferredHolder<EntityType<?>, EntityType<BearMatriarchEntity>> BEAR_MATRIARCH =
            ModEntities.ENTITY_TYPES.register("matriarche_des_ours", () -> EntityType.Builder
                    .of(BearMatriarchEntity::new, MobCategory.MONSTER)
                    .sized(2.4f, 2.7f)
                    .clientTrackingRange(10)
                    .build("matriarche_des_ours"));

    /**
     * updateInterval(2) sends position updates to clients every 2 ticks rather than the builder's
     * default. The same applies to the meteor avatar, which suits large, fast-moving bosses.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DeepWormEntity>> DEEP_WORM =
            ModEntities.ENTITY_TYPES.register("ver_des_trefonds", () -> EntityType.Builder
                    .of(DeepWormEntity::new, MobCategory.MONSTER)
                    .sized(2.0f, 5.0f)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build("ver_des_trefonds"));

    /**
     * A tracking range of 12 chunks, versus 10 for the other bosses, keeps this boss visible to
     * clients from farther away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorruptedElderEntity>> CORRUPTED_ELDER =
            ModEntities.ENTITY_TYPES.register("ancien_corrompu", () -> EntityType.Builder
                    .of(CorruptedElderEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 3.4f)
                    .clientTrackingRange(12)
                    .fireImmune()
                    .build("ancien_corrompu"));

    public static final DeferredHolder<EntityType<?>, EntityType<MeteorAvatarEntity>> METEOR_AVATAR =
            ModEntities.ENTITY_TYPES.register("avatar_de_meteorite", () -> EntityType.Builder
                    .of(MeteorAvatarEntity::new, MobCategory.MONSTER)
                    .sized(2.0f, 3.4f)
                    .clientTrackingRange(12)
                    .updateInterval(2)
                    .fireImmune()
                    .build("avatar_de_meteorite"));

    /**
     * The explicit type witness is needed because the factory is a lambda that passes a fixed
     * Faction, not a plain constructor reference. The same pattern is used for CORRUPTED_IGNEEN.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorruptedColonistEntity>> CORRUPTED_MYCILIAN =
            ModEntities.ENTITY_TYPES.register("colon_corrompu_mycilien", () -> EntityType.Builder
                    .<CorruptedColonistEntity>of((type, level) -> new CorruptedColonistEntity(type, level, Faction.MYCILIAN), MobCategory.MONSTER)
                    .sized(0.7f, 1.8f)
                    .clientTrackingRange(10)
                    .build("colon_corrompu_mycilien"));

    /**
     * Same class as CORRUPTED_MYCILIAN, but slightly larger and fire-immune, with the IGNEEN
     * faction baked in.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorruptedColonistEntity>> CORRUPTED_IGNEEN =
            ModEntities.ENTITY_TYPES.register("colon_corrompu_igneen", () -> EntityType.Builder
                    .<CorruptedColonistEntity>of((type, level) -> new CorruptedColonistEntity(type, level, Faction.IGNEEN), MobCategory.MONSTER)
                    .sized(0.75f, 2.0f)
                    .clientTrackingRange(10)
                    .fireImmune()
                    .build("colon_corrompu_igneen"));

    /**
     * noSave keeps projectiles out of chunk saves, so they vanish on unload. updateInterval(1)
     * syncs their position every tick so fast shots look smooth on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BossProjectileEntity>> PROJECTILE =
            ModEntities.ENTITY_TYPES.register("projectile_de_boss", () -> EntityType.Builder
                    .<BossProjectileEntity>of(BossProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("projectile_de_boss"));

    /**
     * Intentionally empty: calling it just triggers class initialisation so the static holders
     * register in time.
     */
    static void init() {
        // Classe chargée pour enregistrer les DeferredHolder statiques ci-dessus.
    }

    /**
     * Every living type registered above needs an entry here or it cannot be created. The
     * projectile is the only holder given no attributes.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(SPORITE_COLOSSUS.get(), SporiteColossusEntity.createAttributes().build());
        event.put(ANVIL_GUARDIAN.get(), AnvilGuardianEntity.createAttributes().build());
        event.put(BEAR_MATRIARCH.get(), BearMatriarchEntity.createAttributes().build());
        event.put(DEEP_WORM.get(), DeepWormEntity.createAttributes().build());
        event.put(CORRUPTED_ELDER.get(), CorruptedElderEntity.createAttributes().build());
        event.put(METEOR_AVATAR.get(), MeteorAvatarEntity.createAttributes().build());
        // Both colonist types reuse the same attribute builder, so their base stats are identical
        // whatever the faction.
        event.put(CORRUPTED_MYCILIAN.get(), CorruptedColonistEntity.createAttributes().build());
        event.put(CORRUPTED_IGNEEN.get(), CorruptedColonistEntity.createAttributes().build());
    }
}
