/*
 * Declares the creature item tag keys and one block tag key, all in the sydaza namespace. Only the
 * keys are created here; what belongs to each tag is defined by tag data.
 */
package com.sydaza.sydaza.creatures;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class CreatureTags {
    public static final TagKey<Item> SPORELIN_FOOD = item("sporelin_food");
    public static final TagKey<Item> SALAMANDRE_FOOD = item("salamandre_food");
    public static final TagKey<Item> ESCARGOT_FOOD = item("escargot_food");
    public static final TagKey<Item> SCARABEE_FOOD = item("scarabee_food");
    public static final TagKey<Item> CHAMPIGNONS = item("champignons");
    public static final TagKey<Block> TAUPE_CREUSE = block("taupe_creuse");

    private CreatureTags() {}

    /**
     * E.g. "champignons" becomes sydaza:champignons.
     */
    private static TagKey<Item> item(String id) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("sydaza", id));
    }

    /**
     * Same as item() but for the block registry: for example, "taupe_creuse" becomes the block tag
     * sydaza:taupe_creuse.
     */
    private static TagKey<Block> block(String id) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", id));
    }
}
