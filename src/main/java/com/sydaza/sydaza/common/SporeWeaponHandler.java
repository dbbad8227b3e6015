/*
 * After damage has been dealt on the server, poisons a still-living victim for 100 ticks (5 s,
 * level I) when the attacker struck in melee holding the mycilian sword or axe in the main hand.
 */
package com.sydaza.sydaza.common;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * L'épée et la hache myciliennes empoisonnent 5 s la cible frappée au contact.
 */
@EventBusSubscriber(modid = "sydaza")
public final class SporeWeaponHandler {

    private SporeWeaponHandler() {
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide || !victim.isAlive()) {
            return;
        }
        // An arrow or other projectile is the direct entity of its hit, so requiring the direct
        // entity to be the attacker keeps ranged hits from poisoning.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && event.getSource().getDirectEntity() == attacker) { // contact, pas trajectoire
            ItemStack weapon = attacker.getMainHandItem();
            if (weapon.is(ModItems.MYCILIAN_SWORD.get()) || weapon.is(ModItems.MYCILIAN_AXE.get())) {
                // Passing the attacker records it as the source of the poison effect.
                victim.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), attacker);
            }
        }
    }
}
