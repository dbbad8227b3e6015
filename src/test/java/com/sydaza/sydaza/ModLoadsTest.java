/*
 * Checks in one test that the mod starts up whole: it boots the shared game through TestGame, then
 * confirms the mod is loaded and logged its start, that each listed register has entries all bound
 * to values, that the common config was tracked under its file name and written to disk, and that
 * the sydaza command exists.
 */
package com.sydaza.sydaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.sydaza.sydaza.colony.ModAttachments;
import com.sydaza.sydaza.common.ModArmorMaterials;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.ModRegistries;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.skills.SkillAttachments;
import com.sydaza.sydaza.worldgen.ModFeatures;

import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ModLoadsTest {

    @Test
    @DisplayName("L1 Mod loads: every register fills, config and commands are registered, \"Sydaza loaded\" is logged")
    void modLoads() {
        // Booting first is required, since the register, config and command checks below read
        // state that exists only after the start.
        TestGame.game();
        assertTrue(ModList.get().isLoaded(Sydaza.MODID));
        // The whole boot log is the failure message, so a missing line shows what was logged
        // instead.
        assertTrue(TestGame.bootLog().contains("Sydaza loaded"), TestGame.bootLog());

        List<DeferredRegister<?>> registers = List.of(ModRegistries.BLOCK_ENTITIES, ModRegistries.MENUS,
                ModRegistries.MOB_EFFECTS, ModRegistries.POTIONS, ModRegistries.PARTICLES,
                ModRegistries.RECIPE_SERIALIZERS, ModRegistries.RECIPE_TYPES, ModRegistries.DATA_COMPONENTS,
                ModRegistries.LOOT_MODIFIERS, ModFeatures.FEATURES, ModAttachments.ATTACHMENTS,
                SkillAttachments.ATTACHMENTS, ModArmorMaterials.ARMOR_MATERIALS, ModSounds.SOUNDS,
                ModEntities.ENTITY_TYPES, ModBlocks.BLOCKS, ModItems.ITEMS, ModCreativeTabs.CREATIVE_MODE_TABS);
        for (DeferredRegister<?> register : registers) {
            // An empty register fails with its registry name, and an unbound holder fails with its
            // id before get() is reached.
            assertFalse(register.getEntries().isEmpty(), register.getRegistryName() + " is empty");
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                assertTrue(holder.isBound(), holder.getId() + " is not bound");
                assertNotNull(holder.get());
            }
        }

        // The spec is matched by identity, and orElseThrow fails the test if no common config uses
        // it.
        ModConfig config = ConfigTracker.INSTANCE.configSets(ModConfig.Type.COMMON).stream()
                .filter(c -> c.getSpec() == SydazaConfig.SPEC).findFirst().orElseThrow();
        assertEquals("sydaza-common.toml", config.getFileName());
        assertTrue(Files.exists(config.getFullPath()), "the config file is written with its defaults");

        assertNotNull(TestGame.game().server.getCommands().getDispatcher().getRoot().getChild("sydaza"));
    }
}
