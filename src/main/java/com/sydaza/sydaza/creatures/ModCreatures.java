package com.sydaza.sydaza.creatures;

/** Initialise les entités, blocs et objets des créatures. */
public final class ModCreatures {

    private ModCreatures() {
    }

    /**
     * Order of setup: entities, then blocks, then items.
     */
    public static void init() {
        CreatureEntities.init();
        CreatureBlocks.init();
        CreatureItems.init();
    }
}
