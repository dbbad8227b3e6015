package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.ModArmorMaterials;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Matériaux d'armure du module minerais.
 */
public final class OreArmorMaterials {
    private OreArmorMaterials() {}

    /**
     * Empty on purpose. Calling it loads the class so that SPORITE and BRAISE_FORGEE get
     * registered.
     */
    public static void init() {}

    // Multiplicateur de durabilité des pièces d'armure.
    public static final int SET_DURABILITY = 35;

    /** Armure de Sporite. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SPORITE =
            ModArmorMaterials.ARMOR_MATERIALS.register("sporite",
                    () -> material("sporite", SoundEvents.ARMOR_EQUIP_DIAMOND,
                            () -> OreItems.CRISTAL_DE_SPORE.get()));

    /** Armure de Braise Forgée. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BRAISE_FORGEE =
            ModArmorMaterials.ARMOR_MATERIALS.register("braise_forgee",
                    () -> material("braise_forgee", SoundEvents.ARMOR_EQUIP_NETHERITE,
                            () -> OreItems.LINGOT_DE_BRAISE_FORGEE.get()));

    /**
     * Matériau commun aux deux armures : mêmes valeurs de défense, seuls le son,
     * la texture et l'objet de réparation changent.
     */
    private static ArmorMaterial material(String path, Holder<SoundEvent> sound,
                                          Supplier<Item> repair) {
        // Full set, excluding BODY: 3 + 6 + 8 + 3 = 20 armor points. BODY is the slot used by
        // animal body armor.
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 3);
        defense.put(ArmorItem.Type.LEGGINGS, 6);
        defense.put(ArmorItem.Type.CHESTPLATE, 8);
        defense.put(ArmorItem.Type.HELMET, 3);
        defense.put(ArmorItem.Type.BODY, 11);
        // The arguments are 16 enchantability, 2.5 toughness per piece and 0.075 knockback
        // resistance per piece. Four pieces give 0.3 knockback resistance. The repair item is
        // resolved lazily, so it need not exist yet when the material registers. The layer id
        // sydaza:path must match the armor texture names.
        return new ArmorMaterial(defense, 16, sound,
                () -> Ingredient.of(new ItemLike[]{repair.get()}),
                List.of(new ArmorMaterial.Layer(
                        ResourceLocation.fromNamespaceAndPath("sydaza", path))),
                2.5F, 0.075F);
    }
}
