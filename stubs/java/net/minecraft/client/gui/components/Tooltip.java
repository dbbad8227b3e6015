// Stand-in for Minecraft 1.21.1's Tooltip: keeps its message.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Tooltip {
    private final Component message;
    @Nullable private final Component narration;

    private Tooltip(Component message, @Nullable Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message, @Nullable Component narration) {
        return new Tooltip(message, narration);
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public Component message() {
        return message;
    }
}
