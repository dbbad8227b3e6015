// Stand-in for Minecraft 1.21.1's AdvancementHolder: plain, only what Sydaza calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
    @Override
    public boolean equals(Object o) { return this == o || o instanceof AdvancementHolder h && h.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id.toString(); }
}
