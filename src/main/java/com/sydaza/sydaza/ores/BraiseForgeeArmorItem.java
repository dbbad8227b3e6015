package com.sydaza.sydaza.ores;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * Pièce d'armure de Braise Forgée. {@link OreGearHandler} compte les pièces de cette classe :
 * la panoplie complète immunise contre l'égarement.
 */
public class BraiseForgeeArmorItem extends ArmorItem {

    public BraiseForgeeArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }
}
