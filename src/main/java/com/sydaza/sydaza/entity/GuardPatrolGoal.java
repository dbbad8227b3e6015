package com.sydaza.sydaza.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Slow loiter for household guards.
 *
 * Now and then, while idle, a guard walks to a random dry spot a few blocks from its home, so it
 * doesn't stay rooted to a single block.
 */
public class GuardPatrolGoal extends Goal {

    /**
     * Walk radius is 4 to 13 blocks inclusive, and a patrol gives up after 300 ticks.
     */
    private static final int MIN_RADIUS = 4;
    private static final int MAX_RADIUS = 13;
    private static final int GIVE_UP_TICKS = 300;

    private final MycilianEntity mob;

    @Nullable
    private Vec3 waypoint;

    private int ticksOnTask;

    public GuardPatrolGoal(MycilianEntity mob) {
        this.mob = mob;
        // Claims MOVE only, so look goals can run alongside it.
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || mob.isTrading() || mob.getHome() == null) return false;
        // Pick sparsely, and only when idle, so guards don't all move at once.
        if (mob.getRandom().nextInt(70) != 0) return false;
        // canUse stores the waypoint that start() uses.
        waypoint = pickWaypoint();
        return waypoint != null;
    }

    @Override
    public boolean canContinueToUse() {
        return waypoint != null
                && mob.getTarget() == null
                && !mob.getNavigation().isDone()
                && ticksOnTask < GIVE_UP_TICKS;
    }

    @Override
    public void start() {
        ticksOnTask = 0;
        mob.getNavigation().moveTo(waypoint.x, waypoint.y, waypoint.z, 0.9);
    }

    @Override
    public void tick() {
        ticksOnTask++;
    }

    @Override
    public void stop() {
        waypoint = null;
        mob.getNavigation().stop();
    }

    @Nullable
    private Vec3 pickWaypoint() {
        Level level = mob.level();
        BlockPos home = mob.getHome();
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2;
            int radius = MIN_RADIUS + mob.getRandom().nextInt(MAX_RADIUS - MIN_RADIUS + 1);
            int x = home.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = home.getZ() + (int) Math.round(Math.sin(angle) * radius);
            // Scans from 3 above home down to 3 below, so the highest fitting spot is taken.
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos pos = new BlockPos(x, home.getY() + dy, z);
                if (!level.getBlockState(pos).isAir()) continue;
                if (!level.getBlockState(pos.above()).isAir()) continue;
                // Needs a two-block air column over a non-air floor.
                if (level.getBlockState(pos.below()).isAir()) continue;
                // Skip spots standing on a fluid so the guard isn't stranded; demand a dry,
                // clearance-two spot.
                if (!level.getBlockState(pos.below()).getFluidState().isEmpty()) continue;
                return Vec3.atBottomCenterOf(pos);
            }
        }
        // All 8 tries failed; canUse returns false and the goal tries again later.
        return null;
    }
}
