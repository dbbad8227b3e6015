// Stand-in for Minecraft 1.21.1's PathNavigation: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

// Plain: no path finding. A path is the straight line of block steps to the target; the mob walks it node by node.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected boolean canFloat;
    @Nullable
    private BlockPos targetPos;
    @Nullable
    private Entity targetEntity;
    private Vec3 lastProgressPos = Vec3.ZERO;
    private int lastProgressTick;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    /**
     * Always false in this stub, unlike Minecraft, which reports a mob that has stopped making
     * progress along its path.
     */
    public boolean isStuck() {
        return false;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return targetPos;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    @Nullable
    public final Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    @Nullable
    public Path createPath(Set<BlockPos> targets, int accuracy) {
        // Takes whichever target the set iterates first, where Minecraft searches toward all of
        // them and keeps the best reachable path.
        return targets.isEmpty() ? null : createPath(targets.iterator().next(), accuracy);
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        return straightPath(pos, accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return straightPath(entity.blockPosition(), accuracy);
    }

    /**
     * Ignores accuracy and marks every path as reaching its target, which Minecraft's search does
     * only when it ends within that range.
     */
    protected Path straightPath(BlockPos target, int accuracy) {
        List<Node> nodes = new ArrayList<>();
        BlockPos start = mob.blockPosition();
        int dx = target.getX() - start.getX();
        int dy = target.getY() - start.getY();
        int dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.max(Math.abs(dx), Math.abs(dz)), Math.abs(dy));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node(start.getX() + Mth.floor(dx * t + 0.5), start.getY() + Mth.floor(dy * t + 0.5), start.getZ() + Mth.floor(dz * t + 0.5)));
        }
        if (nodes.isEmpty()) nodes.add(new Node(target.getX(), target.getY(), target.getZ()));
        return new Path(nodes, target, true);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        targetEntity = null;
        return moveTo(createPath(x, y, z, accuracy), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path p = createPath(entity, 1);
        boolean ok = moveTo(p, speed);
        targetEntity = ok ? entity : null;
        return ok;
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        path = newPath;
        targetPos = newPath.getTarget();
        speedModifier = speed;
        lastProgressPos = mob.position();
        lastProgressTick = tick;
        return !newPath.isDone();
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    public void tick() {
        tick++;
        if (isDone()) return;
        Vec3 node = Vec3.atBottomCenterOf(path.getNextNodePos());
        double dx = node.x - mob.getX();
        double dz = node.z - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (dx * dx + dz * dz < reach * reach && Math.abs(node.y - mob.getY()) < 1.5) {
            path.advance();
            if (isDone()) {
                stop();
                return;
            }
            node = Vec3.atBottomCenterOf(path.getNextNodePos());
        }
        mob.getMoveControl().setWantedPosition(node.x, node.y, node.z, speedModifier);
        if (tick - lastProgressTick > 100) {
            if (mob.position().distanceToSqr(lastProgressPos) < 1.0) {
                stop();
                return;
            }
            lastProgressPos = mob.position();
            lastProgressTick = tick;
        }
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
        targetEntity = null;
    }

    public void recomputePath() {
        if (targetPos != null) moveTo(createPath(targetPos, 1), speedModifier);
    }

    public boolean isStableDestination(BlockPos pos) {
        return level.getBlockState(pos.below()).isSolidRender(level, pos.below());
    }
}
