// Stand-in for Minecraft 1.21.1's Camera: sits at its entity's eyes.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Camera {
    @Nullable private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        // This camera stays at the eyes even when detached; vanilla moves a detached camera back
        // from the entity for third-person view.
        this.position = entity.getEyePosition(partialTick);
        this.xRot = entity.getViewXRot(partialTick);
        this.yRot = entity.getViewYRot(partialTick);
    }

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return BlockPos.containing(position);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public boolean isInitialized() {
        return entity != null;
    }

    public FogType getFluidInCamera() {
        if (entity == null) return FogType.NONE;
        if (entity.isInLava()) return FogType.LAVA;
        if (entity.isUnderWater()) return FogType.WATER;
        return FogType.NONE;
    }
}
