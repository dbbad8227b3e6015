/*
 * Collects a colony's item containers into one ordered list and reads or changes stock across
 * them. containers() rebuilds the list on each call, and count, take, insert and foods all walk
 * it, so its order decides which stores are drained or filled first. take checks the full amount
 * before removing anything, so a short supply leaves every container untouched. No state is kept
 * between calls.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonySavedData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Colony storage: the deposit chest, the silo, and the chests and barrels
 * around warehouse zones.
 */
public final class ColonyStorage {
    private ColonyStorage() {
    }

    /** Horizontal reach around a warehouse zone in which chests and barrels count as storage. */
    public static final int WAREHOUSE_RADIUS = 4;

    /** The deposit chest first, then the silo if loaded, then chests and
     *  barrels around loaded warehouse zones. */
    public static List<Container> containers(ServerLevel level, ColonySavedData.Colony colony) {
        List<Container> result = new ArrayList<>();
        // The deposit chest is added without any check, so it is always first and is drained first
        // by take.
        result.add(colony.chest);
        if (colony.silo != null && level.isLoaded(colony.silo)
                && level.getBlockEntity(colony.silo) instanceof Container silo) {
            result.add(silo);
        }
        Set<BlockPos> seen = new HashSet<>();
        // Seeding with the silo stops a warehouse zone that covers the silo from listing it twice;
        // the same set also drops chests reached by two overlapping zones.
        if (colony.silo != null) seen.add(colony.silo);
        for (ColonyDevState.Zone z : colony.dev.zones) {
            if (z.type() != ColonyDevState.ZoneType.WAREHOUSE) continue;
            if (!level.isLoaded(z.pos())) continue;
            // With a radius of 4 this box is 9 by 5 by 9, so each loaded warehouse zone scans 405
            // positions per call.
            for (BlockPos p : BlockPos.betweenClosed(
                    z.pos().offset(-WAREHOUSE_RADIUS, -2, -WAREHOUSE_RADIUS),
                    z.pos().offset(WAREHOUSE_RADIUS, 2, WAREHOUSE_RADIUS))) {
                if (!level.isLoaded(p)) continue;
                var be = level.getBlockEntity(p);
                if ((be instanceof ChestBlockEntity || be instanceof BarrelBlockEntity)
                        && seen.add(p.immutable())) {
                    result.add((Container) be);
                }
            }
        }
        return result;
    }

    public static int count(ServerLevel level, ColonySavedData.Colony colony,
                            Predicate<ItemStack> match) {
        int total = 0;
        for (Container c : containers(level, colony)) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (!s.isEmpty() && match.test(s)) total += s.getCount();
            }
        }
        return total;
    }

    /** Removes count items matching the predicate, spread across all stores,
     *  but only if that many are available. */
    public static boolean take(ServerLevel level, ColonySavedData.Colony colony,
                               Predicate<ItemStack> match, int count) {
        List<Container> containers = containers(level, colony);
        int have = 0;
        for (Container c : containers) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (!s.isEmpty() && match.test(s)) have += s.getCount();
            }
        }
        // All or nothing: with 3 matching items and a count of 5 this returns false before
        // anything is removed.
        if (have < count) return false;
        int left = count;
        for (Container c : containers) {
            for (int i = 0; i < c.getContainerSize() && left > 0; i++) {
                ItemStack s = c.getItem(i);
                if (!s.isEmpty() && match.test(s)) {
                    // removeItem returns what it actually took. For example, left 5 with a slot of
                    // 3 removes 3, leaving 2; a later slot of 64 then gives up only 2.
                    left -= c.removeItem(i, Math.min(left, s.getCount())).getCount();
                }
            }
            // Runs for each container visited, even one that held no matches, until the count is
            // met.
            c.setChanged();
            if (left <= 0) break;
        }
        return true;
    }

    /** Exact-item convenience wrapper around the predicate form. */
    public static boolean take(ServerLevel level, ColonySavedData.Colony colony,
                               Item item, int count) {
        return take(level, colony, s -> s.is(item), count);
    }

    /** Stocks a stack into the deposit chest first, then the warehouse
     *  containers (the silo is skipped); returns whatever did not fit. */
    public static ItemStack insert(ServerLevel level, ColonySavedData.Colony colony,
                                   ItemStack stack) {
        // Whatever the deposit chest's addItem returns is treated as the leftover still to place.
        ItemStack rest = colony.chest.addItem(stack);
        if (rest.isEmpty()) return ItemStack.EMPTY;
        // skip the deposit chest (already tried) and the silo
        for (Container c : containers(level, colony)) {
            // The deposit chest is matched by identity, but the silo only by its block position,
            // since only its position is stored on the colony.
            if (c == colony.chest
                    || (colony.silo != null && c instanceof net.minecraft.world.level.block.entity.BlockEntity be
                        && be.getBlockPos().equals(colony.silo))) {
                continue;
            }
            rest = addTo(c, rest);
            if (rest.isEmpty()) return ItemStack.EMPTY;
        }
        return rest;
    }

    private static ItemStack addTo(Container c, ItemStack stack) {
        // Works on a copy, so the caller's stack is not changed by the moves below.
        ItemStack rest = stack.copy();
        for (int i = 0; i < c.getContainerSize() && !rest.isEmpty(); i++) {
            ItemStack slot = c.getItem(i);
            if (slot.isEmpty()) {
                c.setItem(i, rest);
                rest = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(slot, rest)
                    && slot.getCount() < slot.getMaxStackSize()) {
                // Tops up a matching stack only up to its limit. For example, a slot at 60 of 64
                // and 10 remaining moves 4, leaving 6 for later slots.
                int moved = Math.min(rest.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                rest.shrink(moved);
            }
        }
        c.setChanged();
        return rest;
    }

    /** The distinct food items held in the colony's stores. */
    public static Set<Item> foods(ServerLevel level, ColonySavedData.Colony colony) {
        Set<Item> result = new HashSet<>();
        for (Container c : containers(level, colony)) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                // Any stack with a food component counts, and the set keeps each item once
                // whatever its count.
                if (!s.isEmpty() && s.has(DataComponents.FOOD)) {
                    result.add(s.getItem());
                }
            }
        }
        return result;
    }
}
