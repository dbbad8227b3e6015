/*
 * Registers the skill network payloads on the mod bus under protocol version "1": two
 * client-to-server requests, prestige and ultimate use, and the client-bound extras payload. The
 * server handlers act only when the sender is a ServerPlayer.
 */
package com.sydaza.sydaza.skills;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class SkillPayloads {

    private SkillPayloads() {}

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        // Prestige d'un office : l'admissibilité est vérifiée par prestige(),
        // puis le snapshot est renvoyé dans tous les cas.
        registrar.playToServer(PrestigePayload.TYPE, PrestigePayload.STREAM_CODEC,
                (payload, context) -> {
                    // The category index comes from the client, so it is range-checked before
                    // indexing values(); out-of-range requests are ignored and get no reply.
                    if (context.player() instanceof ServerPlayer player
                            && payload.category() >= 0
                            && payload.category() < SkillCategory.values().length) {
                        SkillManager.prestige(player, SkillCategory.values()[payload.category()]);
                        // The snapshot is sent even when prestige is refused, so the client
                        // resyncs; building it also triggers SkillUltimate.sendExtras.
                        PacketDistributor.sendToPlayer(player, SkillManager.snapshot(player));
                    }
                });

        // Capacité ultime : seule la demande part du client, le reste est
        // traité côté serveur.
        registrar.playToServer(UseUltimatePayload.TYPE, UseUltimatePayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        com.sydaza.sydaza.skills.SkillUltimate.use(player);
                    }
                });

        // On the client, each received extras payload is handed to ClientSkillExtras.set.
        registrar.playToClient(SkillExtrasPayload.TYPE, SkillExtrasPayload.STREAM_CODEC,
                (payload, context) -> com.sydaza.sydaza.client.ClientSkillExtras.set(payload));
    }
}
