/*
 * Carries a colony summary of eight ints plus a list of member rows as a custom payload.
 * STREAM_CODEC writes the eight ints, an int row count and four ints per row, and reads them back
 * in the same order. type() hands back the shared TYPE so both sides route the payload on one
 * channel.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The Colony's Heart GUI snapshot. */
public record ColonyHeartPayload(int faction, int level, int prosperity, int prosperityNext,
                                 int raidsWon, int raidsLost, int citizens, int emeralds,
                                 List<Member> members) implements CustomPacketPayload {

    /**
     * Both sides must register the same channel id, sydaza:colony_heart.
     */
    public static final Type<ColonyHeartPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "colony_heart"));

    /** One member row: role, state, value and cost. */
    public record Member(int role, int state, int value, int cost) {}

    /**
     * The encoder and decoder must list fields in the same order, so a new field goes at the same
     * spot in both. Every value is a four-byte int: with 2 members the body is 8*4 + 4 + 2*16 = 68
     * bytes.
     */
    public static final StreamCodec<ByteBuf, ColonyHeartPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.faction);
                buf.writeInt(p.level);
                buf.writeInt(p.prosperity);
                buf.writeInt(p.prosperityNext);
                buf.writeInt(p.raidsWon);
                buf.writeInt(p.raidsLost);
                buf.writeInt(p.citizens);
                buf.writeInt(p.emeralds);
                buf.writeInt(p.members.size());
                for (Member m : p.members) {
                    buf.writeInt(m.role); buf.writeInt(m.state); buf.writeInt(m.value); buf.writeInt(m.cost);
                }
            },
            buf -> {
                int faction = buf.readInt(), level = buf.readInt(), prosperity = buf.readInt(), next = buf.readInt();
                int won = buf.readInt(), lost = buf.readInt(), citizens = buf.readInt(), emeralds = buf.readInt();
                // The count comes from the wire; zero or a negative value leaves the member list
                // empty.
                int count = buf.readInt();
                List<Member> members = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    members.add(new Member(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));
                }
                return new ColonyHeartPayload(faction, level, prosperity, next, won, lost, citizens, emeralds, members);
            });

    @Override
    public Type<ColonyHeartPayload> type() {
        return TYPE;
    }
}
