// Stand-in for Minecraft 1.21.1's WaterAvoidingRandomFlyingGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speed) {
        super(mob, speed);
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        Vec3 pos = super.getPosition();
        // The real goal searches for a reachable air spot instead.
        return pos == null ? null : pos.add(0, mob.getRandom().nextInt(7) - 3, 0);
    }
}
