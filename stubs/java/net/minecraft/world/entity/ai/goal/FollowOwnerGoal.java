// Stand-in for Minecraft 1.21.1's FollowOwnerGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

// Walks to the owner once farther than startDistance, stops within stopDistance, teleports beside it past 12 blocks.
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    @Nullable
    private LivingEntity owner;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = tamable.getOwner();
        if (candidate == null || candidate.isSpectator() || tamable.isOrderedToSit() || tamable.isLeashed()
                || tamable.distanceToSqr(candidate) < startDistance * startDistance) return false;
        owner = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return owner != null && !tamable.getNavigation().isDone() && !tamable.isOrderedToSit()
                && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    /**
     * Water path cost is left unchanged here; Minecraft sets it to zero while following.
     */
    @Override
    public void start() {
        timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        if (--timeToRecalcPath > 0) return;
        timeToRecalcPath = adjustedTickDelay(10);
        if (tamable.distanceToSqr(owner) >= 144.0) {
            // Places the mob exactly at the owner; Minecraft tries random safe spots around the
            // owner and may not teleport at all.
            tamable.moveTo(owner.getX(), owner.getY(), owner.getZ(), tamable.getYRot(), tamable.getXRot());
            tamable.getNavigation().stop();
        } else {
            tamable.getNavigation().moveTo(owner, speedModifier);
        }
    }
}
