// Stand-in for FML's ModLifecycleEvent (NeoForge 21.1): base of the mod loading events (mod bus).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    public ModLifecycleEvent(ModContainer container) {
        this.container = container;
    }

    public final String description() {
        return getClass().getSimpleName();
    }

    /** Stand-in hook: the mod this event was posted for. */
    public ModContainer getContainer() {
        return container;
    }
}
