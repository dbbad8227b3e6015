/*
 * Registers the food line's block entity types, the barrel menu, the fermentation recipe type and
 * its serializer, and two global loot modifier codecs with the shared deferred registers in
 * ModRegistries. Each field hands its register a supplier rather than an object. The suppliers run
 * only when the register fires. So the block entity suppliers can call FoodBlocks' holders with
 * get(), as long as those blocks are registered by then.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModRegistries;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * All food-line registries in one place: block entities, menus, recipe types
 * with their serializers, and the loot modifiers. Loading this class
 * registers them.
 */
public final class FoodRegistries {
    /**
     * Only static holders live here, so no instance is ever made.
     */
    private FoodRegistries() {}

    /**
     * The body is empty on purpose: the first call loads the class, and loading runs the static
     * field initializers below in textual order, each one adding its entry to a deferred register.
     * ModFood.init calls this after FoodBlocks.init. If nothing ever touched this class before the
     * registers fired, none of these entries would exist.
     */
    public static void init() {}

    // --- block entities ---

    /** The fermenting barrel's block entity. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FermentingBarrelBlockEntity>> BARREL =
        ModRegistries.BLOCK_ENTITIES.register("tonneau_de_fermentation", () -> BlockEntityType.Builder
            .of(FermentingBarrelBlockEntity::new, FoodBlocks.BARREL.get())
            .build(null));

    /** The aquarium's block entity. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AquariumBlockEntity>> AQUARIUM =
        ModRegistries.BLOCK_ENTITIES.register("aquarium", () -> BlockEntityType.Builder
            .of(AquariumBlockEntity::new, FoodBlocks.AQUARIUM.get())
            .build(null));

    /** The fish pond's block entity. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FishPondBlockEntity>> FISH_POND =
        ModRegistries.BLOCK_ENTITIES.register("vivier", () -> BlockEntityType.Builder
            .of(FishPondBlockEntity::new, FoodBlocks.FISH_POND.get())
            .build(null));

    /** Shared by both underground saplings. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UndergroundSaplingBlockEntity>> UNDERGROUND_SAPLING =
        ModRegistries.BLOCK_ENTITIES.register("pousse_souterraine", () -> BlockEntityType.Builder
            .of(UndergroundSaplingBlockEntity::new,
                FoodBlocks.GLOWCAP_SAPLING.get(), FoodBlocks.WILLOW_SAPLING.get())
            .build(null));

    // --- menus ---

    /** The barrel's menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<FermentingBarrelMenu>> BARREL_MENU =
        ModRegistries.MENUS.register("tonneau_de_fermentation",
            () -> new MenuType<>(FermentingBarrelMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // --- recipes ---

    /** The fermentation recipe type. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<FermentationRecipe>> FERMENTATION =
        ModRegistries.RECIPE_TYPES.register("fermentation",
            () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("sydaza", "fermentation")));

    /** Its serializer. */
    public static final DeferredHolder<RecipeSerializer<?>, FermentationRecipe.Serializer> FERMENTATION_SERIALIZER =
        ModRegistries.RECIPE_SERIALIZERS.register("fermentation", FermentationRecipe.Serializer::new);

    // --- loot ---

    /** Fishing loot for underground lakes. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>,
            MapCodec<UndergroundLakeFishingModifier>> UNDERGROUND_FISHING =
        ModRegistries.LOOT_MODIFIERS.register("underground_lake_fishing", () -> UndergroundLakeFishingModifier.CODEC);

    /** Adds a loot table to natural blocks. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>,
            MapCodec<NaturalBlockTableModifier>> NATURAL_BLOCK_TABLE =
        ModRegistries.LOOT_MODIFIERS.register("add_table_natural", () -> NaturalBlockTableModifier.CODEC);
}
