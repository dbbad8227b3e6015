// Stand-in for Minecraft 1.21.1's VehicleEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    private float damage;
    private int hurtTime;

    public VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Defines nothing, unlike the game, where damage, hurt time and hurt direction are synched to
     * clients; here damage and hurt time are plain fields.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isInvulnerableTo(source)) return true;
        hurtTime = 10;
        damage += amount * 10.0F;
        boolean creative = source.getEntity() instanceof Player player && player.getAbilities().instabuild;
        if (creative || damage > 40.0F) {
            if (!creative && level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) destroy(source);
            else discard();
        }
        return true;
    }

    public void destroy(DamageSource source) {
        destroy(getDropItem());
    }

    protected void destroy(Item item) {
        kill();
        ItemStack stack = new ItemStack(item);
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, getCustomName());
        spawnAtLocation(stack);
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public int getHurtTime() {
        return hurtTime;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (damage > 0.0F) damage -= 1.0F;
    }

    protected abstract Item getDropItem();
}
