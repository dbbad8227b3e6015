/*
 * Declares the mod's rings, headlamp, bow, crossbow, foods, drinks, emblems, relic items, jars and
 * spawn eggs as static holders. Each one is registered under its string id through ModItems.ITEMS
 * with a supplier, so the item object is built when the item registry runs, not when the class
 * loads. Each food and drink effect is set with chance 1.0, so it applies on every use. The stew
 * and the survival elixir hand back a bowl or a glass bottle through usingConvertsTo. Durations
 * are in ticks, twenty per second: the stew's 400-tick regeneration lasts 20 s and its 3600-tick
 * night vision lasts 3 min. Other code reaches the items through each holder's get().
 */
package com.sydaza.sydaza.common;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.skills.SkillCategory;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Rings, gear, food, drinks, emblems, relics, jars and spawn eggs.
 */
public final class ModGear {

    /**
     * Private, so this holder of static registrations is never instantiated.
     */
    private ModGear() {
    }

    // Les 5 anneaux de métier, un par compétence.
    public static final DeferredHolder<Item, JobRingItem> RING_MINER = ModItems.ITEMS.register(
            "anneau_mineur", () -> new JobRingItem(SkillCategory.MINER));
    /**
     * For each ring, the string id and the SkillCategory are written separately; the category
     * given to JobRingItem is the only link the item has to its skill.
     */
    public static final DeferredHolder<Item, JobRingItem> RING_ENCHANTER = ModItems.ITEMS.register(
            "anneau_enchanteur", () -> new JobRingItem(SkillCategory.ENCHANTER));
    public static final DeferredHolder<Item, JobRingItem> RING_FIGHTER = ModItems.ITEMS.register(
            "anneau_combattant", () -> new JobRingItem(SkillCategory.FIGHTER));
    public static final DeferredHolder<Item, JobRingItem> RING_FARMER = ModItems.ITEMS.register(
            "anneau_fermier", () -> new JobRingItem(SkillCategory.FARMER));
    public static final DeferredHolder<Item, JobRingItem> RING_FISHER = ModItems.ITEMS.register(
            "anneau_pecheur", () -> new JobRingItem(SkillCategory.FISHER));

    /**
     * Single-stack and uncommon. Unlike the bow and crossbow, it sets no durability in these
     * properties; what it does is left to HeadlampItem.
     */
    public static final DeferredHolder<Item, HeadlampItem> HEADLAMP = ModItems.ITEMS.register(
            "lampe_frontale", () -> new HeadlampItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    /** Arc spore (mycilien). */
    public static final DeferredHolder<Item, SporeBowItem> SPORE_BOW = ModItems.ITEMS.register(
            "arc_spore", () -> new SporeBowItem(new Item.Properties()
                    .durability(480)
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    /** Arbalète de braise (igneen), résistante au feu. */
    public static final DeferredHolder<Item, EmberCrossbowItem> EMBER_CROSSBOW = ModItems.ITEMS.register(
            "arbalete_de_braise", () -> new EmberCrossbowItem(new Item.Properties()
                    .durability(500)
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .fireResistant()));

    /** Ragoût de spores : régénération + vision nocturne, rend le bol. */
    public static final DeferredHolder<Item, Item> SPORE_STEW = ModItems.ITEMS.register(
            "ragout_de_spores", () -> new Item(new Item.Properties()
                    .stacksTo(1)
                    .food(new FoodProperties.Builder()
                            .nutrition(8).saturationModifier(0.8f)
                            .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 400, 0), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 3600, 0), 1.0f)
                            .usingConvertsTo(Items.BOWL)
                            .build())));

