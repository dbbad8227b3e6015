/*
 * A fish pond whose stock lives in FishPondBlockEntity as a count of fish of a single kind, up to
 * MAX. A fish from the POND_FISH tag joins the pond if it matches the kind already there. An empty
 * hand, or any main-hand item outside the tag, takes one fish back out. Replacing the block drops
 * the whole stock as one stack. A comparator reads the count scaled to 0 to 15, and a ticker runs
 * the entity's serverTick on the server only.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * vivier — bassin d'élevage (cf. {@link FishPondBlockEntity}).
 *
 * Interactions :
 *   - Poisson du tag {@code sydaza:vivier_fish} → il rejoint le bassin ;
 *   - autre chose ou main nue                   → un poisson est repris.
 * Un comparateur lit le nombre de poissons.
 */
public class FishPondBlock extends BaseEntityBlock {

    public static final MapCodec<FishPondBlock> CODEC = simpleCodec(FishPondBlock::new);

    public FishPondBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FishPondBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Births are counted on the server only.
        return level.isClientSide ? null : createTickerHelper(type,
                FoodRegistries.FISH_POND.get(), FishPondBlockEntity::serverTick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(FoodTags.POND_FISH) || !(level.getBlockEntity(pos) instanceof FishPondBlockEntity pond)) {
            // Items outside the tag reach useWithoutItem when the click is made with the main
            // hand, so clicking with them withdraws a fish instead of adding one.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The pond syncs its fish, so the client can tell too whether this one fits.
        if (pond.count() >= FishPondBlockEntity.MAX
                || !pond.kind().isEmpty() && !ItemStack.isSameItemSameComponents(pond.kind(), stack)) {
            return ItemInteractionResult.FAIL;
        }
        // The server relies on add's own answer, and the fish is used up only when add reports
        // success. consume leaves a creative player's stack untouched.
        if (!level.isClientSide && pond.add(stack)) {
            stack.consume(1, player);
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_FISH, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof FishPondBlockEntity pond) || pond.count() <= 0) {
            // With an empty pond or no entity, the click does nothing here.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            ItemStack fish = pond.take();
            // Whatever the inventory cannot hold is dropped at the player's feet instead of being
            // lost.
            if (!player.getInventory().add(fish)) {
                player.drop(fish, false);
            }
            level.playSound(null, pos, SoundEvents.BUCKET_FILL_FISH, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Casser le bassin rend tous ses poissons. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // This runs only when the block is actually replaced, not when its state alone changes,
        // and only on the server, so the drop is spawned once.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof FishPondBlockEntity pond) {
            if (pond.count() > 0) {
                // The stock leaves as a single stack of the stored kind, carrying its components.
                popResource(level, pos, pond.kind().copyWithCount(pond.count()));
            }
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // 15 for a full pond of 8, rounded: 1 fish gives 2, 4 give 8.
        return level.getBlockEntity(pos) instanceof FishPondBlockEntity pond
                ? Math.round(pond.count() * 15F / FishPondBlockEntity.MAX) : 0;
    }
}
