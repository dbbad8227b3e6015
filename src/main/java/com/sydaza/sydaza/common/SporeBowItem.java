/*
 * A bow that behaves as a vanilla bow, except that it stamps each arrow it fires with a fixed
 * entity tag for other code to check. It also adds one grey tooltip line.
 */
package com.sydaza.sydaza.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Arc du Mycilien : marque chaque flèche tirée d'un tag, reconnu ailleurs.
 */
public class SporeBowItem extends BowItem {

    /** Tag posé sur chaque flèche tirée par cet arc. */
    public static final String ARROW_TAG = "sydaza_spore_arrow";

    public SporeBowItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * BowItem calls this for each arrow it is about to shoot. Adding the tag here marks the entity
     * before it leaves the bow, and the same arrow is returned so the normal shot continues.
     */
    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        arrow.addTag(ARROW_TAG);
        return arrow;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.spore_bow")
                .withStyle(ChatFormatting.GRAY));
    }
}
