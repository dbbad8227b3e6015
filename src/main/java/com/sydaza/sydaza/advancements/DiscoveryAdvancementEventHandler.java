package com.sydaza.sydaza.advancements;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des conditions pour les advancements de découverte :
 *  – quand le joueur casse un bloc de minerai à moins de 8 blocks
 *    d'une structure enregistrée, l'advancement dépend du type de celle-ci.
 *  – « pierre_tombee_du_ciel » si le joueur est à moins de 10 blocks
 *    d'un fossile de météorite (scan périodique, ~2 s). */
@EventBusSubscriber(modid = Sydaza.MODID, bus = EventBusSubscriber.Bus.GAME)
public final class DiscoveryAdvancementEventHandler {
    /**
     * Holds only static handlers.
     */
    private DiscoveryAdvancementEventHandler() {}

    /** Distance max entre le bloc cassé et la structure enregistrée
     *  la plus proche pour granter un advancement. */
    private static final double DISCOVERY_RADIUS = 8.0D;

    /** Types de sphères géantes de minerai donnant « sphere_parfaite ». */
    private static final java.util.Set<String> GIANT_SPHERE_ORE_IDS = java.util.Set.of(
            "coal", "copper", "iron", "gold", "redstone", "lapis",
            "diamond", "emerald", "ancient_debris",
            "quartz",
            "sporite", "ember_pyrite"
    );

    /** Rayon du scan périodique « pierre_tombee_du_ciel ». */
    private static final double FOSSIL_RADIUS = 10.0D;
    /** Intervalle du scan des fossiles, en ticks (40 = 2 s). */
    private static final int FOSSIL_INTERVAL = 40;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Player ticks fire on both logical sides; only server players are scanned.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // One scan every 40 ticks per player, phased by each player's own tickCount.
        if (player.tickCount % FOSSIL_INTERVAL != 0) return;
        if (player.isSpectator()) return;

        boolean nearFossil = GiantOreSphereSavedData.get(player.serverLevel())
                .findNearestWithin(player.serverLevel().dimension(),
                        "meteorite_fossile",
                        player.blockPosition(), FOSSIL_RADIUS).isPresent();
        // The grant is requested again on every scan while the player stays within 10 blocks.
        if (nearFossil) {
            ModAdvancements.grant(player, "pierre_tombee_du_ciel");
        }
    }

    /** Grante l'advancement correspondant au type de la structure
     *  la plus proche du minerai cassé. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Non-ore blocks return here, before any saved-data lookup.
        var match = OreFamilies.matching(event.getState());
        if (match == null) return;
        // Cherche la structure la plus proche du bloc cassé, tous types
        // confondus, dans la dimension du joueur.
        var gso = GiantOreSphereSavedData.get(player.serverLevel());
        // Only the single nearest structure of any kind counts. If a closer fossil or an unlisted
        // kind sits within 8 blocks, no advancement is granted, even when a sphere is also in
        // range.
        var candidate = gso.findNearestAnyKind(player.serverLevel().dimension(),
                event.getPos(), DISCOVERY_RADIUS);
        if (candidate.isEmpty()) return;
        String id = candidate.get();
        // Any matched ore qualifies, because its family is not compared with the sphere's kind.
        // Breaking coal near a diamond sphere still grants the advancement.
        if (GIANT_SPHERE_ORE_IDS.contains(id)) {
            ModAdvancements.grant(player, "sphere_parfaite");
        } else if (id.equals("rich_cavern")) {
            // Minerai cassé près d'une caverne riche en minerais.
            ModAdvancements.grant(player, "caverne_profonde");
        } else if (id.equals("lava_cavern")) {
            // Minerai cassé près d'une caverne de lave.
            ModAdvancements.grant(player, "la_grande_caverne");
        } else if (id.equals("meteorite")) {
            // Minerai cassé près d'une météorite.
            ModAdvancements.grant(player, "feu_du_ciel");
        }
    }
}
