package com.sydaza.sydaza.world;

import com.sydaza.sydaza.merchant.ModMerchant;
import com.sydaza.sydaza.world.biome.ModBiomes;
import com.sydaza.sydaza.world.structure.ModStructures;

/** Point d'entree de la generation du monde Sydaza (structures, biomes, marchand). */
public final class ModWorld {
    private ModWorld() {}

    public static void init() {
        // Initialises structures, then biomes, then the merchant, in that order.
        ModStructures.init();
        ModBiomes.init();
        ModMerchant.init();
    }
}
