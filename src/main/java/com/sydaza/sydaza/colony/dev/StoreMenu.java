/*
 * Puts the colony store and the player's inventory into one chest menu and decides for each
 * server-side click how to handle it, based on StoreAccess.access. FREE clicks pass straight
 * through and DENIED clicks are dropped. PAYING clicks are checked by diffing the store before and
 * after the normal click handling; the items added or removed are then charged through
 * StoreAccess.settle. The menu also closes once access becomes DENIED.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonySavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Chest menu over a colony store. Opening the store costs nothing; for paying
 * players every click that moves items in or out of the store is settled through
 * {@link StoreAccess}, and rolled back from a snapshot if the settlement fails.
 */
public class StoreMenu extends ChestMenu {
    /**
     * Always the same container that is handed to ChestMenu, so slots 0 to its size minus one are
     * the store's own slots.
     */
    private final Container store;
    private final ColonySavedData.Colony colony;

    public StoreMenu(MenuType<?> type, int id, Inventory playerInv, Container store, int rows,
                     ColonySavedData.Colony colony) {
        super(type, id, playerInv, store, rows);
        this.store = store;
        this.colony = colony;
    }

    @Override
    public boolean stillValid(Player player) {
        // The access check runs only on the server, where the player is a ServerPlayer; a
        // client-side player only needs the normal distance check to pass.
        return super.stillValid(player)
                && (!(player instanceof ServerPlayer sp) || StoreAccess.access(sp, colony) != StoreAccess.Access.DENIED);
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (!(player instanceof ServerPlayer sp)) {
            super.clicked(slotId, button, type, player);
            return;
        }
        StoreAccess.Access gate = StoreAccess.access(sp, colony);
        if (gate == StoreAccess.Access.PAYING) {
            int rows = store.getContainerSize();
            // thrown items land in the world, so such a click cannot be rolled back afterwards
            boolean undoable = type != ClickType.THROW;
            // Only a throw from an empty cursor on a store slot is checked in advance. Button 0
            // throws one item and any other button throws the whole stack, so the canTake check
            // uses 1 or the full count.
            if (!undoable && getCarried().isEmpty() && slotId >= 0 && slotId < rows) {
                ItemStack clicked = store.getItem(slotId);
                if (!clicked.isEmpty() && !StoreAccess.canTake(sp, colony, List.of(
                        clicked.copyWithCount(button == 0 ? 1 : clicked.getCount())))) {
                    StoreAccess.tellRefused(sp, colony);
                    return;
                }
            }
            // Snapshots of the store, the player inventory and the carried stack are taken before
            // super.clicked, because a failed settlement restores all three.
            ItemStack[] before = snapshot(store);
            var inventory = sp.getInventory();
            ItemStack[] playerBefore = snapshot(inventory);
            ItemStack carriedBefore = getCarried().copy();
            super.clicked(slotId, button, type, player);
            List<ItemStack> taken = new ArrayList<>();
            List<ItemStack> given = new ArrayList<>();
            // Per slot, a count change of the same item counts as a partial move, and any other
            // change counts as the whole old stack leaving and the whole new stack arriving. For
            // example, 10 stone becoming 4 stone gives taken 6 stone, while 5 dirt becoming 3 sand
            // gives taken 5 dirt and given 3 sand.
            for (int i = 0; i < rows; i++) {
                ItemStack was = before[i];
                ItemStack now = store.getItem(i);
                if (ItemStack.isSameItemSameComponents(was, now)) {
                    int delta = now.getCount() - was.getCount();
                    if (delta > 0) {
                        given.add(now.copyWithCount(delta));
                    } else if (delta < 0) {
                        taken.add(was.copyWithCount(-delta));
                    }
                } else {
                    if (!was.isEmpty()) {
                        taken.add(was.copy());
                    }
                    if (!now.isEmpty()) {
                        given.add(now.copy());
                    }
                }
            }
            // Clicks that only move items inside the player inventory leave the store unchanged
            // and are never settled.
            if (taken.isEmpty() && given.isEmpty()) {
                return;
            }
            // The last argument is true only for a throw, whose items have already left the menu.
            if (!StoreAccess.settle(sp, colony, taken, given, !undoable)) {
                for (int i = 0; i < rows; i++) {
                    store.setItem(i, before[i]);
                }
                for (int i = 0; i < playerBefore.length; i++) {
                    inventory.setItem(i, playerBefore[i]);
                }
                setCarried(carriedBefore);
                // The store is marked changed so the restored contents are saved.
                store.setChanged();
            }
            return;
        }
        // Any other gate, meaning DENIED, ignores the click completely.
        if (gate == StoreAccess.Access.FREE) {
            super.clicked(slotId, button, type, player);
        }
    }

    /**
     * Returns deep copies, so later changes to the container's stacks cannot change the snapshot.
     */
    private static ItemStack[] snapshot(Container container) {
        ItemStack[] copy = new ItemStack[container.getContainerSize()];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = container.getItem(i).copy();
        }
        return copy;
    }
}
