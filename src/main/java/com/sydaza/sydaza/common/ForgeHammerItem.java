package com.sydaza.sydaza.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Marteau du Seigneur de forge : trophée lourd, porté par le Seigneur lui-même. Ses dégâts et sa
 * lenteur viennent des modificateurs donnés à l'enregistrement ; chaque coup porté enflamme la
 * cible et use le marteau d'un point.
 */
public class ForgeHammerItem extends Item {

    /** Seconds of fire on each hit. */
    private static final float BURN_SECONDS = 5.0F;

    public ForgeHammerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!target.fireImmune()) target.igniteForSeconds(BURN_SECONDS);
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.marteau_du_seigneur").withStyle(ChatFormatting.GRAY));
    }
}
