package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.ColonyHeartPayload;
import com.sydaza.sydaza.network.ColonyStatusPayload;
import com.sydaza.sydaza.network.ElderMenuPayload;
import com.sydaza.sydaza.network.RaidChoicePayload;
import com.sydaza.sydaza.network.SkillsPayload;
import com.sydaza.sydaza.network.VeinFilterSyncPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Enregistre le côté CLIENT des payloads réseau du mod. Le handler ouvre le bon
 * écran.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientPayloads {

    private ClientPayloads() {}

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The version string must match the one the server side registers for these payloads.
        // Changing it on one side only makes the two sides incompatible.
        PayloadRegistrar registrar = event.registrar("1");

        // The filter screen is always rebuilt from the bitmask. A second packet while it is open
        // replaces the open instance and discards any unsaved toggles.
        registrar.playToClient(VeinFilterSyncPayload.TYPE, VeinFilterSyncPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleVeinFilterSync(payload));

        // L'onglet Compétences se synchronise en direct : un nouveau paquet met à jour un écran déjà ouvert ;
        // sinon on n'ouvre l'écran qu'en réponse à une demande récente du joueur.
        registrar.playToClient(SkillsPayload.TYPE, SkillsPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleSkills(payload));

        // La Cloche Mycélienne se synchronise en direct : un nouveau paquet rafraîchit un écran déjà ouvert ;
        // sinon on l'ouvre.
        registrar.playToClient(ColonyHeartPayload.TYPE, ColonyHeartPayload.STREAM_CODEC,
                (payload, context) -> {
                    Screen current = Minecraft.getInstance().screen;
                    if (current instanceof ColonyHeartScreen cloche) {
                        cloche.update(payload);
                    } else {
                        Minecraft.getInstance().setScreen(new ColonyHeartScreen(payload));
                    }
                });

        // The payload's contents are ignored. The raid choice screen is built without any data
        // from the packet.
        registrar.playToClient(RaidChoicePayload.TYPE, RaidChoicePayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleRaidChoice(payload));

        // L'interface de l'Ancien se synchronise en direct : un nouveau paquet met à jour l'écran déjà ouvert
        // de CET Ancien sans que le joueur n'ait à la rouvrir. Un écran pour un autre Ancien (ou autre chose
        // d'ouvert) est remplacé.
        registrar.playToClient(ElderMenuPayload.TYPE, ElderMenuPayload.STREAM_CODEC,
                (payload, context) -> {
                    Screen current = Minecraft.getInstance().screen;
                    // The open screen is reused only when it shows the same entity id. update()
                    // keeps the instance, so scroll or input state survives the refresh.
                    if (current instanceof ElderScreen elder && elder.isFor(payload.entityId())) {
                        elder.update(payload);
                    } else {
                        Minecraft.getInstance().setScreen(new ElderScreen(payload));
                    }
                });

        // The journal is always replaced, even if a journal screen is already open, so it reflects
        // only the latest status packet.
        registrar.playToClient(ColonyStatusPayload.TYPE, ColonyStatusPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleColonyStatus(payload));
    }
}
