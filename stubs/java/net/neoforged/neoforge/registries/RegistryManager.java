// Stand-in for NeoForge 21.1's RegistryManager: posts NewRegistryEvent, then RegisterEvent for every registry (for the start).
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public final class RegistryManager {
    private RegistryManager() {
    }

    /** Adds NeoForge's and the mods' new registries to the root registry, then fills every registry in order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void postRegistryEvents(IEventBus modBus) {
        NewRegistryEvent newRegistries = modBus.post(new NewRegistryEvent());
        List<Registry<?>> added = new ArrayList<>(NeoForgeRegistries.all());
        added.addAll(newRegistries.getRegistries());
        for (Registry<?> registry : added) BuiltInRegistries.addRegistry((WritableRegistry) registry);
        List<Registry<?>> all = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) all.add(registry);
        for (Registry<?> registry : all) {
            modBus.post(new RegisterEvent((ResourceKey) registry.key(), registry));
        }
    }
}
