package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.currency.CurrencyItems;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.NewRegistryEvent;

/**
 * Registration entry point of the social layer: its items and the currency items.
 */
public final class ModSocial {

    private static boolean done;

    private ModSocial() {}

    /**
     * Initialises the registrations the social layer owns.
     *
     * <p>Idempotent.</p>
     */
    public static synchronized void init() {
        if (done) return;
        // Set before the inits run, so a call that re-enters from them returns at once instead of
        // registering twice.
        done = true;
        SocialItems.init();
        CurrencyItems.init();
    }

    /**
     * Runs {@link #init()} on the mod bus while the registries are being created.
     */
    @EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
    public static final class Bootstrap {

        private Bootstrap() {}

        /**
         * Initialises the social layer's registrations ahead of other listeners.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onNewRegistry(NewRegistryEvent event) {
            // A direct call to init before this event makes this one a no-op.
            init();
        }
    }
}
