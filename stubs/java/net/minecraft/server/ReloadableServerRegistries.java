// Stand-in for Minecraft 1.21.1's ReloadableServerRegistries: loot tables come from the data-driven
// loot_table registry of RegistryAccess (data/*/loot_table/*.json through the codec its owner registers).
package net.minecraft.server;

import java.util.Collection;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        private final RegistryAccess.Frozen registries;

        public Holder(RegistryAccess.Frozen registries) { this.registries = registries; }

        public RegistryAccess.Frozen get() { return registries; }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            Registry<LootTable> r = registries.registryOrThrow(Registries.LOOT_TABLE);
            LootTable t = r.get(key);
            // The table learns its id (NeoForge's getLootTableId), which global loot modifiers query.
            if (t != null && t.getLootTableId() == null) t.setLootTableId(key.location());
            return t != null ? t : LootTable.EMPTY;
        }

        public Collection<ResourceLocation> getKeys(ResourceKey<? extends Registry<?>> registry) {
            return registries.registryOrThrow(registry).keySet();
        }
    }
}
