// Stand-in for Minecraft 1.21.1's ItemEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private float health = 5.0F;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        // No gravity or stack merging happens in this stub's tick, so a dropped item keeps
        // drifting on its starting motion, unlike the game, which pulls items down every tick and
        // merges nearby matching stacks.
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-6) {
            move(MoverType.SELF, motion);
            setDeltaMovement(motion.scale(onGround() ? 0.5 : 0.9));
        }
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide() && age >= lifespan) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || (target != null && !target.equals(player.getUUID()))) return;
        int count = item.getCount();
        if (player.getInventory().add(item)) {
            player.take(this, count);
            if (item.isEmpty()) discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client calls return false here where the game returns true, and no item is spared,
        // unlike the game, which protects fire-resistant items from fire and nether stars from
        // explosions.
        if (isInvulnerableTo(source) || level().isClientSide()) return false;
        health -= amount;
        if (health <= 0) discard();
        return true;
    }

    public int getAge() {
        return age;
    }

    public void setPickUpDelay(int delay) {
        this.pickupDelay = delay;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public void setNeverPickUp() {
        this.pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        this.age = INFINITE_LIFETIME;
    }

    public void setExtendedLifetime() {
        this.age = -6000;
    }

    public void makeFakeItem() {
        setNeverPickUp();
        this.age = lifespan - 1;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        // Only players are looked up in this stub; the game finds any entity with the thrower's
        // UUID on the server.
        return thrower == null ? null : level().getPlayerByUUID(thrower);
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    @Nullable
    public UUID getTarget() {
        return target;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        if (tag.contains("Item", Tag.TAG_COMPOUND)) setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        if (item.isEmpty()) discard();
    }
}
