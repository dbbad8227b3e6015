/*
 * Holds one fish item stack for an aquarium block, saves it with the world and sends it to clients
 * so that FishDisplay rendering can show it. setFish is the write path: it marks the entity dirty
 * and, on the server, starts a block update whose packet carries the data from getUpdateTag.
 */
package com.sydaza.sydaza.food;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An aquarium's stored fish, shown as a single swimming fish and synced to clients.
 */
public class AquariumBlockEntity extends BlockEntity implements FishDisplay {

    /**
     * Never null; EMPTY means there is no fish.
     */
    private ItemStack fish = ItemStack.EMPTY;

    public AquariumBlockEntity(BlockPos pos, BlockState state) {
        super(FoodRegistries.AQUARIUM.get(), pos, state);
    }

    public ItemStack getFish() {
        return fish;
    }

    public void setFish(ItemStack stack) {
        // The given stack is stored as it is, with no copy.
        this.fish = stack;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ---- FishDisplay ----

    @Override
    public ItemStack displayFish() {
        return fish;
    }

    @Override
    public int displayCount() {
        // At most one fish is shown, however many items the stack holds.
        return fish.isEmpty() ? 0 : 1;
    }

    @Override
    public float swimHeight() {
        return 0.42f;
    }

    @Override
    public float swimRadius() {
        return 0.22f;
    }

    // ---- persistence ----

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Fish key reads as an empty compound, which parseOptional turns into EMPTY, so
        // a tank saved without the key loads as empty.
        fish = ItemStack.parseOptional(registries, tag.getCompound("Fish"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!fish.isEmpty()) {
            tag.put("Fish", fish.save(registries));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        tag.putBoolean("HasFish", !fish.isEmpty());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sent with block updates; the client fills it from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
