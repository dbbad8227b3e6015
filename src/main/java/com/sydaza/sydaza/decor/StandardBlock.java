package com.sydaza.sydaza.decor;

import com.mojang.serialization.MapCodec;
import com.sydaza.sydaza.colony.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A people's standard, two blocks high. Its lower half carries the {@link StandardBlockEntity}
 * through which the standard adds growth to the nearest colony of its faction once a day.
 */
public class StandardBlock extends TwoTallBlock implements EntityBlock {

    /**
     * The codec carries no faction and always builds a Mycilian standard.
     */
    public static final MapCodec<StandardBlock> CODEC = simpleCodec(props -> new StandardBlock(Faction.MYCILIAN, props));

    /** The pole, four pixels wide, through both halves. */
    private static final VoxelShape SHAPE = Block.box(6, 0, 6, 10, 16, 10);

    private final Faction faction;

    public StandardBlock(Faction faction, Properties properties) {
        super(properties);
        this.faction = faction;
    }

    public Faction faction() {
        return faction;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half counts as the standard.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new StandardBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide || type != DecorBlockEntities.STANDARD.get()) return null;
        return (tickLevel, pos, tickState, be) -> {
            if (be instanceof StandardBlockEntity standard) {
                StandardProsperity.tick((ServerLevel) tickLevel, pos, standard, faction);
            }
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A standard raised by hand starts counting the next day.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof StandardBlockEntity standard) {
            StandardProsperity.onPlaced(server, standard);
        }
    }
}
