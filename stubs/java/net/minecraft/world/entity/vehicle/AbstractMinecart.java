// Stand-in for Minecraft 1.21.1's AbstractMinecart: plain, only what Sydaza calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Plain: no rail following; the cart rolls with its motion and slows down.
public abstract class AbstractMinecart extends VehicleEntity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        this(type, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public abstract Type getMinecartType();

    public int getDefaultDisplayOffset() {
        return 6;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(getDropItem());
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-7) {
            move(MoverType.SELF, motion);
            setDeltaMovement(motion.scale(onGround() ? 0.5 : 0.95));
        }
    }

    @Override
    public void push(Entity entity) {
        if (level().isClientSide() || entity.noPhysics || noPhysics || hasPassenger(entity)) return;
        super.push(entity);
    }

    public boolean hasPassenger(Entity entity) {
        return getPassengers().contains(entity);
    }

    public enum Type {
        RIDEABLE, CHEST, FURNACE, TNT, SPAWNER, HOPPER, COMMAND_BLOCK
    }
}
