// Stand-in for Minecraft 1.21.1's FluidTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    public static final TagKey<net.minecraft.world.level.material.Fluid> LAVA = create("lava");
    public static final TagKey<net.minecraft.world.level.material.Fluid> WATER = create("water");

    private FluidTags() {}

    private static TagKey<net.minecraft.world.level.material.Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.level.material.Fluid> create(ResourceLocation name) {
        return TagKey.create(Registries.FLUID, name);
    }
}
