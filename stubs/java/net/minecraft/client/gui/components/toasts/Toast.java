// Stand-in for Minecraft 1.21.1's Toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Object NO_TOKEN = new Object();

    Visibility render(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible);

    default Object getToken() {
        return NO_TOKEN;
    }

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    default int slotCount() {
        return (height() + 31) / 32;
    }

    /**
     * Unlike Minecraft's, these constants play no sound.
     */
    enum Visibility {
        SHOW,
        HIDE
    }
}
