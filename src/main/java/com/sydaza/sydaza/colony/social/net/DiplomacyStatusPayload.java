/*
 * Holds the full server-built state of one diplomacy table: allegiance, both reputations, button
 * state, five lists of section text and a result message. The codec writes the fields in record
 * order and the decoder reads them in that same order. Adding, removing or reordering a field
 * therefore means changing both lambdas together. The codec is typed on RegistryFriendlyByteBuf
 * because ComponentSerialization.STREAM_CODEC needs that buffer type for text components.
 */
package com.sydaza.sydaza.colony.social.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: everything the diplomacy screen draws. */
public record DiplomacyStatusPayload(
        BlockPos anchor,
        int allegiance,
        int mycilianRep,
        int igneenRep,
        boolean truceEnabled,
        Component truceLabel,
        int neutralMode,
        List<Component> truceLines,
        List<Component> neutralLines,
        List<Component> unionLines,
        List<Component> calendarLines,
        List<Component> caravanLines,
        Component message) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DiplomacyStatusPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("sydaza", "diplomacy_status"));

    /**
     * The write order here must match the constructor-argument order in the reader below, or every
     * later field would decode from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DiplomacyStatusPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBlockPos(payload.anchor);
                        buf.writeInt(payload.allegiance);
                        buf.writeInt(payload.mycilianRep);
                        buf.writeInt(payload.igneenRep);
                        buf.writeBoolean(payload.truceEnabled);
                        ComponentSerialization.STREAM_CODEC.encode(buf, payload.truceLabel);
                        buf.writeInt(payload.neutralMode);
                        writeLines(buf, payload.truceLines);
                        writeLines(buf, payload.neutralLines);
                        writeLines(buf, payload.unionLines);
                        writeLines(buf, payload.calendarLines);
                        writeLines(buf, payload.caravanLines);
                        ComponentSerialization.STREAM_CODEC.encode(buf, payload.message);
                    },
                    buf -> new DiplomacyStatusPayload(
                            buf.readBlockPos(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readBoolean(),
                            ComponentSerialization.STREAM_CODEC.decode(buf),
                            buf.readInt(),
                            readLines(buf),
                            readLines(buf),
                            readLines(buf),
                            readLines(buf),
                            readLines(buf),
                            ComponentSerialization.STREAM_CODEC.decode(buf)));

    private static void writeLines(RegistryFriendlyByteBuf buf, List<Component> lines) {
        // Each list is a VarInt count followed by that many components. All lines are written,
        // even though the reader keeps only the first 32.
        buf.writeVarInt(lines.size());
        for (Component line : lines) ComponentSerialization.STREAM_CODEC.encode(buf, line);
    }

    private static List<Component> readLines(RegistryFriendlyByteBuf buf) {
        // At most 32 lines are kept per list; any further lines are still read so later fields
        // stay aligned. A negative count makes the loop skip, giving an empty list.
        int size = buf.readVarInt();
        List<Component> lines = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Component line = ComponentSerialization.STREAM_CODEC.decode(buf);
            // For example, a list of 40 lines decodes all 40 to consume their bytes, but returns
            // only the first 32.
            if (i < 32) lines.add(line);
        }
        return lines;
    }

    @Override
    public CustomPacketPayload.Type<DiplomacyStatusPayload> type() {
        return TYPE;
    }
}
