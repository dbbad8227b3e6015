package com.sydaza.sydaza.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Arbalète de braise (igneen) : une arbalète dont chaque flèche part en flammes.
 */
public class EmberCrossbowItem extends CrossbowItem {

    /** Seconds the arrow burns, long enough for any flight; a burning arrow sets its target alight. */
    private static final float ARROW_FIRE_SECONDS = 100.0F;

    public EmberCrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        arrow.igniteForSeconds(ARROW_FIRE_SECONDS);
        return arrow;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.arbalete_de_braise").withStyle(ChatFormatting.GRAY));
    }
}
