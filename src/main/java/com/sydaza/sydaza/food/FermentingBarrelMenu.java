package com.sydaza.sydaza.food;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Menu de la cuve : l'eau à gauche, les trois ingrédients en colonne devant la flèche, la jauge,
 * puis les bouteilles vides en haut et les fioles prêtes en bas. Les valeurs de la cuve arrivent
 * par ses cinq données (progression, durée, portions, boisson, étape).
 */
public class FermentingBarrelMenu extends AbstractContainerMenu {

    private static final int BARREL_SLOTS = FermentingBarrelBlockEntity.SIZE;
    private static final int INVENTORY_END = BARREL_SLOTS + 27;
    private static final int HOTBAR_END = INVENTORY_END + 9;

    private final Container barrel;
    private final ContainerData data;

    /** Client side: an empty copy, filled by the server's slot and data updates. */
    public FermentingBarrelMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(FermentingBarrelBlockEntity.SIZE),
                new SimpleContainerData(FermentingBarrelBlockEntity.DATA_COUNT));
    }

    public FermentingBarrelMenu(int containerId, Inventory inventory, Container barrel, ContainerData data) {
        super(FoodRegistries.BARREL_MENU.get(), containerId);
        checkContainerSize(barrel, FermentingBarrelBlockEntity.SIZE);
        checkContainerDataCount(data, FermentingBarrelBlockEntity.DATA_COUNT);
        this.barrel = barrel;
        this.data = data;

        addSlot(new BarrelSlot(barrel, FermentingBarrelBlockEntity.WATER, 17, 35));
        for (int i = 0; i < 3; i++) {
            addSlot(new BarrelSlot(barrel, FermentingBarrelBlockEntity.FIRST_INGREDIENT + i, 44, 17 + i * 18));
        }
        addSlot(new BarrelSlot(barrel, FermentingBarrelBlockEntity.BOTTLES, 134, 17));
        addSlot(new BarrelSlot(barrel, FermentingBarrelBlockEntity.OUTPUT, 134, 53));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    /** Ticks elapsed in the current brew. */
    public int progress() {
        return data.get(0);
    }

    /** Ticks the current brew takes. */
    public int duration() {
        return data.get(1);
    }

    /** Vials left in the brew shown. */
    public int servings() {
        return data.get(2);
    }

    /** 0 empty, 1 fermenting, 2 ready. */
    public int stage() {
        return data.get(4);
    }

    /** The drink shown; the data holds its registry id plus one, 0 for none. */
    public Item drink() {
        int id = data.get(3);
        return id <= 0 ? Items.AIR : BuiltInRegistries.ITEM.byId(id - 1);
    }

    @Override
    public boolean stillValid(Player player) {
        return barrel.stillValid(player);
    }

    /** Shift-click: barrel to inventory; from the inventory, each item to the slot that takes it. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < BARREL_SLOTS) {
            if (!moveItemStackTo(stack, BARREL_SLOTS, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else if (FermentingBarrelBlockEntity.accepts(FermentingBarrelBlockEntity.WATER, stack)) {
            if (!moveItemStackTo(stack, FermentingBarrelBlockEntity.WATER, FermentingBarrelBlockEntity.WATER + 1, false)) return ItemStack.EMPTY;
        } else if (FermentingBarrelBlockEntity.accepts(FermentingBarrelBlockEntity.BOTTLES, stack)) {
            if (!moveItemStackTo(stack, FermentingBarrelBlockEntity.BOTTLES, FermentingBarrelBlockEntity.BOTTLES + 1, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, FermentingBarrelBlockEntity.FIRST_INGREDIENT, FermentingBarrelBlockEntity.FIRST_INGREDIENT + 3, false)) {
            // Nothing fits the barrel: swap between the main inventory and the hotbar.
            boolean moved = index < INVENTORY_END
                    ? moveItemStackTo(stack, INVENTORY_END, HOTBAR_END, false)
                    : moveItemStackTo(stack, BARREL_SLOTS, INVENTORY_END, false);
            if (!moved) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    /** A barrel slot takes only what the barrel accepts there; the output is take-only. */
    private static class BarrelSlot extends Slot {
        BarrelSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return FermentingBarrelBlockEntity.accepts(getContainerSlot(), stack);
        }
    }
}
