/*
 * A fermenting barrel whose ingredients and brew live in FermentingBarrelBlockEntity. The block
 * carries a STAGE value of 0 to 2, and this code only reads it, so that clients can tell when a
 * drink is ready. A ticker runs the entity's serverTick on the server alone. A glass bottle on a
 * stage-2 barrel fills one vial directly, and any other main-hand click opens the barrel's menu.
 * Replacing the block with another one drops what the barrel holds.
 */
package com.sydaza.sydaza.food;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * tonneau_de_fermentation — la cuve (cf. {@link FermentingBarrelBlockEntity}).
 *
 * Interactions :
 *   - Flacon vide, boisson prête → une fiole servie directement ;
 *   - sinon                      → ouvre la cuve.
 */
public class FermentingBarrelBlock extends BaseEntityBlock {

    public static final MapCodec<FermentingBarrelBlock> CODEC = simpleCodec(FermentingBarrelBlock::new);

    /** 0 vide, 1 elle trempe, 2 elle est prête ; tenu à jour par la cuve. */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);

    public FermentingBarrelBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new barrel starts at stage 0, empty.
        registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block's json
        // model to show.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FermentingBarrelBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Fermentation runs on the server only.
        return level.isClientSide ? null : createTickerHelper(type,
                FoodRegistries.BARREL.get(), FermentingBarrelBlockEntity::serverTick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The client does not know the brew, so the block stage tells it a drink is ready.
        if (!stack.is(Items.GLASS_BOTTLE) || state.getValue(STAGE) != 2
                || !(level.getBlockEntity(pos) instanceof FermentingBarrelBlockEntity barrel)) {
            // Another item, a barrel not at stage 2, or a missing entity falls through to
            // useWithoutItem when the click is made with the main hand, which opens the menu.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // The server checks the real brew because the stage seen here may not match it. With
            // nothing to serve, the click falls back to opening the menu.
            if (!barrel.hasReadyBrew()) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            // createFilledResult uses up one bottle and puts the vial in the hand or the
            // inventory. In creative the bottle is kept.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, barrel.takeServing()));
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // The client gets SUCCESS, which swings the arm, and the server gets CONSUME.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof FermentingBarrelBlockEntity barrel) {
            // The barrel entity itself serves as the menu provider.
            player.openMenu(barrel);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Casser la cuve jette son contenu ; la boisson en cours se perd. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A stage change keeps the same block and must not empty the barrel.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FermentingBarrelBlockEntity barrel) {
            // This must come before super.onRemove, which removes the block entity when the block
            // changes.
            barrel.dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
