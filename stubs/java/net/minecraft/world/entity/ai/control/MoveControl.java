// Stand-in for Minecraft 1.21.1's MoveControl: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

// Plain: a wanted position moves the mob straight toward it each tick at its movement speed.
public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return operation == Operation.MOVE_TO;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING) operation = Operation.MOVE_TO;
    }

    public void strafe(float forwards, float right) {
        operation = Operation.STRAFE;
        strafeForwards = forwards;
        strafeRight = right;
        speedModifier = 0.25;
    }

    protected double stepSpeed() {
        return speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public void tick() {
        // Strafe input passes through unscaled, with no check that the ground ahead is walkable,
        // unlike Minecraft.
        if (operation == Operation.STRAFE) {
            float speed = (float) stepSpeed();
            mob.setSpeed(speed);
            mob.setZza(strafeForwards);
            mob.setXxa(strafeRight);
            operation = Operation.WAIT;
        } else if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            double dy = wantedY - mob.getY();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // This branch never jumps or switches to JUMPING for a step up; Minecraft does both
            // when the target lies above step height close by.
            if (dist < 1.0E-4 && Math.abs(dy) < 1.0E-4) {
                mob.setZza(0.0F);
                return;
            }
            float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            mob.setYBodyRot(mob.getYRot());
            double step = Math.min(dist, stepSpeed());
            Vec3 move = dist < 1.0E-4 ? Vec3.ZERO : new Vec3(dx / dist * step, 0.0, dz / dist * step);
            // The step becomes the walker's motion, which the mob's travel then applies: a walking mob is seen moving.
            mob.setDeltaMovement(move.x, mob.getDeltaMovement().y, move.z);
            mob.setSpeed((float) stepSpeed());
        } else if (operation == Operation.JUMPING) {
            mob.getJumpControl().jump();
            operation = Operation.WAIT;
        } else {
            mob.setZza(0.0F);
        }
    }

    protected float rotlerp(float from, float to, float maxDelta) {
        float delta = Mth.wrapDegrees(to - from);
        if (delta > maxDelta) delta = maxDelta;
        if (delta < -maxDelta) delta = -maxDelta;
        float result = from + delta;
        if (result < 0.0F) result += 360.0F;
        else if (result > 360.0F) result -= 360.0F;
        return result;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    protected enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
