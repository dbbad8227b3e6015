// Stand-in for Minecraft 1.21.1's AbstractMinecartContainer: plain, only what Sydaza calls.
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class AbstractMinecartContainer extends AbstractMinecart implements ContainerEntity {
    private NonNullList<ItemStack> itemStacks = NonNullList.withSize(36, ItemStack.EMPTY);
    @Nullable
    private ResourceKey<LootTable> lootTable;

    protected AbstractMinecartContainer(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecartContainer(EntityType<?> type, double x, double y, double z, Level level) {
        super(type, level, x, y, z);
    }

    @Override
    public void destroy(DamageSource source) {
        super.destroy(source);
        if (!level().isClientSide()) Containers.dropContents(level(), this, this);
    }

    @Override
    public ItemStack getItem(int slot) {
        // Unlike the game, no slot access here unpacks the loot table first, so a loot table that
        // has been set never fills the slots.
        return itemStacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(itemStacks, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = itemStacks.get(slot);
        itemStacks.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : itemStacks) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return !isRemoved() && player.distanceToSqr(this) <= 64.0;
    }

    @Override
    public void clearContent() {
        itemStacks.clear();
    }

    @Override
    public NonNullList<ItemStack> getItemStacks() {
        return itemStacks;
    }

    @Override
    public void clearItemStacks() {
        itemStacks = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
    }

    @Nullable
    @Override
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    @Override
    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!level().isClientSide()) player.openMenu(this);
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return createMenu(id, inventory);
    }

    protected abstract AbstractContainerMenu createMenu(int id, Inventory inventory);

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The game also saves a loot table seed next to the table; this stub keeps no seed and
        // writes none.
        if (lootTable != null) tag.putString("LootTable", lootTable.location().toString());
        else ContainerHelper.saveAllItems(tag, itemStacks, registryAccess());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        clearItemStacks();
        if (tag.contains("LootTable", 8)) {
            lootTable = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")));
        } else {
            ContainerHelper.loadAllItems(tag, itemStacks, registryAccess());
        }
    }
}
