/*
 * Creates one deferred register per vanilla or NeoForge registry, all under the "sydaza" namespace
 * and all empty here. Other classes add their entries to these registers. register() then attaches
 * each register to the mod event bus, so the queued entries are created when the matching registry
 * event fires. Entries therefore have to be queued before those events run.
 */
package com.sydaza.sydaza.common;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Block entities, menus, mob effects, potions, particles, recipe types,
 * data components and loot modifiers.
 */
public final class ModRegistries {

    /**
     * Private, so this class only ever serves as a holder for the static registers.
     */
    private ModRegistries() {
    }

    /**
     * The namespace literal is repeated in each register and must match the mod id, or entries
     * land under another namespace.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "sydaza");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "sydaza");
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "sydaza");
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, "sydaza");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "sydaza");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "sydaza");
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "sydaza");
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "sydaza");
    /**
     * This register holds the codecs that decode global loot modifiers from data, not the
     * modifiers themselves. Its key comes from NeoForgeRegistries because this registry is not a
     * vanilla one.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "sydaza");

    /** Registers every registry with the given mod event bus. */
    public static void register(IEventBus modEventBus) {
        // Each call subscribes one register to the bus; a register left out here would never
        // create its entries.
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        POTIONS.register(modEventBus);
        PARTICLES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
        RECIPE_TYPES.register(modEventBus);
        DATA_COMPONENTS.register(modEventBus);
        LOOT_MODIFIERS.register(modEventBus);
    }
}
