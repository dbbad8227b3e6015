/*
 * Keeps at most one decorative fish in an AquariumBlockEntity and moves it between the player and
 * the tank. useItemOn accepts a fish only when the tank is empty and otherwise passes, so the
 * click reaches useWithoutItem, which returns the stored fish. onRemove drops the fish when the
 * block is replaced by another. Stored contents change only on the server; the client just returns
 * the matching sided result.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * aquarium — un seul poisson, pour le décor (cf. {@link AquariumBlockEntity}).
 *
 * Interactions :
 *   - Poisson du tag {@code sydaza:aquarium_fish}, aquarium vide → il y entre ;
 *   - main nue ou autre objet                                     → le poisson est repris.
 */
public class AquariumBlock extends BaseEntityBlock {

    /**
     * Builds the block from its properties alone, as BaseEntityBlock requires through codec().
     */
    public static final MapCodec<AquariumBlock> CODEC = simpleCodec(AquariumBlock::new);

    public AquariumBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as invisible by default; MODEL draws the tank's block model.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AquariumBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Non-fish items, or a position without this block entity, fall through to default
        // handling.
        if (!stack.is(FoodTags.AQUARIUM_FISH) || !(level.getBlockEntity(pos) instanceof AquariumBlockEntity aquarium)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // An occupied aquarium hands its fish back instead, through useWithoutItem.
        if (!aquarium.getFish().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // copyWithCount(1) stores exactly one fish even from a stack of many; consume then
            // removes that one from the hand, except for players with infinite materials.
            aquarium.setFish(stack.copyWithCount(1));
            stack.consume(1, player);
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_FISH, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AquariumBlockEntity aquarium) || aquarium.getFish().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Read before the slot is cleared, since setFish(EMPTY) replaces what getFish returns.
            ItemStack fish = aquarium.getFish();
            aquarium.setFish(ItemStack.EMPTY);
            // With a full inventory the fish drops at the player instead of being lost.
            if (!player.getInventory().add(fish)) {
                player.drop(fish, false);
            }
            level.playSound(null, pos, SoundEvents.BUCKET_FILL_FISH, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Casser l'aquarium rend son poisson. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Skipped when the state changes within the same block, so the fish stays; the client
        // check keeps it from dropping twice.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof AquariumBlockEntity aquarium
                && !aquarium.getFish().isEmpty()) {
            popResource(level, pos, aquarium.getFish());
        }
        // The parent removes the block entity, so the fish has to be read before this call.
        super.onRemove(state, level, pos, newState, moving);
    }
}
