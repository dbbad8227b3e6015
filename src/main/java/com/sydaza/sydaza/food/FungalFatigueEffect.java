package com.sydaza.sydaza.food;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Fatigue fongique : plus lent à marcher et à miner. Les modificateurs d'attributs sont ajoutés à
 * l'enregistrement ({@link ModEffects#FUNGAL_FATIGUE}) ; protections et remèdes sont dans
 * {@link EffectEvents} et {@link SporeFog}.
 */
public class FungalFatigueEffect extends MobEffect {

    public FungalFatigueEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
