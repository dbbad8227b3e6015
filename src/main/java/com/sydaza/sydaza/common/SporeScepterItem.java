package com.sydaza.sydaza.common;

import com.sydaza.sydaza.food.ModEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Sceptre sporal : trophée de la Reine fongique. Ses dégâts viennent des modificateurs donnés à
 * l'enregistrement ; chaque coup porté empoisonne la cible et l'accable de fatigue fongique, et
 * use le sceptre d'un point.
 */
public class SporeScepterItem extends Item {

    /** Ticks of Poison and of Fungal Fatigue on each hit: 5 s. */
    private static final int EFFECT_TICKS = 100;

    public SporeScepterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        target.addEffect(new MobEffectInstance(MobEffects.POISON, EFFECT_TICKS, 0), attacker);
        target.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, EFFECT_TICKS, 0), attacker);
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.sceptre_sporal").withStyle(ChatFormatting.GRAY));
    }
}
