/*
 * Serves as the mod's entry point: NeoForge builds this annotated class once and passes it the mod
 * event bus and container. The constructor first calls each module's init method. It then binds
 * the shared deferred registers (custom registries, world features, attachments, armor materials,
 * sounds, entities, blocks, items and creative tabs) to the mod bus. Finally it registers the
 * common config and hooks command registration onto the game-wide event bus.
 */
package com.sydaza.sydaza;

import com.sydaza.sydaza.bosses.ModBosses;
import com.sydaza.sydaza.colony.ModAttachments;
import com.sydaza.sydaza.colony.social.ModSocial;
import com.sydaza.sydaza.command.SydazaCommand;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModArmorMaterials;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModDecor;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.ModRegistries;
import com.sydaza.sydaza.creatures.ModCreatures;
import com.sydaza.sydaza.decor.ModFurniture;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.food.ModFood;
import com.sydaza.sydaza.gear.ModEquipment;
import com.sydaza.sydaza.ores.ModOres;
import com.sydaza.sydaza.quests.ModQuests;
import com.sydaza.sydaza.skills.SkillAttachments;
import com.sydaza.sydaza.world.ModWorld;
import com.sydaza.sydaza.worldgen.ModFeatures;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * The annotation value must equal MODID, which event subscribers such as the discovery advancement
 * handler also pass as their modid.
 */
@Mod(Sydaza.MODID)
public class Sydaza {

    public static final String MODID = "sydaza";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader supplies both arguments; the mod bus carries registry events, while
     * NeoForge.EVENT_BUS, used below for commands, carries in-game events.
     */
    public Sydaza(IEventBus modEventBus, ModContainer modContainer) {
        // Initialisation de chaque module du mod.
        ModGear.init();
        ModDecor.init();
        ModOres.init();
        ModFood.init();
        ModFurniture.init();
        ModEquipment.init();
        ModCreatures.init();
        ModBosses.init();
        ModWorld.init();
        ModSocial.init();
        ModQuests.init();

        // Registres personnalisés.
        ModRegistries.register(modEventBus);

        // Features de génération du monde.
        ModFeatures.FEATURES.register(modEventBus);

        // Attachments NeoForge
        ModAttachments.ATTACHMENTS.register(modEventBus);
        // Skill data has its own attachment register, so it is bound separately from the colony
        // one above.
        SkillAttachments.ATTACHMENTS.register(modEventBus);

        // Matériaux d'armure.
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);

        // Registre global des sons
        ModSounds.SOUNDS.register(modEventBus);

        // Registre global des entités.
        ModEntities.ENTITY_TYPES.register(modEventBus);

        // Registres DeferredRegister globaux (BLOCKS / ITEMS / créatives).
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);

        // Config commune.
        modContainer.registerConfig(ModConfig.Type.COMMON, SydazaConfig.SPEC);

        // Commandes (/sydaza ...), écoutées sur le bus jeu.
        NeoForge.EVENT_BUS.addListener(SydazaCommand::onRegisterCommands);

        // Reached only if every init and registration above returned without throwing.
        LOGGER.info("Sydaza loaded");
    }
}
