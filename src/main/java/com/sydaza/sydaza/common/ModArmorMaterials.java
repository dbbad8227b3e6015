/*
 * Builds the mod's armor materials and registers them lazily under the "sydaza" namespace. Each
 * entry hands material its per-slot defense, enchantability, toughness, knockback resistance and
 * repair item. The regular sets use enchantability 15, toughness 2.0 and knockback 0.05, and the
 * boss sets use 20, 3.0 and 0.1. Each boss set reuses the repair item of one regular set.
 */
package com.sydaza.sydaza.common;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom armor materials. All sets share defense 3/6/8/3 (body 13);
 * the boss sets get higher enchantability, toughness and knockback
 * resistance.
 */
public final class ModArmorMaterials {

    /**
     * Materials are registered under the "sydaza" namespace.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "sydaza");

    /* Base durability multipliers for the regular sets and the trophy pieces. */
    public static final int SET_DURABILITY = 28;
    public static final int TROPHY_DURABILITY = 40;

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MYCILIEN =
            ARMOR_MATERIALS.register("mycilien",
                    () -> material("mycilien", 3, 6, 8, 3, 13, 15, 2.0F, 0.05F, () -> ModItems.SPORE_SHARD.get()));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> IGNEEN =
            ARMOR_MATERIALS.register("igneen",
                    () -> material("igneen", 3, 6, 8, 3, 13, 15, 2.0F, 0.05F, () -> ModItems.FORGE_EMBER.get()));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> COURONNE =
            ARMOR_MATERIALS.register("couronne",
                    () -> material("couronne", 3, 6, 8, 3, 13, 20, 3.0F, 0.1F, () -> ModItems.SPORE_SHARD.get()));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HEAUME =
            ARMOR_MATERIALS.register("heaume_du_seigneur",
                    () -> material("heaume_du_seigneur", 3, 6, 8, 3, 13, 20, 3.0F, 0.1F, () -> ModItems.FORGE_EMBER.get()));

    /**
     * Argument order is boots, leggings, chestplate, helmet, body, so the shared 3, 6, 8, 3, 13
     * gives boots 3, leggings 6, chestplate 8, helmet 3 and body 13.
     */
    private static ArmorMaterial material(String textureName, int boots, int leggings, int chestplate, int helmet, int body,
                                          int enchantability, float toughness, float knockback,
                                          Supplier<Item> repairIngredient) {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        // The repair ingredient stays behind a supplier, so the item is looked up only when the
        // ingredient is first needed. The single layer points its texture at the "sydaza"
        // namespace with the given texture name.
        return new ArmorMaterial(defense, enchantability, SoundEvents.ARMOR_EQUIP_GENERIC,
                () -> Ingredient.of(repairIngredient.get()),
                List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("sydaza", textureName))),
                toughness, knockback);
    }

    /**
     * A holder of static registrations only, so it is never instantiated.
     */
    private ModArmorMaterials() {
    }
}
