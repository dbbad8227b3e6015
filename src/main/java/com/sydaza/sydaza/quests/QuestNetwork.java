/*
 * Registers the quest layer's four network payloads on the mod event bus and defines how each is
 * laid out on the wire. One payload goes from client to server and is handed to Bounties.handle
 * for a server player. The other three go from server to client and are passed straight to
 * QuestClient to open the lore journal, update player titles or open the bounty board. Each
 * payload record pairs a Type, whose id is in the sydaza namespace, with a StreamCodec whose read
 * order must mirror its write order exactly, since fields carry no names on the wire.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.quests.client.QuestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payloads de la couche quêtes : journal de lore, titres des joueurs et
 * panneau des primes.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class QuestNetwork {
    private QuestNetwork() {
    }

    /**
     * The namespace is fixed, so id("titles") gives sydaza:titles.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    @SubscribeEvent
    public static void onRegister(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version string NeoForge attaches to every payload registered through
        // this registrar.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(BountyActionPayload.TYPE, BountyActionPayload.STREAM_CODEC,
                (payload, context) -> {
            // context.player() is typed as Player, so the pattern check narrows it to
            // ServerPlayer; when it does not match, the action is dropped without any reply.
            if (context.player() instanceof ServerPlayer player) {
                Bounties.handle(player, payload.board(), payload.action(), payload.index());
            }
        });
        registrar.playToClient(LoreJournalPayload.TYPE, LoreJournalPayload.STREAM_CODEC,
                (payload, context) -> QuestClient.openJournal(payload));
        registrar.playToClient(TitleSyncPayload.TYPE, TitleSyncPayload.STREAM_CODEC,
                (payload, context) -> QuestClient.syncTitles(payload));
        registrar.playToClient(BountyBoardPayload.TYPE, BountyBoardPayload.STREAM_CODEC,
                (payload, context) -> QuestClient.openBountyBoard(payload));
    }

    /** Ouverture du journal de lore (serveur → client). */
    public record LoreJournalPayload(List<String> found, String select, boolean guide) implements CustomPacketPayload {
        public static final Type<LoreJournalPayload> TYPE = new Type<>(id("lore_journal"));

        public static final StreamCodec<RegistryFriendlyByteBuf, LoreJournalPayload> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    // The layout is a varint count, each found string, then select and the guide
                    // flag; for found ["a","b"], select "a" and guide true, the buffer holds 2,
                    // "a", "b", "a", true.
                    buf.writeVarInt(p.found.size());
                    for (String s : p.found) buf.writeUtf(s);
                    buf.writeUtf(p.select);
                    buf.writeBoolean(p.guide);
                },
                buf -> {
                    int n = buf.readVarInt();
                    List<String> found = new ArrayList<>();
                    for (int i = 0; i < n; i++) found.add(buf.readUtf());
                    // Java evaluates arguments left to right, so select is read before guide,
                    // matching the write order; an empty found list was written as count 0 and
                    // decodes to an empty list.
                    return new LoreJournalPayload(found, buf.readUtf(), buf.readBoolean());
                });

        @Override
        public Type<LoreJournalPayload> type() {
            return TYPE;
        }
    }

    /**
     * Pairs a player UUID with an optional title; an empty title travels as the UUID followed by a
     * false flag and no component.
     */
    public record TitleEntry(UUID player, Optional<Component> title) {
    }

    /** Synchro des titres par joueur (serveur → client). */
    public record TitleSyncPayload(List<TitleEntry> entries) implements CustomPacketPayload {
        public static final Type<TitleSyncPayload> TYPE = new Type<>(id("titles"));

        public static final StreamCodec<RegistryFriendlyByteBuf, TitleSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.entries.size());
                    for (TitleEntry e : p.entries) {
                        buf.writeUUID(e.player());
                        // The presence flag comes before the component so the decoder knows
                        // whether one follows; a single untitled entry encodes as count 1, the
                        // 16-byte UUID, then false.
                        buf.writeBoolean(e.title().isPresent());
                        // ComponentSerialization.STREAM_CODEC requires a RegistryFriendlyByteBuf,
                        // and the decoder must read with the same codec.
                        e.title().ifPresent(c -> ComponentSerialization.STREAM_CODEC.encode(buf, c));
                    }
                },
                buf -> {
                    int n = buf.readVarInt();
                    List<TitleEntry> entries = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        UUID id = buf.readUUID();
                        Optional<Component> title = buf.readBoolean()
                                ? Optional.of(ComponentSerialization.STREAM_CODEC.decode(buf)) : Optional.empty();
                        entries.add(new TitleEntry(id, title));
                    }
                    return new TitleSyncPayload(entries);
                });

        @Override
        public Type<TitleSyncPayload> type() {
            return TYPE;
        }
    }

    /** Panneau d'affichage des primes (serveur → client). */
    public record BountyBoardPayload(BlockPos board, CompoundTag data) implements CustomPacketPayload {
        public static final Type<BountyBoardPayload> TYPE = new Type<>(id("bounty_board"));

        public static final StreamCodec<RegistryFriendlyByteBuf, BountyBoardPayload> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeBlockPos(p.board);
                    // The compound is sent whole and is not inspected here; its contents reach
                    // QuestClient.openBountyBoard unchanged.
                    ByteBufCodecs.COMPOUND_TAG.encode(buf, p.data);
                },
                buf -> new BountyBoardPayload(buf.readBlockPos(),
                        ByteBufCodecs.COMPOUND_TAG.decode(buf)));

        @Override
        public Type<BountyBoardPayload> type() {
            return TYPE;
        }
    }

    /** Demande d'action sur les primes (client → serveur). */
    public record BountyActionPayload(BlockPos board, int action, int index) implements CustomPacketPayload {
        /**
         * The board position, action code and index come from the client; their meaning is decided
         * by Bounties.handle.
         */
        public static final Type<BountyActionPayload> TYPE = new Type<>(id("bounty_action"));

        public static final StreamCodec<RegistryFriendlyByteBuf, BountyActionPayload> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeBlockPos(p.board);
                    buf.writeVarInt(p.action);
                    buf.writeVarInt(p.index);
                },
                buf -> new BountyActionPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()));

        @Override
        public Type<BountyActionPayload> type() {
            return TYPE;
        }
    }
}
