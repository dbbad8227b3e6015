package com.sydaza.sydaza.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.GeckoLibCache;

/**
 * Résout le modèle, la texture et le masque lumineux d'un peuple (Mycilien ou Igneen),
 * profil par profil, avec repli sur le modèle et le masque de base du peuple quand le
 * profil n'a pas de modèle dédié chargé. Unique pour les deux peuples.
 *
 * La présence des masques est mise en cache jusqu'au prochain rechargement des
 * ressources.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class PeopleModels {

    public static final String MYCILIAN = "mycilien";
    public static final String IGNEEN = "igneen";

    /**
     * PRESENT is cleared on every reload. PATHS is kept, since it depends only on the people and
     * role strings.
     */
    private static final Map<ResourceLocation, Boolean> PRESENT = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Paths>> PATHS = new ConcurrentHashMap<>();

    private PeopleModels() {}

    /** Le modèle du profil, ou celui du peuple si le profil n'en a pas. */
    public static ResourceLocation model(String people, @Nullable String role) {
        if (role != null) {
            ResourceLocation own = paths(people, role).model;
            // For people "mycilien" and role "x", geo/mycilien_x.geo.json is used only if it is
            // baked; otherwise geo/mycilien.geo.json.
            if (GeckoLibCache.getBakedModels().containsKey(own)) return own;
        }
        return rl("geo/" + people + ".geo.json");
    }

    /** La texture du profil. */
    public static ResourceLocation texture(String people, String role) {
        // No fallback here: the role texture path is returned whether or not that file exists.
        return paths(people, role).texture;
    }

    /**
     * Le masque lumineux du profil (null s'il manque) quand le profil a son propre modèle,
     * sinon celui du peuple.
     */
    @Nullable
    public static ResourceLocation glow(String people, @Nullable String role) {
        if (role != null) {
            Paths p = paths(people, role);
            // The role mask is used only with the role model. Without a role model, the base mask
            // is returned without checking that it exists.
            if (GeckoLibCache.getBakedModels().containsKey(p.model)) {
                return exists(p.glow) ? p.glow : null;
            }
        }
        return rl("textures/entity/" + people + "_glow.png");
    }

    private static Paths paths(String people, String role) {
        return PATHS.computeIfAbsent(people, name -> new ConcurrentHashMap<>())
                .computeIfAbsent(role, r -> {
                    String base = people + "_" + r;
                    return new Paths(
                            rl("geo/" + base + ".geo.json"),
                            rl("textures/entity/" + base + ".png"),
                            rl("textures/entity/" + base + "_glow.png"));
                });
    }

    private static boolean exists(ResourceLocation location) {
        // Each location hits the resource manager once until the next reload. A missing file is
        // cached as false.
        return PRESENT.computeIfAbsent(location, loc ->
                Minecraft.getInstance().getResourceManager().getResource(loc).isPresent());
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Un rechargement de ressources peut ajouter les fichiers manquants.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> PRESENT.clear());
    }

    private record Paths(ResourceLocation model, ResourceLocation texture, ResourceLocation glow) {}
}
