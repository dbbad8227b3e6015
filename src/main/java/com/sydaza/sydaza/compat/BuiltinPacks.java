package com.sydaza.sydaza.compat;

import com.sydaza.sydaza.common.SydazaConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/** Built-in data packs that ship with the mod.
 *  Each is gated on a config flag; a flag that cannot be read yet (config not loaded)
 *  reads as enabled. */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class BuiltinPacks {

    /** The vanilla ore veins pack. */
    public static final String VANILLA_ORE_VEINS = "datapacks/filons_vanilla";

    private BuiltinPacks() {}

    private static boolean vanillaOreVeinsEnabled() {
        try {
            return SydazaConfig.INSTANCE.genVanillaOreVeins.get();
        } catch (RuntimeException notLoadedYet) {
            // Reading a config value before the config has loaded throws. The pack then fails open
            // and is still offered.
            return true;
        }
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // This event also fires for client resources; the ore veins pack is only offered as server
        // data.
        if (event.getPackType() != PackType.SERVER_DATA) return;
        if (vanillaOreVeinsEnabled()) {
            // The flag is read when finders are collected, so a later change only applies the next
            // time this event fires. The pack is not always active, so players can still switch it
            // off.
            event.addPackFinders(
                ResourceLocation.fromNamespaceAndPath("sydaza", VANILLA_ORE_VEINS),
                PackType.SERVER_DATA, Component.translatable("sydaza.pack.filons_vanilla"),
                PackSource.BUILT_IN, /* alwaysActive */ false, Pack.Position.TOP);
        }
    }
}
