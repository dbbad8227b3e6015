// Stand-in for Minecraft 1.21.1's StructurePieceType: plain marker, only what Sydaza needs.
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceType {
}
