/*
 * Carries the player's colony status as a custom payload: allegiance, reputations, quest state and
 * target, colony stats, the active side quest and an optional map snapshot. STREAM_CODEC writes
 * the scalar fields in declaration order, then hands the map to MapData.write and MapData.read,
 * which put a presence flag first so an absent map costs one byte. A null map is sent as EMPTY,
 * and an absent map decodes to the shared EMPTY instance.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The colony status — allegiance, faction reputation, the active quest (index, progress, next
 * quest day, target) and the colony's faction, level and prosperity.
 *
 * <p>{@code sideKey}/{@code sideCount}/{@code sideProgress}/{@code sideIndex}/{@code sideTotal}
 * carry the active side quest.
 *
 * <p>{@code map} is the colony map: center + radius, markers, the side-quest board and the raid
 * state; {@link MapData#EMPTY} when there is none.
 *
 * <p>{@code markers} are written as byte kind, byte role, int x, short y, int z. {@code sides} as
 * key, short count, byte state, short progress.
 */
public record ColonyStatusPayload(int allegiance,
                                  int repMycilian, int repIgneen,
                                  int questIndex, int questProgress,
                                  long nextQuestDay, long today,
                                  boolean hasTarget, int targetX, int targetY, int targetZ,
                                  int colonyFaction, int colonyLevel, int prosperity, int prosperityNext,
                                  String sideKey, int sideCount, int sideProgress, int sideIndex, int sideTotal,
                                  MapData map) implements CustomPacketPayload {

    /**
     * Both sides must register the same channel id, sydaza:colony_status.
     */
    public static final Type<ColonyStatusPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "colony_status"));

    /**
     * The decoder passes its reads straight to the canonical constructor and relies on Java
     * evaluating arguments left to right, so the reads must follow the writes field for field.
     * Reordering a record component on one side only shifts every later value.
     */
    public static final StreamCodec<ByteBuf, ColonyStatusPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.allegiance);
                buf.writeInt(p.repMycilian);
                buf.writeInt(p.repIgneen);
                buf.writeInt(p.questIndex);
                buf.writeInt(p.questProgress);
                buf.writeLong(p.nextQuestDay);
                buf.writeLong(p.today);
                buf.writeBoolean(p.hasTarget);
                buf.writeInt(p.targetX);
                buf.writeInt(p.targetY);
                buf.writeInt(p.targetZ);
                buf.writeInt(p.colonyFaction);
                buf.writeInt(p.colonyLevel);
                buf.writeInt(p.prosperity);
                buf.writeInt(p.prosperityNext);
                // sideKey goes out as length-prefixed UTF-8, so it can sit between fixed-width
                // ints without a delimiter.
                ByteBufCodecs.STRING_UTF8.encode(buf, p.sideKey);
                buf.writeInt(p.sideCount);
                buf.writeInt(p.sideProgress);
                buf.writeInt(p.sideIndex);
                buf.writeInt(p.sideTotal);
                // A null map is sent as EMPTY, which writes a single false byte; the decoder turns
                // that back into EMPTY, so the client never sees null here.
                MapData.write(buf, p.map == null ? MapData.EMPTY : p.map);
            },
            buf -> new ColonyStatusPayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readLong(), buf.readLong(), buf.readBoolean(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), MapData.read(buf)));

    /** Map-less convenience constructor; uses {@link MapData#EMPTY}. */
    public ColonyStatusPayload(int allegiance, int repMycilian, int repIgneen, int questIndex,
                               int questProgress, long nextQuestDay, long today, boolean hasTarget,
                               int targetX, int targetY, int targetZ, int colonyFaction,
                               int colonyLevel, int prosperity, int prosperityNext,
                               String sideKey, int sideCount, int sideProgress,
                               int sideIndex, int sideTotal) {
        // Builds the payload with EMPTY as its map, so the encoder writes only the absent flag for
        // it.
        this(allegiance, repMycilian, repIgneen, questIndex, questProgress, nextQuestDay, today,
                hasTarget, targetX, targetY, targetZ, colonyFaction, colonyLevel, prosperity,
                prosperityNext, sideKey, sideCount, sideProgress, sideIndex, sideTotal, MapData.EMPTY);
    }

    @Override
    public Type<ColonyStatusPayload> type() {
        return TYPE;
    }

    /** The colony map (see the payload docs). */
    public record MapData(boolean present, int centerX, int centerY, int centerZ, int radius,
                          List<Marker> markers, List<SideEntry> sides,
                          boolean raid, int raidWave, int raidWaves) {

        /**
         * Only present is consulted when writing EMPTY; its zeros and empty lists are never sent.
         */
        public static final MapData EMPTY =
                new MapData(false, 0, 0, 0, 0, List.of(), List.of(), false, 0, 0);
        // Marker kinds.
        public static final int KIND_HEART = 0;
        /**
         * Kinds are sent with writeByte and read with readByte, so a new kind must stay within
         * -128..127 to read back unchanged.
         */
        public static final int KIND_SILO = 1;
        public static final int KIND_FORGE = 2;
        public static final int KIND_THRONE = 3;
        public static final int KIND_BED = 4;
        public static final int KIND_RESIDENT = 5;
        /** An active raider. */
        public static final int KIND_RAIDER = 6;
        /** A colony center. */
        public static final int KIND_CENTER = 7;

        /**
         * Each marker costs 12 bytes (1+1+4+2+4). radius and marker y are written as shorts and
         * the raid wave numbers as bytes, so only their low bits are kept, and readShort and
         * readByte sign-extend them: a radius of 40000 would read back as -25536.
         */
        static void write(ByteBuf buf, MapData p) {
            buf.writeBoolean(p.present);
            // An absent map is just this one false byte; nothing else in the record is sent.
            if (!p.present) return;
            buf.writeInt(p.centerX);
            buf.writeInt(p.centerY);
            buf.writeInt(p.centerZ);
            buf.writeShort(p.radius);
            // VAR_INT counts take one byte for lists of under 128 entries.
            ByteBufCodecs.VAR_INT.encode(buf, p.markers.size());
            for (Marker m : p.markers) {
                buf.writeByte(m.kind);
                buf.writeByte(m.role);
                buf.writeInt(m.x);
                buf.writeShort(m.y);
                buf.writeInt(m.z);
            }
            ByteBufCodecs.VAR_INT.encode(buf, p.sides.size());
            for (SideEntry s : p.sides) {
                ByteBufCodecs.STRING_UTF8.encode(buf, s.key);
                buf.writeShort(s.count);
                buf.writeByte(s.state);
                buf.writeShort(s.progress);
            }
            buf.writeBoolean(p.raid);
            buf.writeByte(p.raidWave);
            buf.writeByte(p.raidWaves);
        }

        static MapData read(ByteBuf buf) {
            // Mirrors the early return in write: a false flag means no further map bytes follow.
            if (!buf.readBoolean()) return EMPTY;
            int cx = buf.readInt();
            int cy = buf.readInt();
            int cz = buf.readInt();
            int radius = buf.readShort();
            int markerCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<Marker> markers = new ArrayList<>();
            for (int i = 0; i < markerCount; i++) {
                // Arguments are read left to right, as kind, role, x, y, z, matching the write
                // loop.
                markers.add(new Marker(buf.readByte(), buf.readByte(), buf.readInt(), buf.readShort(), buf.readInt()));
            }
            int sideCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<SideEntry> sides = new ArrayList<>();
            for (int i = 0; i < sideCount; i++) {
                sides.add(new SideEntry(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readShort(), buf.readByte(), buf.readShort()));
            }
            // The raid flag and the two wave bytes come last, after the side list, as in write.
            return new MapData(true, cx, cy, cz, radius, markers, sides,
                    buf.readBoolean(), buf.readByte(), buf.readByte());
        }
    }

    public record Marker(int kind, int role, int x, int y, int z) {}

    /** One side quest's row: key, count, state and progress. */
    public record SideEntry(String key, int count, int state, int progress) {}
}
