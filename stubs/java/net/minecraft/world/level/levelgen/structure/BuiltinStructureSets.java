// Stand-in for Minecraft 1.21.1's BuiltinStructureSets: plain, the structure set keys Sydaza names.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft declares every vanilla structure set here; only two are kept.
 */
public interface BuiltinStructureSets {
    ResourceKey<StructureSet> VILLAGES = register("villages");
    ResourceKey<StructureSet> PILLAGER_OUTPOSTS = register("pillager_outposts");

    private static ResourceKey<StructureSet> register(String name) {
        return ResourceKey.create(Registries.STRUCTURE_SET, ResourceLocation.withDefaultNamespace(name));
    }
}
