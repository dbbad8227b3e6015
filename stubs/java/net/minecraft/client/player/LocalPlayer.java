// Stand-in for Minecraft 1.21.1's LocalPlayer: movement input and the messages shown to the player (recorded).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input;
    private final List<Component> chatMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? overlayMessages : chatMessages).add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        chatMessages.add(message);
    }

    /** The chat lines shown to the player, in order. */
    public List<Component> chatMessages() {
        return chatMessages;
    }

    /** The action-bar texts shown to the player, in order. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }
}
