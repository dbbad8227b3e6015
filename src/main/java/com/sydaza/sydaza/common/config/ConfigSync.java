/*
 * Copies the four world-event switches from SydazaConfig into static fields of ModWorldEvents
 * whenever that config loads or reloads, so event code reads plain booleans instead of config
 * values.
 */
package com.sydaza.sydaza.common.config;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.world.event.ModWorldEvents;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;

/**
 * Recopie les interrupteurs d'événements de {@link SydazaConfig} vers
 * {@link ModWorldEvents}, au chargement et à chaque rechargement de la config.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class ConfigSync {

    private ConfigSync() {}

    @SubscribeEvent
    public static void onLoading(ModConfigEvent.Loading event) {
        // Compares the spec by identity, so events for any other config of the mod are ignored.
        if (event.getConfig().getSpec() == SydazaConfig.SPEC) apply();
    }

    @SubscribeEvent
    public static void onReloading(ModConfigEvent.Reloading event) {
        // Rerunning apply on reload lets edited switches take effect without a restart.
        if (event.getConfig().getSpec() == SydazaConfig.SPEC) apply();
    }

    /**
     * Overwrites all four fields on every call, so none keeps a value from an earlier load.
     */
    private static void apply() {
        var cfg = SydazaConfig.INSTANCE;
        ModWorldEvents.tremorsEnabled = SydazaConfig.on(cfg.tremorsEnabled);
        ModWorldEvents.sporeBloomEnabled = SydazaConfig.on(cfg.sporeBloomEnabled);
        ModWorldEvents.eruptionsEnabled = SydazaConfig.on(cfg.eruptionsEnabled);
        ModWorldEvents.legendaryMerchantEnabled = SydazaConfig.on(cfg.legendaryMerchantEnabled);
    }
}
