// Stand-in for Minecraft 1.21.1's MultifaceSpreader: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

public class MultifaceSpreader {
    private final MultifaceBlock block;

    public MultifaceSpreader(MultifaceBlock block) {
        this.block = block;
    }

    public MultifaceBlock block() {
        return block;
    }
}
