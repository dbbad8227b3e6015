// Stand-in for Minecraft 1.21.1's PlayerEnderChestContainer: a player's 27-slot ender chest.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PlayerEnderChestContainer extends SimpleContainer {
    @Nullable
    private BlockEntity activeChest;

    public PlayerEnderChestContainer() {
        super(27);
    }

    public void setActiveChest(@Nullable BlockEntity chest) {
        this.activeChest = chest;
    }

    public boolean isActiveChest(BlockEntity chest) {
        return activeChest == chest;
    }

    @Override
    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < getContainerSize()) setItem(slot, ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY));
        }
    }

    @Override
    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) i);
            list.add(s.save(registries, tag));
        }
        return list;
    }

    @Override
    public boolean stillValid(Player player) {
        return activeChest == null || Container.stillValidBlockEntity(activeChest, player);
    }

    @Override
    public void stopOpen(Player player) {
        // Minecraft also tells the active chest that the player stopped viewing it, which closes
        // its lid; this stub only forgets the chest.
        super.stopOpen(player);
        activeChest = null;
    }
}
