/*
 * Checks that the common config loads from its file with its defaults, and that several readers of
 * it (world tremors, raid settings, a data condition and the world-generation switch) follow the
 * file after an edit and reload. The test finds the loaded config by its spec, keeps the default
 * text, swaps five settings by string replacement, then writes and reloads. A finally block writes
 * the defaults back and reloads, so the shared game continues with the original settings.
 */
package com.sydaza.sydaza.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.world.biome.BiomeConfig;
import com.sydaza.sydaza.world.event.ModWorldEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import terrablender.api.RegionType;
import terrablender.api.Regions;

class ConfigLoadsTest {

    /**
     * Finds the COMMON config whose spec is this very object, compared by identity; throws if none
     * is registered.
     */
    private static ModConfig config(Object spec) {
        return ConfigTracker.INSTANCE.configSets(ModConfig.Type.COMMON).stream().filter(c -> c.getSpec() == spec).findFirst().orElseThrow();
    }

    @Test
    @DisplayName("L2 Config: the common settings load with their defaults and the code reads them, also after the file is edited and reloaded")
    void configLoadsAndIsRead() throws Exception {
        ServerLevel level = TestGame.level();
        ModConfig common = config(SydazaConfig.SPEC);
        Path file = common.getFullPath();
        String defaults = Files.readString(file);
        // The whole file text goes into the failure message so a changed default is visible.
        assertTrue(defaults.contains("max_vein_size = 320"), defaults);
        assertTrue(Files.readString(config(BiomeConfig.SPEC).getFullPath()).contains("region_weight = 3"));
        assertTrue(Regions.get(RegionType.OVERWORLD).stream().anyMatch(r -> r.getName().getNamespace().equals("sydaza") && r.getWeight() == 3),
                "the biome region is registered with the configured weight");

        // The condition is parsed from JSON through the registered codec, the way a data file
        // would declare a sydaza:config condition for the mod_ores option.
        ICondition condition = ICondition.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"type\":\"sydaza:config\",\"option\":\"generation.mod_ores\"}")).getOrThrow();
        // WorldgenSwitch is asked once with a generation region on chunk 0,0 and once with the
        // plain level; after the edit only the region is refused.
        WorldGenRegion worldgen = new WorldGenRegion(level, new ChunkPos(0, 0));
        assertTrue(ModWorldEvents.tremors(level));
        assertTrue(RaidSettings.allowed(ColonyRaid.Kind.UNDEAD));
        // With the default multiplier of 1.0 a wave of 12 stays 12; after the edit to 1.5 it
        // becomes 18.
        assertEquals(12, RaidSettings.scaleWave(12));
        assertTrue(condition.test(ICondition.IContext.EMPTY));
        assertTrue(WorldgenSwitch.allowed(worldgen, SydazaConfig.INSTANCE.genColonies));

        String edited = defaults;
        // Each original line is asserted present before replaceFirst swaps its first match, so a
        // renamed key fails loudly instead of leaving the value unchanged.
        for (String[] swap : new String[][]{{"\t\tenabled = true", "\t\tenabled = false"}, {"undead = true", "undead = false"},
                {"wave_size_multiplier = 1.0", "wave_size_multiplier = 1.5"}, {"mod_ores = true", "mod_ores = false"},
                {"colonies = true", "colonies = false"}}) {
            assertTrue(edited.contains(swap[0]), swap[0]);
            edited = edited.replaceFirst(swap[0], swap[1]);
        }
        try {
            Files.writeString(file, edited);
            ConfigTracker.INSTANCE.reloadConfig(common);
            assertFalse(ModWorldEvents.tremors(level), "ConfigSync passes the switch on");
            assertFalse(RaidSettings.allowed(ColonyRaid.Kind.UNDEAD));
            assertEquals(18, RaidSettings.scaleWave(12));
            assertFalse(condition.test(ICondition.IContext.EMPTY));
            assertFalse(WorldgenSwitch.allowed(worldgen, SydazaConfig.INSTANCE.genColonies));
            assertTrue(WorldgenSwitch.allowed(level, SydazaConfig.INSTANCE.genColonies), "only world generation is gated");
        } finally {
            // Restoring and reloading runs even when an assertion fails; the check after the block
            // confirms the defaults took effect again.
            Files.writeString(file, defaults);
            ConfigTracker.INSTANCE.reloadConfig(common);
        }
        assertTrue(ModWorldEvents.tremors(level));
    }
}
