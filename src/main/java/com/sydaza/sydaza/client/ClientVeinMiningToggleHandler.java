/*
 * Flips a client-side vein mining flag on each press of the toggle key, sends the new state to the
 * server and shows an on or off message in the action bar when a player exists. The flag is only
 * what the client assumes the state to be. Logging in or out sets it back to off, and logging out
 * also clears the synced limits.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.VeinMiningTogglePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Vein-mining on/off toggle: keybind, optimistic HUD feedback, and per-session reset. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientVeinMiningToggleHandler {
    private static boolean enabledLocally = false;

    private ClientVeinMiningToggleHandler() {}

    /** Client-assumed toggle state. */
    public static boolean isEnabledLocally() {
        return enabledLocally;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        while (ClientKeyBindings.TOGGLE_VEIN_MINING.consumeClick()) {
            // Flipping before sending makes the payload carry the new state, so two presses in one
            // tick send on, then off.
            enabledLocally = !enabledLocally;
            PacketDistributor.sendToServer(new VeinMiningTogglePayload(enabledLocally));

            Minecraft minecraft = Minecraft.getInstance();
            // With no player there is no message to show, but the packet has already been sent.
            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.translatable(enabledLocally ? "message.sydaza.vein_mining.on" : "message.sydaza.vein_mining.off"),
                        true);
            }
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Start each session with vein mining off.
        enabledLocally = false;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        enabledLocally = false;
        // Forget the connected server's limits so the next one starts clean.
        ClientVeinLimits.reset();
    }
}
