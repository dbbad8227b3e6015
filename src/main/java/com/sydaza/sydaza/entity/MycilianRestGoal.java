package com.sydaza.sydaza.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Pathfind to the assigned bed and rest there while the mob should rest;
 * without a bed, or after too long trying to reach it, rest in place.
 */
public class MycilianRestGoal extends Goal {

    private final MycilianEntity mob;
    private int ticksTrying;
    private static final int GIVE_UP_TICKS = 600;

    public MycilianRestGoal(MycilianEntity mob) {
        this.mob = mob;
        // Claims movement, looking and jumping, so other goals needing those are paused while this
        // one runs.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return mob.shouldRestNow();
    }

    @Override
    public boolean canContinueToUse() {
        return mob.shouldRestNow();
    }

    @Override
    public void start() {
        ticksTrying = 0;
        goToBed();
    }

    @Override
    public void tick() {
        if (mob.isResting()) return; // already resting
        BlockPos bed = mob.getBedPos();
        // 2.5 is a squared distance, about 1.6 blocks. The counter only advances while a bed
        // exists and is still out of reach. 600 ticks is 30 seconds.
        if (bed == null || mob.distanceToSqr(Vec3.atBottomCenterOf(bed)) <= 2.5D
                || ++ticksTrying > GIVE_UP_TICKS) {
            // No bed, arrived, or gave up: rest here.
            mob.getNavigation().stop();
            mob.setResting(true);
            return;
        }
        // Re-path when the previous path ended or failed before arrival.
        if (mob.getNavigation().isDone()) {
            goToBed();
        }
    }

    @Override
    public void stop() {
        mob.setResting(false);
    }

    private void goToBed() {
        BlockPos bed = mob.getBedPos();
        if (bed != null) {
            mob.getNavigation().moveTo(bed.getX() + 0.5D, bed.getY(), bed.getZ() + 0.5D, 0.8D);
        }
    }
}
