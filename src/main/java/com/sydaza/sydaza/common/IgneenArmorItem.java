package com.sydaza.sydaza.common;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * Pièce d'armure igneenne. Les bonus de panoplie (2 et 4 pièces) sont donnés par
 * {@link IgneenSetBonusHandler}, qui compte les pièces de cette classe.
 */
public class IgneenArmorItem extends ArmorItem {

    public IgneenArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }
}
