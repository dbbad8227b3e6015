// Stand-in for Minecraft 1.21.1's CommandBuildContext: plain, only what Sydaza calls.
package net.minecraft.commands;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public interface CommandBuildContext extends HolderLookup.Provider {
    /**
     * Ignores the flags; the game filters looked-up registry entries by the enabled features.
     */
    static CommandBuildContext simple(HolderLookup.Provider provider, net.minecraft.world.flag.FeatureFlagSet flags) {
        return new CommandBuildContext() {
            @Override public Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return provider.listRegistries(); }

            @Override
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return provider.lookup(key);
            }
        };
    }
}
