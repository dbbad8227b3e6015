package com.sydaza.sydaza.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Le flotteur de la pêche à la lave.
 *
 * <p>Serveur : oscillation calme autour de sa base quand il flotte, immersion saccadée quand
 * ça mord.</p>
 */
public class LavaBobberEntity extends Entity implements ItemSupplier {

    private double baseY;
    private boolean dipping;

    public LavaBobberEntity(EntityType<? extends LavaBobberEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, only tick's setPos moves the bobber, and it never
        // collides.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Pose le flotteur à la surface de la lave et fige sa base. */
    public void place(double x, double surfaceY, double z) {
        // baseY stays 0 until place is called. It is not saved, which is fine because the bobber
        // never is.
        this.baseY = surfaceY;
        this.setPos(x, surfaceY, z);
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack(Items.FIRE_CHARGE);
    }

    public void setDipping(boolean dipping) {
        this.dipping = dipping;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            // While dipping, the offset swings between -0.34 and -0.22 about every 5 ticks. While
            // floating, it moves ±0.03 over about 25 ticks.
            double offset = this.dipping
                    ? -0.28D + 0.06D * Math.sin(this.tickCount * 1.2D)
                    : 0.03D * Math.sin(this.tickCount * 0.25D);
            this.setPos(this.getX(), this.baseY + offset, this.getZ());
        }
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

    /** Non cliquable. */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /** Éphémère : jamais sauvegardé avec le chunk. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
