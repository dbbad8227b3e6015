package com.sydaza.sydaza.decor;

/**
 * Enregistrement du mobilier decoratif : essences, blocs, entites,
 * entites de bloc et particules.
 */
public final class ModFurniture {
    private ModFurniture() {}

    /**
     * Loads each decor class so its static registrations run.
     */
    public static void init() {
        DecorWood.init();
        DecorBlocks.init();
        DecorEntities.init();
        DecorBlockEntities.init();
        DecorParticles.init();
    }
}
