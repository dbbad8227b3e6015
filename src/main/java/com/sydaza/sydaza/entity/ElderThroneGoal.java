package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.common.ThroneBlock;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * When the mob has a home, it walks to its throne and sits there, pinned in place and facing
 * the way the seat faces. It sits on a placed throne block near its home when it finds a free one
 * (re-scanned every 5 s), else on the home block itself. It gives up the seat while it has a
 * target or is trading.
 */
public class ElderThroneGoal extends Goal {

    /** Radius around the home swept for a placed throne. */
    private static final int SCAN_RADIUS = 16;

    private final MycilianEntity mob;
    /** Last throne found by scanning, kept while the surrounding chunks are not loaded. */
    private BlockPos placed;
    private long nextScan;

    public ElderThroneGoal(MycilianEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getBedPos() != null
                && mob.getTarget() == null
                && !mob.isTrading();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void stop() {
        // Seating is cleared whenever the goal ends, including for a target or trade.
        mob.setSeated(false);
    }

    /**
     * The throne to sit on: a placed ThroneBlock within SCAN_RADIUS of home, else home itself.
     * Re-scans every 5 s; a found throne that is no longer a ThroneBlock is dropped at once.
     */
    private BlockPos throne() {
        long now = mob.level().getGameTime();
        if (now >= nextScan) {
            // 100 ticks is 5 s at 20 ticks per second. The scan box is 33×8×33 (8712 blocks), so
            // it runs at most this often.
            nextScan = now + 100;
            placed = findPlacedThrone();
        }
        // This is checked on every call, not only at scan time. A broken throne stops being used
        // at once rather than up to 5 s later.
        if (placed != null && !(mob.level().getBlockState(placed).getBlock() instanceof ThroneBlock)) {
            placed = null;
        }
        return placed != null ? placed : mob.getBedPos();
    }

    private BlockPos findPlacedThrone() {
        BlockPos anchor = mob.getBedPos();
        if (anchor == null) return null;
        // While part of the box is unloaded, the last result is kept. A throne in an unloaded
        // chunk is not lost to a partial scan.
        if (!mob.level().hasChunksAt(anchor.offset(-SCAN_RADIUS, -3, -SCAN_RADIUS),
                anchor.offset(SCAN_RADIUS, 4, SCAN_RADIUS))) return placed;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(anchor.offset(-SCAN_RADIUS, -3, -SCAN_RADIUS),
                anchor.offset(SCAN_RADIUS, 4, SCAN_RADIUS))) {
            if (!(mob.level().getBlockState(pos).getBlock() instanceof ThroneBlock)) continue;
            // A throne with a SeatEntity inside its block is taken and is skipped.
            if (!mob.level().getEntitiesOfClass(SeatEntity.class, new AABB(pos)).isEmpty()) continue;
            double dist = pos.distSqr(anchor);
            // The nearest throne to home wins. The strict comparison keeps the first one found on
            // ties.
            if (dist < bestDist) {
                bestDist = dist;
                best = pos.immutable();
            }
        }
        return best;
    }

    /** Where the body sits: raised on a placed throne, shifted toward the front on a stair. */
    private Vec3 seat() {
        BlockPos pos = throne();
        BlockState state = mob.level().getBlockState(pos);
        if (state.getBlock() instanceof ThroneBlock) {
            return new Vec3(pos.getX() + 0.5, pos.getY() + 0.45, pos.getZ() + 0.5);
        }
        if (state.getBlock() instanceof StairBlock) {
            // A stair's seat side is opposite its FACING. For a stair facing north, the body moves
            // 0.22 toward +Z.
            Direction front = state.getValue(StairBlock.FACING).getOpposite();
            return new Vec3(pos.getX() + 0.5 + front.getStepX() * 0.22,
                    pos.getY() + 0.5, pos.getZ() + 0.5 + front.getStepZ() * 0.22);
        }
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    @Override
    public void tick() {
        BlockPos throne = throne();
        if (throne == null) return;
        // A fallback seat with a solid block above it is never sat on: the mob only stays near it.
        boolean onThrone = mob.level().getBlockState(throne).getBlock() instanceof ThroneBlock;
        // A fallback spot with an occluding block above is only approached to within 2 blocks
        // (squared distance 4), never sat on.
        if (!onThrone && mob.level().getBlockState(throne.above()).canOcclude()) {
            mob.setSeated(false);
            if (mob.getNavigation().isDone() && mob.position().distanceToSqr(Vec3.atBottomCenterOf(throne)) > 4.0) {
                mob.getNavigation().moveTo(throne.getX() + 0.5, throne.getY(), throne.getZ() + 0.5, 1.0);
            }
            return;
        }
        // On stairs the mob sits facing the opposite of the stair facing; a stair facing south is
        // turned to face north.
        BlockState current = mob.level().getBlockState(throne);
        // This rewrites the world block each tick it matches, so the stair ends up facing north
        // and the mob faces south. Flag 3 updates neighbours and clients.
        if (current.getBlock() instanceof StairBlock && current.getValue(StairBlock.FACING) == Direction.SOUTH) {
            mob.level().setBlock(throne, current.setValue(StairBlock.FACING, Direction.NORTH), 3);
        }
        Vec3 seat = seat();
        // Beyond 1.5 blocks the mob walks back. Within it, the mob snaps onto the seat.
        if (mob.position().distanceToSqr(seat) > 1.5 * 1.5) {
            mob.setSeated(false);
            if (mob.getNavigation().isDone()) {
                mob.getNavigation().moveTo(throne.getX() + 0.5, throne.getY(), throne.getZ() + 0.5, 1.0);
            }
            return;
        }
        mob.getNavigation().stop();
        // Setting the position and zero motion every tick is what holds it in place. Navigation is
        // stopped first so it does not pull the mob off.
        mob.setPos(seat.x, seat.y, seat.z); // pinned while seated
        mob.setDeltaMovement(Vec3.ZERO);
        BlockState state = mob.level().getBlockState(throne);
        // A stair faces its seat side, a throne faces its FACING, and any other block keeps the
        // current yaw. All three rotations are set so body and head agree.
        float yaw = state.getBlock() instanceof StairBlock
                ? state.getValue(StairBlock.FACING).getOpposite().toYRot()
                : state.getBlock() instanceof ThroneBlock
                        ? state.getValue(ThroneBlock.FACING).toYRot()
                        : mob.getYRot();
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setYHeadRot(yaw);
        mob.setSeated(true);
    }
}
