// Stand-in for Minecraft 1.21.1's AbstractMinecart: plain, only what Sydaza calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Plain: no rail following; the cart rolls with its motion and slows down. On a rail the rail's pass hook runs
// and a tick's move is held to the rail's top speed, as in the game.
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
        BlockPos pos = blockPosition();
        BlockState state = level().getBlockState(pos);
        double max = Double.MAX_VALUE;
        if (state.getBlock() instanceof BaseRailBlock rail) {
            if (!level().isClientSide()) rail.onMinecartPass(state, level(), pos, this);
            max = rail.getRailMaxSpeed(state, level(), pos, this);
        }
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-7) {
            double speed = motion.horizontalDistance();
            move(MoverType.SELF, speed > max ? motion.multiply(max / speed, 1.0, max / speed) : motion);
            setDeltaMovement(motion.scale(onGround() ? 0.5 : 0.95));
        }
    }

    @Override
    public void push(Entity entity) {
        if (level().isClientSide() || entity.noPhysics || noPhysics || hasPassenger(entity)) return;
        // Past the guards, the game's minecart applies its own pushing between carts and along
        // rails; this stub falls back to the plain entity push.
        super.push(entity);
    }

    public boolean hasPassenger(Entity entity) {
        return getPassengers().contains(entity);
    }

    public enum Type {
        RIDEABLE, CHEST, FURNACE, TNT, SPAWNER, HOPPER, COMMAND_BLOCK
    }
}
