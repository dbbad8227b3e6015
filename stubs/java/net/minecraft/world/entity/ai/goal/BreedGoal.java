// Stand-in for Minecraft 1.21.1's BreedGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

// An animal in love walks to the nearest mate in love (8 blocks) and, after 60 ticks close by, breeds.
public class BreedGoal extends Goal {
    protected final Animal animal;
    private final double speedModifier;
    @Nullable
    protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = getFreePartner();
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        // A panicking partner does not end the goal here, unlike Minecraft.
        return partner != null && partner.isAlive() && partner.isInLove() && loveTime < 60;
    }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0) breed();
    }

    @Nullable
    private Animal getFreePartner() {
        Animal best = null;
        double bestDist = Double.MAX_VALUE;
        // Takes any mate inside the box, without Minecraft's 8-block distance limit.
        for (Animal other : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0))) {
            if (animal.canMate(other) && !other.isPanicking() && animal.distanceToSqr(other) < bestDist) {
                best = other;
                bestDist = animal.distanceToSqr(other);
            }
        }
        return best;
    }

    protected void breed() {
        if (animal.level() instanceof ServerLevel level) animal.spawnChildFromBreeding(level, partner);
    }
}
