package com.sydaza.sydaza.decor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible mount of a sitter on a chair. It goes away as soon as nobody sits on it or the
 * chair under it is gone; it is never saved.
 */
public class DecorSeatEntity extends Entity {

    public DecorSeatEntity(EntityType<DecorSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && (!isVehicle()
                || !(level().getBlockState(blockPosition()).getBlock() instanceof ChairBlock))) {
            discard();
        }
    }

    /** The sitter gets up on top of the chair rather than inside it. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return Vec3.atBottomCenterOf(blockPosition().above());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
