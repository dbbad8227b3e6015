// Stand-in for Minecraft 1.21.1's WaterAvoidingRandomStrollGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed, float probability) {
        super(mob, speed);
        // Stored but never read; the real goal uses it to choose land spots and keep away from
        // water.
        this.probability = probability;
    }
}
