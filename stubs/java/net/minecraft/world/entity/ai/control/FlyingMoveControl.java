// Stand-in for Minecraft 1.21.1's FlyingMoveControl: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

// Plain: flies straight toward the wanted position (in 3D) at the flying speed.
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (!hoversInPlace) mob.setNoGravity(false);
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        mob.setNoGravity(true);
        Vec3 delta = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        double dist = delta.length();
        if (dist < 1.0E-4) return;
        double base = mob.onGround() ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : mob.getAttributeValue(Attributes.FLYING_SPEED);
        double step = Math.min(dist, speedModifier * base);
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * 180.0F / (float) Math.PI) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        double h = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float pitch = (float) (-(Mth.atan2(delta.y, h) * 180.0F / (float) Math.PI));
        mob.setXRot(rotlerp(mob.getXRot(), pitch, maxTurn));
        // Moves the mob directly by up to the step; Minecraft only sets speed and vertical input
        // here and leaves motion to the mob's travel.
        mob.move(MoverType.SELF, delta.scale(step / dist));
        mob.setSpeed((float) step);
    }
}
