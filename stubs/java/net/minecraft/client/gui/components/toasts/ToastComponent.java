// Stand-in for Minecraft 1.21.1's ToastComponent: records each toast added and the text it draws when first shown.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.jetbrains.annotations.Nullable;

public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();
    private final List<List<String>> toastTexts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        toasts.add(toast);
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        toast.render(graphics, this, 0L);
        toastTexts.add(List.copyOf(graphics.drawnText()));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Toast> T getToast(Class<? extends T> toastClass, Object token) {
        for (Toast toast : toasts)
            if (toastClass.isAssignableFrom(toast.getClass()) && toast.getToken().equals(token)) return (T) toast;
        return null;
    }

    public void clear() {
        toasts.clear();
        toastTexts.clear();
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public double getNotificationDisplayTimeMultiplier() {
        return minecraft.options.notificationDisplayTime().get();
    }

    /** The toasts added so far, in order. */
    public List<Toast> toasts() {
        return toasts;
    }

    /** For each toast added, the text it drew when first shown. */
    public List<List<String>> toastTexts() {
        return toastTexts;
    }
}
