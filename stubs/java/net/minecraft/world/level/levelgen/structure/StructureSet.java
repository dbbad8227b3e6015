// Stand-in for Minecraft 1.21.1's StructureSet: plain, the weighted structures of a set (no placement).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Holder;

public record StructureSet(List<StructureSelectionEntry> structures) {
    public StructureSet(Holder<Structure> structure) {
        this(List.of(new StructureSelectionEntry(structure, 1)));
    }

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
