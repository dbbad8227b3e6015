// Stand-in for Minecraft 1.21.1's HopperBlockEntity: plain, five slots and the static insertion helper (no item transfer ticks).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    // Puts as much of the stack as fits into the destination (through the given face for sided containers);
    // returns what is left.
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack, @Nullable Direction direction) {
        if (destination instanceof WorldlyContainer sided && direction != null) {
            for (int slot : sided.getSlotsForFace(direction)) {
                if (stack.isEmpty()) break;
                stack = tryMoveInItem(destination, stack, slot, direction);
            }
        } else {
            for (int slot = 0; slot < destination.getContainerSize() && !stack.isEmpty(); slot++) {
                stack = tryMoveInItem(destination, stack, slot, direction);
            }
        }
        return stack;
    }

    private static ItemStack tryMoveInItem(Container destination, ItemStack stack, int slot, @Nullable Direction direction) {
        if (!destination.canPlaceItem(slot, stack)) return stack;
        if (destination instanceof WorldlyContainer sided && !sided.canPlaceItemThroughFace(slot, stack, direction)) return stack;
        ItemStack current = destination.getItem(slot);
        if (current.isEmpty()) {
            // Splits off at most the destination's limit, while Minecraft puts the whole incoming
            // stack into an empty slot.
            int n = Math.min(stack.getCount(), destination.getMaxStackSize(stack));
            destination.setItem(slot, stack.split(n));
            destination.setChanged();
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            // Capped by the container's limit, while Minecraft caps the merge by the incoming
            // item's maximum stack size.
            int n = Math.min(destination.getMaxStackSize(current) - current.getCount(), stack.getCount());
            if (n > 0) {
                stack.shrink(n);
                current.grow(n);
                destination.setChanged();
            }
        }
        return stack;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.hopper");
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        if (!tryLoadLootTable(tag)) ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!trySaveLootTable(tag)) ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }
}
