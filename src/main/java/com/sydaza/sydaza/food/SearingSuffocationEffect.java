package com.sydaza.sydaza.food;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Étouffement brûlant, l'air du delta de braise : plus lent à marcher, à miner et à frapper. Les
 * modificateurs d'attributs sont ajoutés à l'enregistrement ({@link ModEffects#SEARING_SUFFOCATION}) ;
 * protections et remèdes sont dans {@link EffectEvents} et {@link HeatHaze}.
 */
public class SearingSuffocationEffect extends MobEffect {

    public SearingSuffocationEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
