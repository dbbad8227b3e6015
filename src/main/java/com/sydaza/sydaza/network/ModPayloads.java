/*
 * Registers every custom packet of the mod with NeoForge when the mod bus fires
 * RegisterPayloadHandlersEvent, pairing each payload's TYPE and STREAM_CODEC with a handler
 * lambda. Client-to-server handlers go on only when the sender is a ServerPlayer, then pass the
 * decoded fields to the colony, skill and vein-mining code. The request payloads carry no data and
 * are answered by sending a freshly built payload back to the same player. Server-to-client
 * handlers ignore the context and pass the payload to ClientPayloadHandler.
 */
package com.sydaza.sydaza.network;

import com.sydaza.sydaza.client.ClientPayloadHandler;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonyStatus;
import com.sydaza.sydaza.colony.ElderMenu;
import com.sydaza.sydaza.skills.SkillManager;
import com.sydaza.sydaza.veinmining.VeinFilterState;
import com.sydaza.sydaza.veinmining.VeinMiningState;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers all Sydaza network payloads and their handlers as play packets.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class ModPayloads
{

    /**
     * The class has only static members, and the private constructor stops it being instantiated.
     */
    private ModPayloads() {}

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload below uses this one registrar, created with version string "1". NeoForge
        // compares that version between client and server when they connect, so a change to any
        // codec's wire layout should come with a new version.
        PayloadRegistrar registrar = event.registrar("1");

        // --- client -> server ----------------------------------------------------------------
        registrar.playToServer(RaidChoiceActionPayload.TYPE, RaidChoiceActionPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The pattern match both casts and guards: if the context holds no
                    // ServerPlayer, the packet is dropped and no reply is sent.
                    if (context.player() instanceof ServerPlayer player) {
                        ColonyRaid.choose(player, payload.option());
                    }
                });

        registrar.playToServer(VeinMiningTogglePayload.TYPE, VeinMiningTogglePayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The flag is stored by the player's UUID. Turning vein mining off only
                        // records the flag and sends nothing back.
                        VeinMiningState.setEnabled(player.getUUID(), payload.enabled());
                        // turning vein mining on re-sends the current limits
                        if (payload.enabled()) VeinMiningState.syncLimits(player);
                    }
                });

        registrar.playToServer(RequestVeinFilterSyncPayload.TYPE, RequestVeinFilterSyncPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The reply is a single VeinFilterSyncPayload holding the bitmask computed
                        // on the server, sent only to the player who asked.
                        PacketDistributor.sendToPlayer(player,
                                new VeinFilterSyncPayload(VeinFilterState.computeEnabledBitmask(player)));
                    }
                });

        registrar.playToServer(RequestColonyStatusPayload.TYPE, RequestColonyStatusPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // ColonyStatus.build returns the reply payload itself, so this handler
                        // does nothing but route it back to the requester.
                        PacketDistributor.sendToPlayer(player, ColonyStatus.build(player));
                    }
                });

        registrar.playToServer(RequestSkillsPayload.TYPE, RequestSkillsPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        PacketDistributor.sendToPlayer(player, SkillManager.snapshot(player));
                    }
                });

        registrar.playToServer(UnlockSkillPayload.TYPE, UnlockSkillPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The snapshot is sent whatever unlock returns, so the client's sheet is
                        // refreshed even when nothing changed. The limits are re-sent only when
                        // changed is true, and only after the snapshot.
                        boolean changed = SkillManager.unlock(player, payload.node());
                        PacketDistributor.sendToPlayer(player, SkillManager.snapshot(player));
                        // an unlocked node may have changed the vein-mining limits
                        if (changed) VeinMiningState.syncLimits(player);
                    }
                });

        registrar.playToServer(PayRespawnPayload.TYPE, PayRespawnPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // role and kind are passed on as received; this handler does not check
                        // them.
                        ColonyHeart.payAndRefresh(player, payload.role(), payload.kind());
                    }
                });

        registrar.playToServer(ElderActionPayload.TYPE, ElderActionPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The entity id, action and arg are forwarded exactly as decoded; this
                        // handler does not check them.
                        ElderMenu.handle(player, payload.entityId(), payload.action(), payload.arg());
                    }
                });

        registrar.playToServer(VeinFilterTogglePayload.TYPE, VeinFilterTogglePayload.STREAM_CODEC,
                (payload, context) -> {
                    // The index comes from the client, so it is bounds-checked before get. With
                    // five families, for example, -1 or 5 returns early instead of throwing
                    // IndexOutOfBoundsException. This check runs even before the player check.
                    if (payload.familyIndex() < 0 || payload.familyIndex() >= VeinFilterState.FILTERABLE_FAMILIES.size()) return;
                    if (context.player() instanceof ServerPlayer player) {
                        // The index is turned back into a family name, so client and server must
                        // agree on the order of FILTERABLE_FAMILIES.
                        String family = VeinFilterState.FILTERABLE_FAMILIES.get(payload.familyIndex());
                        VeinFilterState.setEnabled(player, family, payload.enabled());
                    }
                });

        // --- server -> client ----------------------------------------------------------------
        registrar.playToClient(VeinFilterSyncPayload.TYPE, VeinFilterSyncPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleVeinFilterSync(payload));

        // Like the vein filter sync handler above, each client-bound handler ignores the context
        // and forwards the payload to ClientPayloadHandler.
        registrar.playToClient(VeinLimitPayload.TYPE, VeinLimitPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleVeinLimit(payload));

        registrar.playToClient(SkillsPayload.TYPE, SkillsPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleSkills(payload));

        registrar.playToClient(ColonyHeartPayload.TYPE, ColonyHeartPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleColonyHeart(payload));

        registrar.playToClient(RaidChoicePayload.TYPE, RaidChoicePayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleRaidChoice(payload));

        registrar.playToClient(ElderMenuPayload.TYPE, ElderMenuPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleElderMenu(payload));

        registrar.playToClient(ColonyStatusPayload.TYPE, ColonyStatusPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleColonyStatus(payload));
    }
}
