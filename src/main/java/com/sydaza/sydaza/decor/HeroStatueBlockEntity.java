/*
 * Keeps the statue's owner profile. The block sets it at placement, it is written to and read from
 * the block's NBT, and the same data goes to clients in the update tag and packet.
 */
package com.sydaza.sydaza.decor;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** The hero statue's owner, saved with the block and synced to clients for the skin and name. */
public class HeroStatueBlockEntity extends BlockEntity {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Saved under the same key as a player head's profile. */
    private static final String PROFILE_TAG = "profile";

    @Nullable private ResolvableProfile owner;

    public HeroStatueBlockEntity(BlockPos pos, BlockState state) {
        super(DecorBlockEntities.HERO_STATUE.get(), pos, state);
    }

    @Nullable
    public ResolvableProfile getOwner() {
        return owner;
    }

    void setOwner(ResolvableProfile owner) {
        this.owner = owner;
        setChanged();
        // On the server, UPDATE_CLIENTS makes sendBlockUpdated push getUpdatePacket to clients
        // watching the block. A client-side call sends nothing.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) {
            // getOrThrow throws if the profile cannot be encoded, so the save fails instead of
            // writing without it.
            tag.put(PROFILE_TAG, ResolvableProfile.CODEC.encodeStart(NbtOps.INSTANCE, owner).getOrThrow());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Reset first so that a tag without a profile clears the owner. Parse errors are logged,
        // and owner stays null unless a full or partial result comes back.
        owner = null;
        if (tag.contains(PROFILE_TAG)) {
            ResolvableProfile.CODEC.parse(NbtOps.INSTANCE, tag.get(PROFILE_TAG))
                    .resultOrPartial(LOGGER::error).ifPresent(profile -> owner = profile);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly carries only the custom data, here the profile, without the block
        // entity's id and position.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
