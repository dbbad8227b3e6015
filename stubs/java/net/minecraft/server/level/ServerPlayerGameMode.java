// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: plain, only what Sydaza calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    @Nullable
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        setGameModeForPlayer(type, gameModeForPlayer);
        return true;
    }

    protected void setGameModeForPlayer(GameType type, @Nullable GameType previous) {
        previousGameModeForPlayer = previous;
        gameModeForPlayer = type;
        type.updatePlayerAbilities(player.getAbilities());
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    @Nullable
    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    public void tick() {
        level = player.serverLevel();
    }

    // Posts BlockEvent.BreakEvent, removes the block, then collects its drops, posts BlockDropsEvent and drops what is left.
    public boolean destroyBlock(BlockPos pos) {
        level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        // The game also refuses operator-only blocks such as command blocks to players who may not
        // use them; this stub has no such check.
        if (player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (isCreative()) {
            // Unlike the game, a creative break here never calls block.destroy after the block is
            // removed.
            block.onDestroyedByPlayer(state, level, pos, player, false, level.getFluidState(pos));
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        boolean canHarvest = block.canHarvestBlock(state, level, pos, player);
        tool.mineBlock(level, state, pos, player);
        boolean removed = block.onDestroyedByPlayer(state, level, pos, player, canHarvest, level.getFluidState(pos));
        if (removed) block.destroy(level, pos, state);
        if (removed && canHarvest) {
            player.causeFoodExhaustion(0.005F);
            dropBlockLoot(state, pos, blockEntity, toolCopy);
        }
        return removed;
    }

    private void dropBlockLoot(BlockState state, BlockPos pos, @Nullable BlockEntity blockEntity, ItemStack tool) {
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : Block.getDrops(state, level, pos, blockEntity, player, tool)) {
            if (stack.isEmpty()) continue;
            double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
            double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
            double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            item.setDefaultPickUpDelay();
            drops.add(item);
        }
        BlockDropsEvent event = new BlockDropsEvent(level, pos, state, blockEntity, drops, player, tool);
        event.setDroppedExperience(state.getBlock().getExpDrop(state, level, pos, blockEntity, player, tool));
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (ItemEntity item : event.getDrops()) level.addFreshEntity(item);
        state.spawnAfterBreak(level, pos, tool, false);
        if (event.getDroppedExperience() > 0) {
            net.minecraft.world.entity.ExperienceOrb.award(level, net.minecraft.world.phys.Vec3.atCenterOf(pos), event.getDroppedExperience());
        }
    }

    // Right-click with an item in the air: RightClickItem, then the item's use.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        int damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count && result.getUseDuration(player) <= 0 && result.getDamageValue() == damage) {
            return holder.getResult();
        }
        if (holder.getResult() == InteractionResult.FAIL && result.getUseDuration(player) > 0 && !player.isUsingItem()) return holder.getResult();
        if (stack != result) player.setItemInHand(hand, result);
        if (isCreative() && result != ItemStack.EMPTY) {
            result.setCount(count);
            if (result.isDamageableItem() && result.getDamageValue() != damage) result.setDamageValue(damage);
        }
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    // Right-click on a block: RightClickBlock, then the item's onItemUseFirst, the block's useItemOn/useWithoutItem, and the item's useOn.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        // The game returns FAIL at once for a block whose feature is not enabled; this stub has no
        // such check.
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) {
            MenuProvider provider = state.getMenuProvider(level, pos);
            if (provider != null) {
                player.openMenu(provider);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!event.getUseItem().isFalse()) {
            InteractionResult first = stack.onItemUseFirst(context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isSecondaryUseActive() && holding
                && !(player.getMainHandItem().doesSneakBypassUse(level, pos, player) && player.getOffhandItem().doesSneakBypassUse(level, pos, player));
        ItemStack copy = stack.copy();
        if (event.getUseBlock().isTrue() || (!event.getUseBlock().isFalse() && !bypass)) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            // The game also fires the item-used-on-block advancement trigger whenever an
            // interaction here consumes the action; this stub triggers no advancements.
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hit);
                if (blockResult.consumesAction()) return blockResult;
            }
        }
        if (!stack.isEmpty() && !event.getUseItem().isFalse() && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            InteractionResult result = stack.useOn(context);
            if (isCreative()) stack.setCount(copy.getCount());
            return result;
        }
        return InteractionResult.PASS;
    }
}
