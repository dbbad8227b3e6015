// Stand-in for NeoForge 21.1's RegisterKeyMappingsEvent: records the key mappings mods add (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings;

    public RegisterKeyMappingsEvent() {
        this(new ArrayList<>());
    }

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public void register(KeyMapping key) {
        keyMappings.add(key);
    }

    /** Stand-in hook: the key mappings registered. */
    public List<KeyMapping> getKeyMappings() {
        return keyMappings;
    }
}
