package com.sydaza.sydaza.common;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * Pièce d'armure mycilienne. Les bonus de panoplie (2 et 4 pièces) sont donnés par
 * {@link ArmorSetBonusHandler}, qui compte les pièces de cette classe.
 */
public class MycilianArmorItem extends ArmorItem {

    public MycilianArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }
}
