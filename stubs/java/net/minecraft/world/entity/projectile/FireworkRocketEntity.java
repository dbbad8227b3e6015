// Stand-in for Minecraft 1.21.1's FireworkRocketEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

// Plain: rises straight up for its flight time, then is removed; the burst itself is visual only.
public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack stack = ItemStack.EMPTY;
    private int life;
    private int lifetime = 20;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.stack = stack.copy();
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        // This stub gives 20 ticks per flight step with no random part, while Minecraft gives 10
        // per step plus a few random ticks and adds nothing for a missing component.
        lifetime = 20 * (1 + (fireworks != null ? fireworks.flightDuration() : 1));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        setPos(getX(), getY() + 0.5, getZ());
        if (!level().isClientSide() && ++life > lifetime) discard();
    }

    @Override
    public ItemStack getItem() {
        return stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Life", life);
        tag.putInt("LifeTime", lifetime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getInt("Life");
        lifetime = tag.getInt("LifeTime");
    }
}
