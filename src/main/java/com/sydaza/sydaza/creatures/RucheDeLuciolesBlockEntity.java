package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.entity.FireflyEntity;
import com.sydaza.sydaza.entity.ModEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ruche de lucioles : loge jusqu'à {@link #MAX_FIREFLIES} lucioles, qui remplissent peu à peu
 * un stock de {@link #MAX_STOCK} Lumières en pot. Une luciole seule en fait une toutes les
 * {@link #LIGHT_WORK} ticks, trois lucioles trois fois plus vite.
 */
public class RucheDeLuciolesBlockEntity extends BlockEntity {

    public static final int MAX_FIREFLIES = 3;
    public static final int MAX_STOCK = 5;
    /** Travail d'une luciole (en ticks) pour une Lumière en pot : trois minutes. */
    public static final int LIGHT_WORK = 3600;

    private final List<FireflyColor> fireflies = new ArrayList<>();
    private int stock;
    private int work;

    public RucheDeLuciolesBlockEntity(BlockPos pos, BlockState state) {
        super(CreatureBlocks.RUCHE_BLOCK_ENTITY.get(), pos, state);
    }

    public boolean isFull() {
        return fireflies.size() >= MAX_FIREFLIES;
    }

    public int fireflyCount() {
        return fireflies.size();
    }

    public int stock() {
        return stock;
    }

    /** Couleurs des lucioles logées, dans leur ordre d'arrivée. */
    public List<FireflyColor> colors() {
        return Collections.unmodifiableList(fireflies);
    }

    /** Une luciole de plus, si la ruche n'est pas pleine. */
    public void addFirefly(FireflyColor color) {
        if (isFull()) {
            return;
        }
        fireflies.add(color);
        changed();
    }

    /** Reprend la dernière luciole arrivée ; NATURELLE si la ruche est vide. */
    public FireflyColor takeFirefly() {
        if (fireflies.isEmpty()) {
            return FireflyColor.NATURELLE;
        }
        FireflyColor color = fireflies.remove(fireflies.size() - 1);
        changed();
        return color;
    }

    /** Prélève une Lumière en pot du stock. */
    public void takeLight() {
        if (stock > 0) {
            stock--;
            changed();
        }
    }

    /** Rend la liberté à toutes les lucioles, au centre de la ruche. */
    public void releaseAll(ServerLevel level) {
        for (FireflyColor color : fireflies) {
            FireflyEntity firefly = ModEntities.FIREFLY.get().create(level);
            if (firefly == null) {
                continue;
            }
            firefly.moveTo(worldPosition.getX() + 0.5, worldPosition.getY() + 0.6, worldPosition.getZ() + 0.5,
                    level.random.nextFloat() * 360.0F, 0.0F);
            firefly.setColor(color);
            level.addFreshEntity(firefly);
        }
        fireflies.clear();
        work = 0;
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RucheDeLuciolesBlockEntity ruche) {
        // L'état FIREFLIES suit le nombre de lucioles (une ruche posée, chargée ou éditée).
        if (state.getValue(RucheDeLuciolesBlock.FIREFLIES) != ruche.fireflies.size()) {
            level.setBlock(pos, state.setValue(RucheDeLuciolesBlock.FIREFLIES, ruche.fireflies.size()), Block.UPDATE_ALL);
        }
        if (ruche.fireflies.isEmpty() || ruche.stock >= MAX_STOCK) {
            return;
        }
        ruche.work += ruche.fireflies.size();
        if (ruche.work >= LIGHT_WORK) {
            ruche.work -= LIGHT_WORK;
            ruche.stock++;
            ruche.changed();
        }
    }

    /** Sauvegarde, synchronise le client et tient l'état FIREFLIES et les comparateurs à jour. */
    private void changed() {
        setChanged();
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = getBlockState();
        if (state.hasProperty(RucheDeLuciolesBlock.FIREFLIES)
                && state.getValue(RucheDeLuciolesBlock.FIREFLIES) != fireflies.size()) {
            state = state.setValue(RucheDeLuciolesBlock.FIREFLIES, fireflies.size());
            level.setBlock(worldPosition, state, Block.UPDATE_ALL);
        } else {
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
        level.updateNeighbourForOutputSignal(worldPosition, state.getBlock());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fireflies.clear();
        for (int id : tag.getIntArray("Fireflies")) {
            if (fireflies.size() < MAX_FIREFLIES) {
                fireflies.add(FireflyColor.byId(id));
            }
        }
        stock = Math.max(0, Math.min(MAX_STOCK, tag.getInt("Stock")));
        work = tag.getInt("Work");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putIntArray("Fireflies", fireflies.stream().mapToInt(FireflyColor::ordinal).toArray());
        tag.putInt("Stock", stock);
        tag.putInt("Work", work);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Le client lit les couleurs (étincelles) et les comptes (Jade).
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
