package com.sydaza.sydaza.food;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** A plain mob effect with a category and color. */
public class SydazaEffect extends MobEffect {

    /**
     * Adds no behavior beyond MobEffect's defaults.
     */
    public SydazaEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
