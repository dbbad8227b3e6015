package com.sydaza.sydaza.ores;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * Pièce d'armure de Sporite. {@link OreGearHandler} compte les pièces de cette classe : la
 * panoplie complète immunise contre le poison.
 */
public class SporiteArmorItem extends ArmorItem {

    public SporiteArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }
}
