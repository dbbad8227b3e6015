/*
 * Declares the food line's mob effects in ModRegistries.MOB_EFFECTS and gives two readers that
 * turn an effect's amplifier into a number. FoodItems attaches these holders to foods, and
 * HeatHaze checks INNER_BURN and HEAT_WARD and applies SEARING_SUFFOCATION. The effects are built
 * lazily when the register fires, together with their attribute modifiers. The readers return a
 * neutral value (0 blocks, or a factor of 1.0) when the entity lacks the effect.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModRegistries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The food line's mob effects, and the helpers that read their amplifiers.
 */
public final class ModEffects {
    private ModEffects() {}

    /**
     * An empty body: the first call loads the class, and loading registers every effect below.
     */
    public static void init() {}

    /**
     * Builds the sydaza-namespaced ids for attribute modifiers. Each modifier gets its own path,
     * so the speed modifiers of fungal fatigue and searing suffocation stay distinct on the same
     * attribute.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    /**
     * A beneficial effect with no attribute changes. The hex value is the effect's RGB colour.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SPORES = ModRegistries.MOB_EFFECTS.register("spores",
        () -> new SydazaEffect(MobEffectCategory.BENEFICIAL, 0x4FD6B5));
    /**
     * Counts as heat protection in HeatHaze.isProtected, and the Igneen foods and drinks grant it.
     */
    public static final DeferredHolder<MobEffect, MobEffect> INNER_BURN = ModRegistries.MOB_EFFECTS.register(
        "brulure_interieure", () -> new SydazaEffect(MobEffectCategory.BENEFICIAL, 0xFF7A1A));
    /** Harmful: slower movement and slower mining, through attribute modifiers. */
    public static final DeferredHolder<MobEffect, MobEffect> FUNGAL_FATIGUE = ModRegistries.MOB_EFFECTS.register(
        "fatigue_fongique", () -> new FungalFatigueEffect(MobEffectCategory.HARMFUL, 0x6B7F3A)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                id("effect.fatigue_fongique.speed"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.BLOCK_BREAK_SPEED,
                id("effect.fatigue_fongique.mining"), -0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    /**
     * Harmful, with no attribute modifiers of its own.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BEWILDERMENT = ModRegistries.MOB_EFFECTS.register("egarement",
        () -> new SydazaEffect(MobEffectCategory.HARMFUL, 0xB46FD6));

    /**
     * Neutral, granted by the tunnel ale for 180 seconds.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MINER_DRUNK = ModRegistries.MOB_EFFECTS.register("ivresse_du_mineur",
        () -> new SydazaEffect(MobEffectCategory.NEUTRAL, 0xD6A84F));
    /** Tiered: each level adds VEIN_BLOCKS_PER_LEVEL. */
    public static final DeferredHolder<MobEffect, MobEffect> VEIN = ModRegistries.MOB_EFFECTS.register("veine",
        () -> new SydazaEffect(MobEffectCategory.BENEFICIAL, 0xE0B83A));

    /** Lowers prices, see reputationPriceFactor. */
    public static final DeferredHolder<MobEffect, MobEffect> GOOD_REPUTATION = ModRegistries.MOB_EFFECTS.register(
        "bonne_reputation", () -> new SydazaEffect(MobEffectCategory.BENEFICIAL, 0x3FC46A));
    /**
     * Beneficial, with no modifiers or readers in this class.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SPORE_WARD = ModRegistries.MOB_EFFECTS.register(
        "immunite_sporale", () -> new SydazaEffect(MobEffectCategory.BENEFICIAL, 0x9FE8D8));
    /** Protects against the heat haze. */
    public static final DeferredHolder<MobEffect, MobEffect> HEAT_WARD = ModRegistries.MOB_EFFECTS.register(
        "immunite_thermique", () -> new SydazaEffect(MobEffectCategory.BENEFICIAL, 0xF2B46A));

    /**
     * The heat haze's suffocation: slower movement, mining and attacks,
     * through attribute modifiers.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SEARING_SUFFOCATION = ModRegistries.MOB_EFFECTS.register(
        "etouffement_brulant", () -> new SearingSuffocationEffect(MobEffectCategory.HARMFUL, 0xA8461C)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                id("effect.etouffement_brulant.speed"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.BLOCK_BREAK_SPEED,
                id("effect.etouffement_brulant.mining"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_SPEED,
                id("effect.etouffement_brulant.attack"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    // --- readings (the amplifier carrying the number) ---

    /** Extra blocks granted per level of VEIN. */
    public static final int VEIN_BLOCKS_PER_LEVEL = 4;

    /** The vein's bonus in blocks (0 without the effect). */
    public static int veinBonus(LivingEntity player) {
        // getEffect gives null when the effect is absent, which the next line maps to 0.
        var vein = player.getEffect(VEIN);
        // The amplifier starts at 0 for level I, hence the +1. An amplifier of 1 (level II) gives
        // 4 × 2 = 8 blocks.
        return vein == null ? 0 : VEIN_BLOCKS_PER_LEVEL * (vein.getAmplifier() + 1);
    }

    /** The reputation's price factor: -15% a level, floored at -50%. */
    public static double reputationPriceFactor(LivingEntity player) {
        // A missing effect returns a factor of 1.0, leaving prices unchanged.
        var rep = player.getEffect(GOOD_REPUTATION);
        // An amplifier of 0 gives 1.0 − 0.15 = 0.85, and an amplifier of 2 gives 0.55. An
        // amplifier of 3 would give 0.40, so Math.max holds it at 0.5, and that floor stays for
        // any higher level.
        return rep == null ? 1.0 : Math.max(0.5, 1.0 - 0.15 * (rep.getAmplifier() + 1));
    }
}
