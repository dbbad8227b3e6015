// Stand-in for NeoForge 21.1's RegisterClientReloadListenersEvent: records client resource reload listeners (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners;

    public RegisterClientReloadListenersEvent() {
        this(new ArrayList<>());
    }

    public RegisterClientReloadListenersEvent(List<PreparableReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void registerReloadListener(PreparableReloadListener reloadListener) {
        // The listener is only appended to the list, whereas NeoForge registers it with the
        // resource manager, so here it never runs on a reload.
        listeners.add(reloadListener);
    }

    /** Stand-in hook: the listeners registered. */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
