// Stand-in for NeoForge 21.1's NewRegistryEvent: fired on the mod bus before the registries fill.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class NewRegistryEvent extends Event implements IModBusEvent {
    private final List<Registry<?>> registries = new ArrayList<>();

    public NewRegistryEvent() {
    }

    public <T> void register(Registry<T> registry) {
        registries.add(registry);
    }

    /** Stand-in hook: the registries added by listeners. */
    public List<Registry<?>> getRegistries() {
        return Collections.unmodifiableList(registries);
    }
}
