/*
 * At common setup, queues work that registers the mod's cave-biome region with TerraBlender at the
 * configured weight, and adds the mod's overworld surface rules under the mod's namespace.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.Sydaza;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import terrablender.api.Regions;
import terrablender.api.SurfaceRuleManager;

@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class BiomeSetup {
    private BiomeSetup() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            int weight = BiomeConfig.INSTANCE.regionWeight.get();
            // A weight of zero or less leaves the region out so the biomes are not placed, yet the
            // surface rules below are still added.
            if (weight > 0) {
                Regions.register(new SydazaRegion(weight));
            } else {
                Sydaza.LOGGER.info("Sydaza cave biomes disabled (region_weight = 0)");
            }
            SurfaceRuleManager.addSurfaceRules(
                    SurfaceRuleManager.RuleCategory.OVERWORLD,
                    "sydaza",
                    BiomeSurfaceRules.build()
            );
        });
    }
}
