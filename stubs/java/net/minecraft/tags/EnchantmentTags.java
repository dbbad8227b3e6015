// Stand-in for Minecraft 1.21.1's EnchantmentTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two of the game's many enchantment tag keys are declared here.
 */
public final class EnchantmentTags {
    public static final TagKey<net.minecraft.world.item.enchantment.Enchantment> CURSE = create("curse");
    public static final TagKey<net.minecraft.world.item.enchantment.Enchantment> IN_ENCHANTING_TABLE = create("in_enchanting_table");

    private EnchantmentTags() {}

    private static TagKey<net.minecraft.world.item.enchantment.Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.item.enchantment.Enchantment> create(ResourceLocation name) {
        return TagKey.create(Registries.ENCHANTMENT, name);
    }
}
