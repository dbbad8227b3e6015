package com.sydaza.sydaza.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Les lunettes de prospecteur, portées dans l'emplacement de tête. L'objet ne fait rien de
 * lui-même : le client les voit portées ({@link Jewels#wearsGoggles}) et cerne les minerais
 * proches (GogglesOverlay), et les dessine sur la tête (GogglesRenderer).
 */
public class ProspectorGogglesItem extends Item implements ICurioItem {

    public ProspectorGogglesItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.lunettes_de_prospecteur").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.sydaza.curio_slot.head").withStyle(ChatFormatting.GRAY));
    }
}
