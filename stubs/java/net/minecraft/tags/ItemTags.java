// Stand-in for Minecraft 1.21.1's ItemTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only five of the game's many item tag keys.
 */
public final class ItemTags {
    public static final TagKey<net.minecraft.world.item.Item> AXES = create("axes");
    public static final TagKey<net.minecraft.world.item.Item> FISHES = create("fishes");
    public static final TagKey<net.minecraft.world.item.Item> PICKAXES = create("pickaxes");
    public static final TagKey<net.minecraft.world.item.Item> SWORDS = create("swords");
    public static final TagKey<net.minecraft.world.item.Item> WOOL = create("wool");

    private ItemTags() {}

    private static TagKey<net.minecraft.world.item.Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.item.Item> create(ResourceLocation name) {
        return TagKey.create(Registries.ITEM, name);
    }
}
