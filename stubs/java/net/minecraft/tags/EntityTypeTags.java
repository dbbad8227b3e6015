// Stand-in for Minecraft 1.21.1's EntityTypeTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares one entity type tag key; the game's class declares many.
 */
public final class EntityTypeTags {
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> FALL_DAMAGE_IMMUNE = create("fall_damage_immune");

    private EntityTypeTags() {}

    private static TagKey<net.minecraft.world.entity.EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.entity.EntityType<?>> create(ResourceLocation name) {
        return TagKey.create(Registries.ENTITY_TYPE, name);
    }
}
