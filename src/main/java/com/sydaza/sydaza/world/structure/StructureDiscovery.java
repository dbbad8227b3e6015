package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.advancements.ModAdvancements;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Découverte : quand un joueur passe à portée d'une structure monde enregistrée,
 * il reçoit son advancement (via {@link ModAdvancements}).
 *
 * <p>Un balayage tous les {@value #INTERVAL} ticks par joueur, avec un rayon de
 * reconnaissance propre à chaque type.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class StructureDiscovery {

    private static final int INTERVAL = 40;
    private static final double SEARCH = 32.0;

    private StructureDiscovery() {}

    /** Rayon de reconnaissance autour du centre enregistré, par type. */
    static double radius(final String kind) {
        return switch (kind) {
            case WorldStructures.ROPE_BRIDGE, WorldStructures.GIANT_WELL -> 7;
            case WorldStructures.OUTPOST, WorldStructures.METEOR_TEMPLE, WorldStructures.NOMAD_CAMP -> 11;
            case WorldStructures.NOMAD_RELAY -> 14;
            default -> 15;
        };
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Scans run only when tickCount is a multiple of 40. Players who joined at different times
        // are checked on different ticks. Spectators never discover anything.
        if (player.tickCount % INTERVAL != 0 || player.isSpectator()) return;

        WorldStructures data = WorldStructures.get(player.serverLevel());
        // SEARCH is 32, larger than any radius() value (at most 15). The coarse query therefore
        // cannot miss an entry the fine test would accept.
        for (WorldStructures.Entry e : data.within(player.level(), player.blockPosition(), SEARCH)) {
            double r = radius(e.kind());
            // Squared 3D distance, so a rope bridge counts within 7 blocks, that is 49 squared.
            if (e.pos().distSqr(player.blockPosition()) <= r * r) {
                // grant is called again every 40 ticks while the player stays in range.
                ModAdvancements.grant(player, "monde/" + e.kind());
            }
        }
    }
}
