// Stand-in for Minecraft 1.21.1's ItemSupplier: plain, only what Sydaza calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
