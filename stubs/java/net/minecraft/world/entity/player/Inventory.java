// Stand-in for Minecraft 1.21.1's Inventory: plain, only what Sydaza calls.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;
    public static final int[] ALL_ARMOR_SLOTS = {0, 1, 2, 3};
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int index) {
        return index >= 0 && index < SELECTION_SIZE;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable()
                && dest.getCount() < getMaxStackSize(dest);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return NOT_FOUND_INDEX;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return NOT_FOUND_INDEX;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return NOT_FOUND_INDEX;
    }

    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int max, Container craftSlots) {
        int count = 0;
        boolean countOnly = max == 0;
        count += ContainerHelper.clearOrCountMatchingItems(this, predicate, max - count, countOnly);
        count += ContainerHelper.clearOrCountMatchingItems(craftSlots, predicate, max - count, countOnly);
        ItemStack carried = player.containerMenu.getCarried();
        if (!carried.isEmpty() && predicate.test(carried)) {
            int n = countOnly ? carried.getCount() : Math.min(max - count, carried.getCount());
            if (!countOnly) carried.shrink(n);
            count += n;
            if (carried.isEmpty()) player.containerMenu.setCarried(ItemStack.EMPTY);
        }
        return count;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
        return slot == NOT_FOUND_INDEX ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            existing = stack.copyWithCount(0);
            setItem(slot, existing);
        }
        int room = Math.min(count, getMaxStackSize(existing) - existing.getCount());
        if (room <= 0) return count;
        existing.grow(room);
        return count - room;
    }

    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }

    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    // Puts as much of the stack as fits; the stack shrinks by what went in.
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                items.set(slot, stack.copyAndClear());
                return true;
            }
        } else {
            int original = stack.getCount();
            while (!stack.isEmpty()) {
                int before = stack.getCount();
                stack.setCount(slot == -1 ? addResource(stack) : addResource(slot, stack));
                if (stack.getCount() == before) break;
            }
            // Unlike Minecraft, where a stack that only partly fits makes add return false for a
            // non-creative player, this stub returns true once any of it went in.
            if (stack.isEmpty() || stack.getCount() < original && !player.getAbilities().instabuild) return true;
        }
        if (player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return false;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
            if (slot == NOT_FOUND_INDEX) {
                player.drop(stack, false);
                break;
            }
            int room = stack.getMaxStackSize() - getItem(slot).getCount();
            // Minecraft sends the server player a slot update packet here; this stub only counts a
            // change through setChanged.
            if (add(slot, stack.split(room)) && sendPacket) setChanged();
        }
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    private NonNullList<ItemStack> listFor(int[] index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index[0] < list.size()) return list;
            index[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int[] i = {slot};
        NonNullList<ItemStack> list = listFor(i);
        return list != null && !list.get(i[0]).isEmpty() ? ContainerHelper.removeItem(list, i[0], amount) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = listFor(i);
        if (list == null || list.get(i[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = list.get(i[0]);
        list.set(i[0], ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> list = listFor(i);
        if (list != null) list.set(i[0], stack);
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = listFor(i);
        return list == null ? ItemStack.EMPTY : list.get(i[0]);
    }

    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        return items.get(selected).getDestroySpeed(state);
    }

    public ListTag save(ListTag list) {
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < items.size(); i++) saveSlot(list, registries, items.get(i), i);
        for (int i = 0; i < armor.size(); i++) saveSlot(list, registries, armor.get(i), i + 100);
        for (int i = 0; i < offhand.size(); i++) saveSlot(list, registries, offhand.get(i), i + 150);
        return list;
    }

    private static void saveSlot(ListTag list, HolderLookup.Provider registries, ItemStack stack, int slot) {
        if (stack.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        list.add(stack.save(registries, tag));
    }

    public void load(ListTag list) {
        items.clear();
        armor.clear();
        offhand.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(player.registryAccess(), tag).orElse(ItemStack.EMPTY);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < armor.size() + 100) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < offhand.size() + 150) offhand.set(slot - 150, stack);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) return false;
            }
        }
        return true;
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    public Component getDisplayName() {
        return getName();
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    /**
     * Minecraft checks that the given player is within reach of this inventory's owner; this stub
     * only checks that the given player is alive.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
            }
        }
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        return contains(s -> !s.isEmpty() && s.is(tag));
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (predicate.test(s)) return true;
            }
        }
        return false;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? getSelected() : offhand.get(0);
            case HUMANOID_ARMOR -> armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }
}
