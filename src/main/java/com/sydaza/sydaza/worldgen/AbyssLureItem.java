package com.sydaza.sydaza.worldgen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Le leurre des abysses. Tenu dans l'autre main pendant une pêche dans la lave ou dans un lac
 * souterrain, il change les prises et s'use d'un point par prise ; tout cela se joue dans
 * {@link AbyssLureModifier}, l'objet ne fait que se décrire.
 */
public class AbyssLureItem extends Item {

    public AbyssLureItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.leurre_des_abysses").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.sydaza.leurre_des_abysses_2").withStyle(ChatFormatting.GRAY));
    }
}
