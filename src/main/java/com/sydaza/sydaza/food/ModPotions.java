/*
 * Registers potions through the shared potion deferred register: a normal, long and strong variant
 * for each of four effects from ModEffects, plus two single-variant antidotes that apply ward
 * effects. Each field's supplier builds a Potion holding one MobEffectInstance, and the potion is
 * created only when the register fires. Because every register call runs in this class's static
 * initializer, init() has to be called before the POTIONS registration happens, or none of these
 * entries exist.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModRegistries;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Potions : pour chaque effet, une potion normale, une allongée et une
 * renforcée, plus les deux antidotes. Les effets eux-mêmes vivent dans
 * {@link ModEffects}.
 */
public final class ModPotions {

    /**
     * Durations are in ticks at 20 per second: 3600 is 3 minutes. The three variants of an effect
     * share the name "sydaza.spores", so they share the same display name; only the registry
     * id differs and must stay unique.
     */
    public static final DeferredHolder<Potion, Potion> SPORES = ModRegistries.POTIONS.register("spores",
            () -> new Potion("sydaza.spores",
                    new MobEffectInstance(ModEffects.SPORES, 3600)));

    /**
     * Long variant: 9600 ticks is 8 minutes, at the default amplifier 0 (level I).
     */
    public static final DeferredHolder<Potion, Potion> LONG_SPORES = ModRegistries.POTIONS.register("long_spores",
            () -> new Potion("sydaza.spores",
                    new MobEffectInstance(ModEffects.SPORES, 9600)));

    /**
     * Strong variant: 1800 ticks is 1 minute 30 at amplifier 1 (level II), so it trades half the
     * base duration for one extra level.
     */
    public static final DeferredHolder<Potion, Potion> STRONG_SPORES = ModRegistries.POTIONS.register("strong_spores",
            () -> new Potion("sydaza.spores",
                    new MobEffectInstance(ModEffects.SPORES, 1800, 1)));

    /**
     * The registry path is the French "brulure_interieure" and does not match the field name, so
     * renaming the field leaves the registered id unchanged.
     */
    public static final DeferredHolder<Potion, Potion> INNER_BURN = ModRegistries.POTIONS.register("brulure_interieure",
            () -> new Potion("sydaza.brulure_interieure",
                    new MobEffectInstance(ModEffects.INNER_BURN, 3600)));

    public static final DeferredHolder<Potion, Potion> LONG_INNER_BURN = ModRegistries.POTIONS.register("long_brulure_interieure",
            () -> new Potion("sydaza.brulure_interieure",
                    new MobEffectInstance(ModEffects.INNER_BURN, 9600)));

    public static final DeferredHolder<Potion, Potion> STRONG_INNER_BURN = ModRegistries.POTIONS.register("strong_brulure_interieure",
            () -> new Potion("sydaza.brulure_interieure",
                    new MobEffectInstance(ModEffects.INNER_BURN, 1800, 1)));

    public static final DeferredHolder<Potion, Potion> VEIN = ModRegistries.POTIONS.register("veine",
            () -> new Potion("sydaza.veine",
                    new MobEffectInstance(ModEffects.VEIN, 3600)));

    public static final DeferredHolder<Potion, Potion> LONG_VEIN = ModRegistries.POTIONS.register("long_veine",
            () -> new Potion("sydaza.veine",
                    new MobEffectInstance(ModEffects.VEIN, 9600)));

    public static final DeferredHolder<Potion, Potion> STRONG_VEIN = ModRegistries.POTIONS.register("strong_veine",
            () -> new Potion("sydaza.veine",
                    new MobEffectInstance(ModEffects.VEIN, 1800, 1)));

    /**
     * Good reputation uses longer durations than the other effects but keeps the same pattern:
     * 6000 ticks is 5 minutes, the long variant doubles it to 12000 (10 minutes), and the strong
     * variant halves it to 3000 (2 minutes 30) at level II.
     */
    public static final DeferredHolder<Potion, Potion> GOOD_REPUTATION = ModRegistries.POTIONS.register("bonne_reputation",
            () -> new Potion("sydaza.bonne_reputation",
                    new MobEffectInstance(ModEffects.GOOD_REPUTATION, 6000)));

    public static final DeferredHolder<Potion, Potion> LONG_GOOD_REPUTATION = ModRegistries.POTIONS.register("long_bonne_reputation",
            () -> new Potion("sydaza.bonne_reputation",
                    new MobEffectInstance(ModEffects.GOOD_REPUTATION, 12000)));

    public static final DeferredHolder<Potion, Potion> STRONG_GOOD_REPUTATION = ModRegistries.POTIONS.register("strong_bonne_reputation",
            () -> new Potion("sydaza.bonne_reputation",
                    new MobEffectInstance(ModEffects.GOOD_REPUTATION, 3000, 1)));

    /**
     * Antidotes have no long or strong variant, and their effect is a ward rather than the effect
     * they are named against: this one gives SPORE_WARD for 3 minutes.
     */
    public static final DeferredHolder<Potion, Potion> SPORE_ANTIDOTE = ModRegistries.POTIONS.register("antidote_aux_spores",
            () -> new Potion("sydaza.antidote_aux_spores",
                    new MobEffectInstance(ModEffects.SPORE_WARD, 3600)));

    /**
     * This one gives HEAT_WARD for 3 minutes.
     */
    public static final DeferredHolder<Potion, Potion> ASH_ANTIDOTE = ModRegistries.POTIONS.register("antidote_aux_cendres",
            () -> new Potion("sydaza.antidote_aux_cendres",
                    new MobEffectInstance(ModEffects.HEAT_WARD, 3600)));

    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private ModPotions() {}

    /** Force le chargement de cette classe. */
    public static void init() {}
}
