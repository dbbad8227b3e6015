// Stand-in for Minecraft 1.21.1's Criterion: only the trigger id it was read with (no trigger logic).
package net.minecraft.advancements;

public record Criterion<T>(String trigger) {
}
