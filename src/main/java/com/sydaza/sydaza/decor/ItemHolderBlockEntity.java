package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Furniture that shows items (shelf, display case): a fixed number of slots of one item each,
 * saved with the block and synced to clients, who draw them.
 */
public abstract class ItemHolderBlockEntity extends BlockEntity {

    private final NonNullList<ItemStack> items;

    protected ItemHolderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        this.items = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    public int size() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /** Server side: puts one item of the player's stack into an empty slot. */
    boolean put(int slot, ItemStack stack, Player player) {
        if (stack.isEmpty() || !items.get(slot).isEmpty()) return false;
        items.set(slot, stack.copyWithCount(1));
        stack.consume(1, player);
        changed();
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1.0f, 1.0f);
        return true;
    }

    /** Server side: hands a slot's item to the player, or drops it at their feet when they are full. */
    boolean take(int slot, Player player) {
        if (items.get(slot).isEmpty()) return false;
        ItemStack taken = items.set(slot, ItemStack.EMPTY);
        changed();
        if (!player.getInventory().add(taken)) player.drop(taken, false);
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0f, 1.0f);
        return true;
    }

    /** Drops every held item where the block stood (the block is being removed). */
    void dropAll() {
        if (level != null) Containers.dropContents(level, worldPosition, items);
    }

    /** Called after a slot changed: saves the change and sends it to clients. */
    protected void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots missing from the tag are empty, so a client update also clears taken items.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
