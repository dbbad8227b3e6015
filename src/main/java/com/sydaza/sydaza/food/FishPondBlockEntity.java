package com.sydaza.sydaza.food;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bassin d'élevage : une seule espèce, jusqu'à {@link #MAX} poissons. À partir de deux
 * poissons, il en naît un de plus tous les {@link #BIRTH_TICKS} ticks.
 */
public class FishPondBlockEntity extends BlockEntity implements FishDisplay {

    public static final int MAX = 8;

    /** Ticks entre deux naissances. */
    public static final long BIRTH_TICKS = 48_000L;

    private ItemStack kind = ItemStack.EMPTY;
    private int count;
    private long lastBirth;

    public FishPondBlockEntity(BlockPos pos, BlockState state) {
        super(FoodRegistries.FISH_POND.get(), pos, state);
    }

    public int count() {
        return count;
    }

    public ItemStack kind() {
        return kind;
    }

    /**
     * Un poisson de plus rejoint le bassin, s'il reste place et que l'espèce correspond (ou
     * que le bassin est nu). L'arrivée du deuxième poisson lance le compte des naissances.
     */
    public boolean add(ItemStack fish) {
        if (count >= MAX) {
            return false;
        }
        if (kind.isEmpty()) {
            kind = fish.copyWithCount(1);
        } else if (!ItemStack.isSameItemSameComponents(kind, fish)) {
            return false;
        }
        count++;
        // Births are counted only from the second fish onward.
        if (count == 2 && level != null) {
            lastBirth = level.getGameTime();
        }
        changed();
        return true;
    }

    /** Tire un poisson du bassin ; le bassin redevient nu quand le dernier part. */
    public ItemStack take() {
        if (count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack fish = kind.copyWithCount(1);
        // Un bassin plein compte la prochaine naissance à partir de maintenant.
        if (count >= MAX && level != null) {
            lastBirth = level.getGameTime();
        }
        count--;
        if (count == 0) {
            kind = ItemStack.EMPTY;
        }
        changed();
        return fish;
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // The block update sends the update tag to clients. Comparators reading the pond are
            // told that its output may have changed.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FishPondBlockEntity pond) {
        // Each pond runs once every 100 ticks, with a phase taken from its position. floorMod
        // keeps the phase in the range 0 to 99 even when asLong is negative.
        if (level.getGameTime() % 100L != Math.floorMod(pos.asLong(), 100L)) {
            return;
        }
        long now = level.getGameTime();
        // Moins de deux poissons, ou bassin plein : pas de naissance, le compte repart de maintenant.
        if (pond.count < 2 || pond.count >= MAX) {
            pond.lastBirth = now;
            return;
        }
        // Autant de naissances que le temps écoulé en permet, sans dépasser le maximum.
        long births = (now - pond.lastBirth) / BIRTH_TICKS;
        if (births <= 0) {
            return;
        }
        // Seven fish with two births due become 8, not 9.
        pond.count = (int) Math.min(MAX, pond.count + births);
        pond.lastBirth += births * BIRTH_TICKS;
        pond.changed();
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
                    12, 0.25, 0.1, 0.25, 0.05);
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                    5, 0.3, 0.1, 0.3, 0.0);
            level.playSound(null, pos, SoundEvents.FISH_SWIM, SoundSource.BLOCKS, 0.6F, 1.2F);
        }
    }

    // --- Affichage des poissons ---

    @Override
    public ItemStack displayFish() {
        return kind;
    }

    @Override
    public int displayCount() {
        // At most three fish are drawn, however many the pond holds.
        return Math.min(3, count);
    }

    @Override
    public float swimHeight() {
        return 0.5F;
    }

    @Override
    public float swimRadius() {
        return 0.24F;
    }

    // --- NBT ---

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        kind = ItemStack.parseOptional(registries, tag.getCompound("Fish"));
        // Without a species the count is 0. Otherwise it is kept within 0 to MAX, whatever the tag
        // holds.
        count = kind.isEmpty() ? 0 : Math.max(0, Math.min(MAX, tag.getInt("Count")));
        lastBirth = tag.getLong("LastBirth");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!kind.isEmpty()) {
            tag.put("Fish", kind.save(registries));
        }
        tag.putInt("Count", count);
        tag.putLong("LastBirth", lastBirth);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save goes to clients, so they see the species and count used for display.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
