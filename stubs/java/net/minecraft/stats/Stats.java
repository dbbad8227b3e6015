// Stand-in for Minecraft 1.21.1's Stats: the custom statistics Sydaza awards.
package net.minecraft.stats;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import com.mojang.serialization.Lifecycle;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Stats {
    /**
     * Private to this stub, unlike the game, which registers custom stats in its built-in custom
     * stat registry.
     */
    private static final Registry<ResourceLocation> CUSTOM_STAT = new MappedRegistry<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("custom_stat")), Lifecycle.stable());
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>(CUSTOM_STAT);
    public static final ResourceLocation TALKED_TO_VILLAGER = makeCustomStat("talked_to_villager");
    public static final ResourceLocation TRADED_WITH_VILLAGER = makeCustomStat("traded_with_villager");
    public static final ResourceLocation OPEN_CHEST = makeCustomStat("open_chest");
    public static final ResourceLocation OPEN_BARREL = makeCustomStat("open_barrel");

    private Stats() {}

    private static ResourceLocation makeCustomStat(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(CUSTOM_STAT, id, id);
        CUSTOM.get(id);
        return id;
    }
}
