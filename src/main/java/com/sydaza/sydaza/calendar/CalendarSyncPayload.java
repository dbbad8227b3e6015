/*
 * Carries a server clock value and a list of calendar lines to the client. The codec writes the
 * clock, then a capped line count, then each line field by field. writeLine and readLine must stay
 * mirror images, with the same fields in the same order. The optional title and position each sit
 * behind a presence boolean, and position and dimension travel together, so a line without a
 * position decodes with an empty dimension.
 */
package com.sydaza.sydaza.calendar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: the whole calendar. Titles and details go down as {@link Component}s; type,
 * people, status, times and position are shipped raw.
 */
public record CalendarSyncPayload(long now, List<Line> lines) implements CustomPacketPayload {

    public static final int CURRENT = 0;
    public static final int PAST = 1;

    /** Cap so a large calendar can never become one giant packet. */
    public static final int MAX_LINES = 512;

    public static final CustomPacketPayload.Type<CalendarSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("sydaza", "calendar_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CalendarSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeLong(packet.now);
                // Lines past MAX_LINES are dropped on write, keeping the first ones in list order;
                // a 600-line list sends a count of 512 and its first 512 lines.
                int count = Math.min(packet.lines.size(), MAX_LINES);
                buf.writeVarInt(count);
                for (int i = 0; i < count; i++) writeLine(buf, packet.lines.get(i));
            },
            buf -> {
                long now = buf.readLong();
                // Clamped again on read, so a larger incoming varint cannot drive the loop past
                // 512 lines or presize a huge list.
                int count = Math.min(buf.readVarInt(), MAX_LINES);
                List<Line> lines = new ArrayList<>(count);
                for (int i = 0; i < count; i++) lines.add(readLine(buf));
                return new CalendarSyncPayload(now, lines);
            });

    private static void writeLine(RegistryFriendlyByteBuf buf, Line line) {
        buf.writeVarInt(line.type);
        // people and status go out as single bytes, so only the low 8 bits survive and readByte
        // gives them back sign-extended; for example 200 arrives as -56.
        buf.writeByte(line.people);
        buf.writeBoolean(line.title != null);
        // The title is encoded only when present, and the detail is always encoded, so detail must
        // be non-null here.
        if (line.title != null) ComponentSerialization.STREAM_CODEC.encode(buf, line.title);
        ComponentSerialization.STREAM_CODEC.encode(buf, line.detail);
        buf.writeByte(line.status);
        buf.writeLong(line.start);
        buf.writeLong(line.end);
        buf.writeBoolean(line.pos != null);
        if (line.pos != null) {
            buf.writeBlockPos(line.pos);
            buf.writeUtf(line.dimension);
        }
    }

    private static Line readLine(RegistryFriendlyByteBuf buf) {
        int type = buf.readVarInt();
        int people = buf.readByte();
        // The flag written before the title decides whether a component follows; if it is false,
        // nothing is consumed and the title stays null.
        Component title = buf.readBoolean() ? ComponentSerialization.STREAM_CODEC.decode(buf) : null;
        Component detail = ComponentSerialization.STREAM_CODEC.decode(buf);
        int status = buf.readByte();
        long start = buf.readLong();
        long end = buf.readLong();
        BlockPos pos = null;
        // Lines without a position keep this empty dimension, because the dimension string is
        // written only inside the position branch.
        String dimension = "";
        if (buf.readBoolean()) {
            pos = buf.readBlockPos();
            dimension = buf.readUtf();
        }
        return new Line(type, people, title, detail, status, start, end, pos, dimension);
    }

    @Override
    public Type<CalendarSyncPayload> type() {
        return TYPE;
    }

    /** One calendar line, ready to paint on the client. */
    public record Line(int type, int people, @Nullable Component title, Component detail,
                       int status, long start, long end, @Nullable BlockPos pos, String dimension) {
    }
}
