package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ColonyMorale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The scout keeps watch: either at the post assigned to scouts, or at a spot
 * on the rim of the colony, looking outward.
 */
public class ScoutPatrolGoal extends ColonistTaskGoal {

    @Nullable private BlockPos spot;
    @Nullable private Vec3 gaze;
    private int watching;

    public ScoutPatrolGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() {
        return 200;
    }

    @Override
    protected boolean worksAtNight() {
        return true;
    }

    @Override
    protected boolean plan(ServerLevel level) {
        ColonySavedData.Colony colony = colony(level);
        // Without a colony, the mob's home stands in as the centre. With neither, no watch is
        // planned.
        BlockPos centre = colony != null ? colony.center : mob.getHome();
        if (centre == null) return false;
        // Resets the watch length for each new plan.
        watching = 0;
        // One time in three, keep watch at the assigned scout post, looking away
        // from the centre.
        if (colony != null && colony.dev.work.containsKey(ColonistRole.SCOUT)
                && mob.getRandom().nextInt(3) == 0) {
            spot = colony.dev.work.get(ColonistRole.SCOUT);
            // Looks at a point 10 blocks past the post, on the line from the centre through the
            // post.
            gaze = Vec3.atCenterOf(spot).add(Vec3.atCenterOf(spot)
                    .subtract(Vec3.atCenterOf(centre)).normalize().scale(10));
            return true;
        }
        // For example, a dome radius of 20 gives a rim of 16, and 8 gives the minimum of 6.
        // Without a colony the rim is 10.
        int radius = colony != null ? Math.max(6, ColonyMorale.domeRadius(colony) - 4) : 10;
        // Try random angles on the rim until a spot with footing turns up.
        for (int tries = 0; tries < 10; tries++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2;
            int sx = centre.getX() + (int) Math.round(Math.cos(angle) * radius);
            int sz = centre.getZ() + (int) Math.round(Math.sin(angle) * radius);
            // Scans from 3 above to 3 below the centre's height, so the highest spot with footing
            // wins.
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos foot = new BlockPos(sx, centre.getY() + dy, sz);
                // isLoaded is checked first so unloaded chunks are never read. The spot needs two
                // air blocks above solid ground.
                if (level.isLoaded(foot) && level.getBlockState(foot).isAir()
                        && level.getBlockState(foot.above()).isAir()
                        && level.getBlockState(foot.below()).isSolid()) {
                    spot = foot;
                    // The gaze point lies 12 blocks beyond the rim on the same angle, at eye
                    // height.
                    gaze = new Vec3(centre.getX() + Math.cos(angle) * (radius + 12),
                            foot.getY() + 1.5, centre.getZ() + Math.sin(angle) * (radius + 12));
                    return true;
                }
            }
        }
        // Ten failed angles give no plan this time.
        return false;
    }

    @Override
    protected void work(ServerLevel level) {
        if (spot == null) { done = true; return; }
        // Nothing else happens until approach returns true.
        if (!approach(spot, 1.5, 1.0)) return;
        if (gaze != null) mob.getLookControl().setLookAt(gaze.x, gaze.y, gaze.z);
        watching++;
        // A gesture partway through the watch.
        if (watching == 40) mob.triggerAnim("action", "gesture");
        // Counts only ticks spent on the spot: the gesture at 40 and the end after 161.
        if (watching > 160) done = true;
    }
}
