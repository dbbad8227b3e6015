// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the static registries, filled by the vanilla content classes and the mod.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.ResourceKey;

public final class BuiltInRegistries {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final WritableRegistry<WritableRegistry<?>> WRITABLE_REGISTRY = new MappedRegistry(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME), Lifecycle.stable());
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<? extends Registry<?>> REGISTRY = (Registry) WRITABLE_REGISTRY;

    // In the game's order, which NeoForge follows when it fires RegisterEvent.
    public static final Registry<net.minecraft.world.level.gameevent.GameEvent> GAME_EVENT = registerSimple(Registries.GAME_EVENT);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
    public static final DefaultedRegistry<net.minecraft.world.level.material.Fluid> FLUID = registerDefaulted(Registries.FLUID, "minecraft:empty", true);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT);
    public static final DefaultedRegistry<net.minecraft.world.level.block.Block> BLOCK = registerDefaulted(Registries.BLOCK, "minecraft:air", true);
    public static final DefaultedRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "minecraft:pig", true);
    public static final DefaultedRegistry<net.minecraft.world.item.Item> ITEM = registerDefaulted(Registries.ITEM, "minecraft:air", true);
    public static final Registry<net.minecraft.world.item.alchemy.Potion> POTION = registerSimple(Registries.POTION);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = registerSimple(Registries.MENU);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = registerSimple(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = registerSimple(Registries.RECIPE_SERIALIZER);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE);
    public static final Registry<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURE = registerSimple(Registries.FEATURE);
    public static final Registry<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPE = registerSimple(Registries.PLACEMENT_MODIFIER_TYPE);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = registerSimple(Registries.ARMOR_MATERIAL);
    public static final Registry<net.minecraft.world.level.saveddata.maps.MapDecorationType> MAP_DECORATION_TYPE = registerSimple(Registries.MAP_DECORATION_TYPE);

    private BuiltInRegistries() {}

    /**
     * Unlike the game's registerSimple, this takes no bootstrap function, so the registry it
     * creates starts empty and gets no default contents.
     */
    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
        return internalRegister(key, new MappedRegistry<>(key, Lifecycle.stable()));
    }

    private static <T> DefaultedRegistry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey, boolean intrusive) {
        return internalRegister(key, new DefaultedMappedRegistry<>(defaultKey, key, Lifecycle.stable(), intrusive));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends WritableRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry) {
        WRITABLE_REGISTRY.register((ResourceKey) key, registry, net.minecraft.core.RegistrationInfo.BUILT_IN);
        return registry;
    }

    // Stand-in: registries created by the mod (NeoForge's NewRegistryEvent) join the root registry here.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void addRegistry(WritableRegistry<T> registry) {
        if (!WRITABLE_REGISTRY.containsKey((ResourceKey) registry.key()))
            WRITABLE_REGISTRY.register((ResourceKey) registry.key(), registry, net.minecraft.core.RegistrationInfo.BUILT_IN);
    }

    /**
     * Does nothing here, whereas the game's bootStrap fills every registry from its bootstrap
     * function, then freezes and validates them.
     */
    public static void bootStrap() {}
}
