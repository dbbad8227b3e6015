// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: the local game mode and the client's right-click on a block.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public void setLocalMode(GameType mode) {
        this.localPlayerMode = mode;
    }

    // The client uses the block on its own level first, then sends the use to the server, which does its part.
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = InteractionResult.PASS;
        if (localPlayerMode != GameType.SPECTATOR && !player.isSecondaryUseActive()) {
            BlockState state = player.level().getBlockState(hit.getBlockPos());
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), player.level(), player, hand, hit);
            if (itemResult.consumesAction()) {
                result = itemResult.result();
            } else if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(player.level(), player, hit);
            }
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (sender != null) sender.gameMode.useItemOn(sender, sender.level(), sender.getItemInHand(hand), hand, hit);
        return result;
    }

    // The client uses the held item on its own level first (RightClickItem, then the item's use), then sends the use to the
    // server, which does its part.
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        InteractionResult result = InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) result = event.getCancellationResult();
        else if (!player.getCooldowns().isOnCooldown(stack.getItem())) result = stack.use(player.level(), player, hand).getResult();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (sender != null) sender.gameMode.useItem(sender, sender.level(), sender.getItemInHand(hand), hand);
        return result;
    }
}
