package com.sydaza.sydaza.advancements;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Accorde les accomplissements du mod depuis le code. Les accomplissements sont décrits en JSON
 * (data/sydaza/advancement) avec un critère "impossible" ; ce sont les événements du jeu qui les valident ici.
 */
public final class ModAdvancements {

    private ModAdvancements() {
    }

    /**
     * Accorde sydaza:path. "path" valide tous les critères restants ; "path#critere" ne valide que ce critère.
     * Un identifiant ou un critère inconnu est ignoré, et un accomplissement déjà obtenu ne change pas.
     */
    public static void grant(ServerPlayer player, String path) {
        if (player == null || path == null || player.server == null) return;
        int hash = path.indexOf('#');
        String criterion = hash < 0 ? null : path.substring(hash + 1);
        ResourceLocation id = ResourceLocation.tryBuild("sydaza", hash < 0 ? path : path.substring(0, hash));
        if (id == null) return;
        AdvancementHolder holder = player.server.getAdvancements().get(id);
        if (holder == null) return;
        if (criterion != null) {
            if (holder.value().criteria().containsKey(criterion)) {
                player.getAdvancements().award(holder, criterion);
            }
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        if (progress.isDone()) return;
        for (String remaining : progress.getRemainingCriteria()) {
            player.getAdvancements().award(holder, remaining);
        }
    }
}
