// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, carried stack and the click logic (no network sync).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int CARRIED_SLOT_SIZE = Integer.MAX_VALUE;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minSize) {
        if (data.getCount() < minSize) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minSize);
        }
    }

    public boolean isValidSlotIndex(int slotIndex) {
        return slotIndex == -1 || slotIndex == SLOT_CLICKED_OUTSIDE || slotIndex < slots.size();
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> out = NonNullList.create();
        for (Slot s : slots) out.add(s.getItem());
        return out;
    }

    /** No client to synchronise with: nothing to send. */
    public void broadcastChanges() {
    }

    /**
     * Like broadcastChanges, these do nothing, unlike the game, which sends slot, carried-stack
     * and data changes to the player's client.
     */
    public void broadcastFullState() {
    }

    public void sendAllDataToRemote() {
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
    }

    public void setRemoteCarried(ItemStack stack) {
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The game wraps this call so that any exception becomes a crash report naming the slot
        // and click type; here exceptions propagate as they are.
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        // Drag clicks are dropped outright: unlike the game, which spreads the carried stack over
        // the dragged slots in start, add-slot and end steps, no quick-craft state exists here.
        if (clickType == ClickType.QUICK_CRAFT) return;
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack slotStack = slot.getItem();
                ItemStack carriedStack = getCarried();
                if (!carriedStack.overrideStackedOnOther(slot, action, player)
                        && !slotStack.overrideOtherStackedOnMe(carriedStack, slot, action, player, createCarriedSlotAccess())) {
                    if (slotStack.isEmpty()) {
                        if (!carriedStack.isEmpty()) {
                            int n = action == ClickAction.PRIMARY ? carriedStack.getCount() : 1;
                            setCarried(slot.safeInsert(carriedStack, n));
                        }
                    } else if (slot.mayPickup(player)) {
                        if (carriedStack.isEmpty()) {
                            int n = action == ClickAction.PRIMARY ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                            slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                                setCarried(taken);
                                slot.onTake(player, taken);
                            });
                        } else if (slot.mayPlace(carriedStack)) {
                            if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                                int n = action == ClickAction.PRIMARY ? carriedStack.getCount() : 1;
                                setCarried(slot.safeInsert(carriedStack, n));
                            } else if (carriedStack.getCount() <= slot.getMaxStackSize(carriedStack)) {
                                setCarried(slotStack);
                                slot.setByPlayer(carriedStack);
                            }
                        } else if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                            slot.tryRemove(slotStack.getCount(), carriedStack.getMaxStackSize() - carriedStack.getCount(), player)
                                    .ifPresent(taken -> {
                                        carriedStack.grow(taken.getCount());
                                        slot.onTake(player, taken);
                                    });
                        }
                    }
                    slot.setChanged();
                }
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            if (slotId < 0) return;
            ItemStack fromInventory = inventory.getItem(button);
            Slot slot = slots.get(slotId);
            ItemStack slotStack = slot.getItem();
            if (!fromInventory.isEmpty() || !slotStack.isEmpty()) {
                if (fromInventory.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        inventory.setItem(button, slotStack);
                        slot.setByPlayer(ItemStack.EMPTY);
                        slot.onTake(player, slotStack);
                    }
                } else if (slotStack.isEmpty()) {
                    if (slot.mayPlace(fromInventory)) {
                        int max = slot.getMaxStackSize(fromInventory);
                        if (fromInventory.getCount() > max) slot.setByPlayer(fromInventory.split(max));
                        else {
                            inventory.setItem(button, ItemStack.EMPTY);
                            slot.setByPlayer(fromInventory);
                        }
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
                    int max = slot.getMaxStackSize(fromInventory);
                    // When the inventory stack is over the slot's limit, the game splits it into
                    // the slot and moves the slot's old stack into the inventory or drops it; this
                    // stub leaves both stacks as they are.
                    if (fromInventory.getCount() <= max) {
                        inventory.setItem(button, slotStack);
                        slot.setByPlayer(fromInventory);
                        slot.onTake(player, slotStack);
                    }
                }
            }
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int n = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(n, Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack carriedStack = getCarried();
            if (!carriedStack.isEmpty() && (!slot.hasItem() || !slot.mayPickup(player))) {
                for (int pass = 0; pass < 2; pass++) {
                    for (Slot other : slots) {
                        if (carriedStack.getCount() >= carriedStack.getMaxStackSize()) break;
                        ItemStack s = other.getItem();
                        if (other.hasItem() && ItemStack.isSameItemSameComponents(s, carriedStack) && other.mayPickup(player)
                                && canTakeItemForPickAll(carriedStack, other)
                                && (pass != 0 || s.getCount() != s.getMaxStackSize())) {
                            ItemStack taken = other.safeTake(s.getCount(),
                                    carriedStack.getMaxStackSize() - carriedStack.getCount(), player);
                            carriedStack.grow(taken.getCount());
                        }
                    }
                }
            }
        }
    }

    private SlotAccess createCarriedSlotAccess() {
        return new SlotAccess() {
            @Override
            public ItemStack get() {
                return getCarried();
            }

            @Override
            public boolean set(ItemStack stack) {
                setCarried(stack);
                return true;
            }
        };
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void removed(Player player) {
        ItemStack carriedStack = getCarried();
        if (!carriedStack.isEmpty()) {
            // The game does this only for a server player and treats one who has disconnected like
            // a dead one; this stub runs for any player and checks only isAlive.
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(carriedStack);
            else player.drop(carriedStack, false);
            setCarried(ItemStack.EMPTY);
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.removeItemNoUpdate(i);
            if (s.isEmpty()) continue;
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(s);
            else player.drop(s, false);
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int data) {
        dataSlots.get(id).set(data);
    }

    public abstract boolean stillValid(Player player);

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public static int getRedstoneSignalFromContainer(@Nullable Container container) {
        if (container == null) return 0;
        float fill = 0.0F;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty()) fill += (float) s.getCount() / container.getMaxStackSize(s);
        }
        fill /= container.getContainerSize();
        return (int) Math.floor(fill * 14.0F) + (fill > 0 ? 1 : 0);
    }

    /** Adds the 27 inventory slots and the 9 hotbar slots of a player's inventory. */
    void addPlayerInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }
}
