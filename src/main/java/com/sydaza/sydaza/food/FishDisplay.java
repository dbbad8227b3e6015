package com.sydaza.sydaza.food;

import net.minecraft.world.item.ItemStack;

/**
 * Bloc qui montre des poissons en train de nager.
 */
public interface FishDisplay {

    /** L'espèce à montrer, {@link net.minecraft.world.item.ItemStack#EMPTY} si le bac est nu. */
    ItemStack displayFish();

    /** Combien de poissons afficher. */
    int displayCount();

    /** Hauteur de nage dans le bloc. */
    float swimHeight();

    /** Rayon de nage dans le bloc. */
    float swimRadius();
}
