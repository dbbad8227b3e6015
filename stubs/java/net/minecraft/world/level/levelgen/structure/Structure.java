// Stand-in for Minecraft 1.21.1's Structure: plain, the stand-in generates no structures.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
    protected Structure() {
    }
}
