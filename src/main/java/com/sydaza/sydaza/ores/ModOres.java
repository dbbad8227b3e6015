package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.ModCreativeTabs;

/**
 * Point d'entrée du module minerais.
 */
public final class ModOres {
    private ModOres() {}

    /**
     * OreArmorMaterials.init and OreGear.init are empty. Calling them loads each class, which runs
     * its static register calls.
     */
    public static void init() {
        OreItems.init();
        OreBlocks.init();
        OreArmorMaterials.init();
        OreGear.init();
        // Rattache le gabarit à l'onglet équipement.
        ModCreativeTabs.place(OreItems.GABARIT, "equipement");
    }
}