    /** Brochette ignée : résistance au feu + force, résistante au feu elle-même. */
    public static final DeferredHolder<Item, Item> EMBER_SKEWER = ModItems.ITEMS.register(
            "brochette_ignee", () -> new Item(new Item.Properties()
                    .fireResistant()
                    .food(new FoodProperties.Builder()
                            .nutrition(9).saturationModifier(0.9f)
                            .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 3600, 0), 1.0f)
                            .build())));

    /** Pain du chef : pain très nourrissant. */
    public static final DeferredHolder<Item, Item> CHIEF_BREAD = ModItems.ITEMS.register(
            "pain_du_chef", () -> new Item(new Item.Properties()
                    .rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder()
                            .nutrition(14).saturationModifier(1.2f)
                            .build())));

    // Potions à boire.

    /** Élixir de survie : résistance + absorption, rend la fiole. */
    public static final DeferredHolder<Item, DrinkItem> SURVIVAL_ELIXIR = ModItems.ITEMS.register(
            "elixir_de_survie", () -> new DrinkItem(new Item.Properties()
                    .stacksTo(16)
                    .rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder()
                            .nutrition(0).saturationModifier(0f).alwaysEdible()
                            .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 6000, 1), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1), 1.0f)
                            .usingConvertsTo(Items.GLASS_BOTTLE)
                            .build()),
                    "tooltip.sydaza.survival_elixir", true));

    /** Potion de retour. */
    public static final DeferredHolder<Item, DrinkItem> RETURN_POTION = ModItems.ITEMS.register(
            "potion_de_retour", () -> new DrinkItem(new Item.Properties()
                    .stacksTo(16)
                    .rarity(Rarity.RARE),
                    "tooltip.sydaza.return_potion", false));

    // Emblèmes de peuple.
    public static final DeferredHolder<Item, PeopleEmblemItem> EMBLEM_MYCILIAN = ModItems.ITEMS.register(
            "embleme_mycilien", () -> new PeopleEmblemItem(Faction.MYCILIAN));
    /**
     * PeopleEmblemItem's constructor builds the emblem's own properties (single stack, epic, fire
     * resistant), so only the Faction differs between the two emblems. Any faction other than
     * MYCILIAN falls into the attack and fire-resistance branch.
     */
    public static final DeferredHolder<Item, PeopleEmblemItem> EMBLEM_IGNEEN = ModItems.ITEMS.register(
            "embleme_igneen", () -> new PeopleEmblemItem(Faction.IGNEEN));

    // Relique du Gardien et son fragment.
    public static final DeferredHolder<Item, GuardianRelicItem> GUARDIAN_RELIC = ModItems.ITEMS.register(
            "relique_du_gardien", GuardianRelicItem::new);

    /**
     * Plain item with only a rarity set. It keeps the default stack size of 64 and has no
     * behaviour of its own.
     */
    public static final DeferredHolder<Item, Item> GUARDIAN_FRAGMENT = ModItems.ITEMS.register(
            "fragment_relique_du_gardien", () -> new Item(new Item.Properties()
                    .rarity(Rarity.RARE)));

    // Bocaux : vide, et avec une luciole capturée.
    public static final DeferredHolder<Item, EmptyJarItem> EMPTY_JAR = ModItems.ITEMS.register(
            "bocal_vide", () -> new EmptyJarItem(new Item.Properties()
                    .stacksTo(16)));
    /**
     * The filled jar stacks to one, while the empty jar stacks to 16.
     */
    public static final DeferredHolder<Item, FireflyJarItem> FIREFLY_JAR = ModItems.ITEMS.register(
            "bocal_de_luciole", () -> new FireflyJarItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    // Spawn eggs
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CAVE_GUARDIAN_EGG = ModItems.ITEMS.register(
            "gardien_de_caverne_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.CAVE_GUARDIAN,
                    0x5E5E66, 0xB878FF, new Item.Properties()));
    /**
     * DeferredSpawnEggItem takes the entity holder from ModEntities rather than a resolved entity
     * type, so the egg can be built in the item registry without the entity type existing yet. The
     * two ints are the egg's base and spot colours.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CAVE_BEAR_EGG = ModItems.ITEMS.register(
            "ours_des_cavernes_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.CAVE_BEAR,
                    0x6B4326, 0xC9A27A, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> FIREFLY_EGG = ModItems.ITEMS.register(
            "luciole_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.FIREFLY,
                    0x2A3A2A, 0xF2F27A, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> NOMAD_EGG = ModItems.ITEMS.register(
            "nomad_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.NOMAD,
                    0x7A5A32, 0x3F8F5A, new Item.Properties()));

    /**
     * Has no body; calling it forces ModGear to load, which runs every static initializer above
     * and queues all these entries on ModItems.ITEMS. It therefore has to be reached before the
     * item registry event fires.
     */
    public static void init() {
    }
}
