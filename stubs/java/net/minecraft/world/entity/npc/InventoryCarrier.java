// Stand-in for Minecraft 1.21.1's InventoryCarrier: plain, only what Sydaza calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;

public interface InventoryCarrier {
    SimpleContainer getInventory();
}
