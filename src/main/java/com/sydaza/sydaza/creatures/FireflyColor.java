package com.sydaza.sydaza.creatures;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Couleurs de luciole. L'ordinal est stocké (données synchronisées, sauvegardes, pots) :
 * NATURELLE doit rester la première, et l'ordre ne doit plus changer.
 */
public enum FireflyColor {
    NATURELLE(0xE8F25A),
    CYAN(0x3FE0D0),
    VERTE(0x7CFF4A),
    VIOLETTE(0xB77CFF),
    ORANGE(0xFF9A2E);

    /** Teinte de l'étincelle, en 0xRRGGBB. */
    public final int rgb;

    FireflyColor(int rgb) {
        this.rgb = rgb;
    }

    /** La couleur d'ordinal {@code id} ; un id inconnu donne NATURELLE. */
    public static FireflyColor byId(int id) {
        FireflyColor[] values = values();
        return id >= 0 && id < values.length ? values[id] : NATURELLE;
    }

    /**
     * La couleur que donne une friandise, ou null si l'objet n'en est pas une. Chaque
     * friandise rappelle le lieu où naît la couleur : sucre pour la luciole commune, encre
     * luisante pour la caverne lumineuse, baies lumineuses pour les grottes luxuriantes,
     * améthyste pour les abîmes, crème de magma pour les profondeurs de lave.
     */
    @Nullable
    public static FireflyColor fromFood(ItemStack stack) {
        if (stack.is(Items.SUGAR)) return NATURELLE;
        if (stack.is(Items.GLOW_INK_SAC)) return CYAN;
        if (stack.is(Items.GLOW_BERRIES)) return VERTE;
        if (stack.is(Items.AMETHYST_SHARD)) return VIOLETTE;
        if (stack.is(Items.MAGMA_CREAM)) return ORANGE;
        return null;
    }
}
