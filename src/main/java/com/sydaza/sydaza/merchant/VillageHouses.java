package com.sydaza.sydaza.merchant;

import com.sydaza.sydaza.common.SydazaConfig;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Pushes the Lampiste's house into the vanilla village house pools when the server is about to start,
 * if enabled in the config — Plains / Desert / Savanna / Taiga / Snowy, one house each.
 */
@EventBusSubscriber(modid = "sydaza")
public final class VillageHouses {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String[] TYPES = {"plains", "desert", "savanna", "taiga", "snowy"};

    private static final int WEIGHT = 3;

    /**
     * Weak keys let pools from an earlier server be collected. A pool still in use across restarts
     * in the same JVM is not given the house twice.
     */
    private static final Map<StructureTemplatePool, Boolean> DONE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private VillageHouses() {
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        if (!SydazaConfig.on(SydazaConfig.INSTANCE.genLampisteHouses)) {
            return;
        }
        Registry<StructureTemplatePool> pools = event.getServer()
                .registryAccess()
                .registryOrThrow(Registries.TEMPLATE_POOL);

        for (String type : TYPES) {
            // A pool absent from the registry is skipped.
            StructureTemplatePool pool = pools.get(ResourceLocation.withDefaultNamespace("village/" + type + "/houses"));
            if (pool == null || DONE.containsKey(pool)) {
                continue;
            }
            // Rigid: the house keeps its own shape instead of following the terrain.
            StructurePoolElement house = StructurePoolElement
                    .single("sydaza:village/lampiste_" + type)
                    .apply(StructureTemplatePool.Projection.RIGID);
            // Marked done only on success, so a failed injection is tried again on the next start.
            if (add(pool, house, WEIGHT)) {
                DONE.put(pool, Boolean.TRUE);
            }
        }
    }

    /**
     * Weighted by repetition, like vanilla pools : {@code templates} is what the generator
     * samples, so that is the list written ; the raw pairs are filled too where this build
     * still has them.
     */
    private static boolean add(StructureTemplatePool pool, StructurePoolElement element, int weight) {
        try {
            Field templatesField = StructureTemplatePool.class.getDeclaredField("templates");
            templatesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<StructurePoolElement> templates = (List<StructurePoolElement>) templatesField.get(pool);
            // WEIGHT of 3 puts the element in the list three times, which is how the sampler
            // weights it.
            for (int i = 0; i < weight; i++) {
                templates.add(element);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Sydaza: could not add the Lampiste's house to a village pool", e);
            return false;
        }
        try {
            Field rawField = StructureTemplatePool.class.getDeclaredField("rawTemplates");
            rawField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Pair<StructurePoolElement, Integer>> raw =
                    new ArrayList<>((List<Pair<StructurePoolElement, Integer>>) rawField.get(pool));
            raw.add(Pair.of(element, weight));
            rawField.set(pool, raw);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Logged only at debug: the house is already in templates, which is what gets sampled,
            // so the call still succeeds.
            LOGGER.debug("Sydaza: raw templates of a village pool left as they were", e);
        }
        return true;
    }
}
