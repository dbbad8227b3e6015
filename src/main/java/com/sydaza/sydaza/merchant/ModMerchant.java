package com.sydaza.sydaza.merchant;

/** Point d'entrée des marchands ; les registres se chargent à partir de ce module. */
public final class ModMerchant {
    private ModMerchant() {}

    /**
     * Loads both classes so their static registrations are queued.
     */
    public static void init() {
        MerchantEntities.init();
        MerchantItems.init();
    }
}
