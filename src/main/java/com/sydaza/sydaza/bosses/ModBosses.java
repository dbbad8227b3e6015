package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.common.ModCreativeTabs;

/**
 * Initialise les blocs, objets et entités des boss, et range les autels dans
 * l'onglet créatif des blocs.
 */
public final class ModBosses {
    private ModBosses() {}

    /**
     * Blocks are initialised before items, and the altar items are placed only after all three
     * inits.
     */
    public static void init() {
        BossBlocks.init();
        BossItems.init();
        BossEntities.init();

        ModCreativeTabs.place(BossBlocks.ANCIENT_ALTAR_ITEM, "blocs");
        ModCreativeTabs.place(BossBlocks.METEOR_ALTAR_ITEM, "blocs");
    }
}
