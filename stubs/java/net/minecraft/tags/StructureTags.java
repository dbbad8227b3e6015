// Stand-in for Minecraft 1.21.1's StructureTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares one structure tag key; the game's class declares many.
 */
public final class StructureTags {
    public static final TagKey<net.minecraft.world.level.levelgen.structure.Structure> VILLAGE = create("village");

    private StructureTags() {}

    private static TagKey<net.minecraft.world.level.levelgen.structure.Structure> create(String name) {
        return TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.level.levelgen.structure.Structure> create(ResourceLocation name) {
        return TagKey.create(Registries.STRUCTURE, name);
    }
}
