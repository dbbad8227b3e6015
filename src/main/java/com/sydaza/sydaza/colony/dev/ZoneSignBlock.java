package com.sydaza.sydaza.colony.dev;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A zone sign (field, mine or warehouse). Placed by a player, it registers its zone with the nearby
 * colony through {@link ColonyZones#placedBy}; taken down, the zone is dropped.
 */
public class ZoneSignBlock extends Block {
    /**
     * Decoding is unsupported because a sign needs its zone type, which only the constructor supplies.
     */
    public static final MapCodec<ZoneSignBlock> CODEC = MapCodec.unit(() -> {
        throw new UnsupportedOperationException("zone signs are created in code");
    });

    private final ColonyDevState.ZoneType type;

    public ZoneSignBlock(ColonyDevState.ZoneType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    /** The zone this sign marks. */
    public ColonyDevState.ZoneType type() {
        return type;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The outcome (registered, outside any colony, not allowed) is shown on the action bar.
        if (level instanceof ServerLevel server && placer instanceof ServerPlayer player) {
            player.displayClientMessage(ColonyZones.placedBy(server, pos, type, player), true);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            ColonyZones.unregister(server, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
