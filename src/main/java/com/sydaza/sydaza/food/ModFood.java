package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModCreativeTabs;

/**
 * The food line's entry point: loads each registering class, then places
 * some items in the creative tabs.
 */
public final class ModFood {
    /**
     * Holds only the entry point, so it is never instantiated.
     */
    private ModFood() {}

    public static void init() {
        // Each init call only forces its class to load so its registrations are queued. All of
        // them must run before the deferred registers fire.
        ModEffects.init();
        ModPotions.init();
        FoodBlocks.init();
        FoodItems.init();
        FoodRegistries.init();  // block entities, menus, recipe types, loot modifiers

        // The raw lava fish go in the food tab.
        ModCreativeTabs.place(FoodItems.MAGMA_EEL, "nourriture");
        ModCreativeTabs.place(FoodItems.OBSIDIAN_FISH, "nourriture");
        ModCreativeTabs.place(FoodItems.BASALT_CRAB, "nourriture");

        // The barrel goes in the blocks tab.
        ModCreativeTabs.place(FoodBlocks.BARREL_ITEM, "blocs");
    }
}
