package com.sydaza.sydaza.food;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The food line's tag keys.
 */
public final class FoodTags {
    /**
     * Holds only tag keys, so it is never instantiated.
     */
    private FoodTags() {}

    /** Fish that can go in an aquarium. */
    public static final TagKey<Item> AQUARIUM_FISH = item("aquarium_fish");
    /** Fish that can go in a fish pond. */
    public static final TagKey<Item> POND_FISH = item("vivier_fish");

    /** Masks that filter spores. */
    public static final TagKey<Item> SPORE_MASKS = item("spore_masks");
    /** Masks that keep out the heat. */
    public static final TagKey<Item> HEAT_MASKS = item("heat_masks");

    /** The two races' crop families. */
    public static final TagKey<Block> MYCILIAN_CROPS = block("mycilian_crops");
    /**
     * These pair with MYCILIAN_CROPS, one tag per race.
     */
    public static final TagKey<Block> IGNEEN_CROPS = block("igneen_crops");
    public static final TagKey<Block> STEM_FRUITS = block("stem_fruits");
    public static final TagKey<Block> SEED_SOILS = block("seed_soils");

    // Entities unaffected by spores.
    public static final TagKey<EntityType<?>> SPORE_IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
        id("spore_immune"));

    // Entities unaffected by the heat haze.
    public static final TagKey<EntityType<?>> HEAT_IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
        id("heat_immune"));

    /**
     * Every tag here lives under the sydaza namespace, so its JSON file must sit under that
     * namespace too.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", name);
    }

    /**
     * The registry chosen here decides which folder the tag is read from. Item and block tags with
     * the same name stay separate.
     */
    private static TagKey<Item> item(String name) {
        return TagKey.create(Registries.ITEM, id(name));
    }

    private static TagKey<Block> block(String name) {
        return TagKey.create(Registries.BLOCK, id(name));
    }
}
