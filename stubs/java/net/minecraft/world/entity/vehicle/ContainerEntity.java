// Stand-in for Minecraft 1.21.1's ContainerEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Unlike the game's interface, it has no loot seed and none of the default helper methods.
 */
public interface ContainerEntity extends Container, MenuProvider {
    NonNullList<ItemStack> getItemStacks();

    void clearItemStacks();

    @Nullable
    ResourceKey<LootTable> getLootTable();

    void setLootTable(@Nullable ResourceKey<LootTable> lootTable);
}
