// Stand-in for Minecraft 1.21.1's MinecartHopper: plain, only what Sydaza calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's hopper minecart, it has no tick of its own, so it never pulls items in, and no
 * activator-rail hook sets the enabled flag.
 */
public class MinecartHopper extends AbstractMinecartContainer {
    private boolean enabled = true;

    public MinecartHopper(EntityType<? extends MinecartHopper> type, Level level) {
        super(type, level);
        clearItemStacks();
    }

    @Override
    public Type getMinecartType() {
        return Type.HOPPER;
    }

    @Override
    public int getContainerSize() {
        return 5;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected Item getDropItem() {
        return Items.HOPPER_MINECART;
    }

    // The stand-in has no hopper screen.
    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Enabled", enabled);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
    }
}
