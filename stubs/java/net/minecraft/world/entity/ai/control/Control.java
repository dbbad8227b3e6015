// Stand-in for Minecraft 1.21.1's Control: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.control;

public interface Control {
    default float rotateTowards(float from, float to, float maxDelta) {
        float delta = net.minecraft.util.Mth.degreesDifference(from, to);
        float clamped = net.minecraft.util.Mth.clamp(delta, -maxDelta, maxDelta);
        return from + clamped;
    }
}
