package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.gear.trophy.TrophyGear;

/** Le point d'entrée de tout ce que tu portes et manies : un appel, et le module s'enregistre. */
public final class ModEquipment {

    private ModEquipment() {
    }

    /**
     * Each module registers itself in this order, with trophy gear last.
     */
    public static void init() {
        GearComponents.init();
        GearBlocks.init();
        GearEntities.init();
        GearItems.init();
        TrophyGear.init();
    }
}
