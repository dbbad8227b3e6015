/*
 * Links an archer tower's base block to the tower logic. Placement on the server passes the
 * position, the placing player (or null for any other placer) and the item's spent flag to
 * ArcherTowers.onPlaced. Held arrows go into the block entity's stock, and an empty hand reports
 * that stock on the action bar. Removal calls ArcherTowers.onRemoved while the block entity still
 * exists. Drops are then built from that block entity's spent verdict and arrow count, so the
 * spent flag travels through the item's custom data from one placement to the next.
 */
package com.sydaza.sydaza.colony.dev;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Base of an archer tower. Placed, it raises the tower and links it to the colony
 * ({@link ArcherTowers#onPlaced}); arrows used on it fill its stock; removed, it takes the
 * structure and the archer down ({@link ArcherTowers#onRemoved}) and drops itself, marked spent when
 * the tower was spent or lost its structure.
 */
public class ArcherTowerBlock extends Block implements EntityBlock {
    /**
     * Built from the properties constructor alone, since the block keeps no other state.
     */
    public static final MapCodec<ArcherTowerBlock> CODEC = simpleCodec(ArcherTowerBlock::new);

    /** Custom data flag of a spent tower item: placed again, it raises no structure. */
    private static final String SPENT_KEY = "sydaza_tower_spent";

    public ArcherTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcherTowerBlockEntity(pos, state);
    }

    /** Whether this tower item was marked spent. */
    public static boolean isSpent(ItemStack stack) {
        // A stack with no custom data, or with data lacking the key, reads as not spent, because
        // getBoolean yields false for a missing key.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean(SPENT_KEY);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server raises and links the tower; a placer that is not a player is passed on
        // as null.
        if (level instanceof ServerLevel server) {
            ArcherTowers.onPlaced(server, pos, placer instanceof Player player ? player : null, isSpent(stack));
        }
    }

    /** Arrows used on the base go into the stock, as many as fit. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item other than arrows falls through to the default block interaction, which
        // reaches useWithoutItem and reads the stock.
        if (!stack.is(Items.ARROW)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only reports success; the stock changes on the server alone.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof ArcherTowerBlockEntity tower)) return ItemInteractionResult.FAIL;
        // addArrows returns how many it accepted. For example, 64 arrows with room for 20 gives
        // taken = 20, and the stack shrinks to 44; creative players keep their whole stack.
        int taken = tower.addArrows(stack.getCount());
        if (!player.getAbilities().instabuild) stack.shrink(taken);
        tellStock(player, tower);
        return ItemInteractionResult.CONSUME;
    }

    /** An empty hand reads the stock. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof ArcherTowerBlockEntity tower)) return InteractionResult.PASS;
        tellStock(player, tower);
        return InteractionResult.CONSUME;
    }

    private static void tellStock(Player player, ArcherTowerBlockEntity tower) {
        player.displayClientMessage(Component.translatable("message.sydaza.tower_arrows",
                tower.arrows(), ArcherTowerBlockEntity.MAX_ARROWS), true);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block is replaced by a different block. The block entity must be read
        // before super.onRemove, which removes it.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof ArcherTowerBlockEntity tower) {
            ArcherTowers.onRemoved(server, pos, tower);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The tower item, spent or fresh as {@link ArcherTowerBlockEntity#dropsSpent()} says, and the stored arrows. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>();
        ItemStack self = new ItemStack(this);
        // Without a block entity in the loot context, only a fresh tower item drops.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof ArcherTowerBlockEntity tower) {
            if (tower.dropsSpent()) {
                CustomData.update(DataComponents.CUSTOM_DATA, self, tag -> tag.putBoolean(SPENT_KEY, true));
            }
            // Splits the stock into stacks of at most 64; for example, 150 arrows drop as 64, 64
            // and 22.
            for (int left = tower.arrows(); left > 0; left -= 64) {
                drops.add(new ItemStack(Items.ARROW, Math.min(64, left)));
            }
        }
        // The tower item goes first, ahead of the arrow stacks.
        drops.add(0, self);
        return drops;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Fresh towers add no tooltip line; only spent ones are marked.
        if (isSpent(stack)) {
            tooltip.add(Component.translatable("tooltip.sydaza.tour_d_archers.spent").withStyle(ChatFormatting.GRAY));
        }
    }
}
