/*
 * Carries what a client needs to draw one elder's menu: status ints and flags, order rows, chat
 * lines and an extra NBT compound. STREAM_CODEC runs on a RegistryFriendlyByteBuf because the
 * Component stream codec needs registry access, unlike the plain ByteBuf codecs of the other
 * payloads. Fields go out in declaration order, each list preceded by an int count, and the
 * decoder reads them back in that order into locals before building the record.
 */
package com.sydaza.sydaza.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The menu contents for one elder. */
public record ElderMenuPayload(int entityId, int faction, int reputation, int sworn, boolean hostile,
                               boolean canSwear, boolean mainAvailable, boolean sideAvailable, boolean shop,
                               int emblem, int flawless, int swift,
                               List<Order> orders,
                               List<Component> lines,
                               CompoundTag extra) implements CustomPacketPayload {

    /**
     * Both sides must register the same channel id, sydaza:elder_menu.
     */
    public static final Type<ElderMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "elder_menu"));

    /**
     * One order row; item is sent with writeUtf, whose default limit of 32767 characters applies
     * on both write and read.
     */
    public record Order(String item, int count, int emeralds, int have, boolean done) {}

    public static final StreamCodec<RegistryFriendlyByteBuf, ElderMenuPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.entityId);
                buf.writeInt(p.faction);
                buf.writeInt(p.reputation);
                buf.writeInt(p.sworn);
                buf.writeBoolean(p.hostile);
                buf.writeBoolean(p.canSwear);
                buf.writeBoolean(p.mainAvailable);
                buf.writeBoolean(p.sideAvailable);
                buf.writeBoolean(p.shop);
                buf.writeInt(p.emblem);
                buf.writeInt(p.flawless);
                buf.writeInt(p.swift);
                // Lists here use four-byte int counts rather than VarInts; a count of zero or
                // below gives an empty list when read back.
                buf.writeInt(p.orders.size());
                for (Order o : p.orders) {
                    buf.writeUtf(o.item);
                    buf.writeInt(o.count);
                    buf.writeInt(o.emeralds);
                    buf.writeInt(o.have);
                    buf.writeBoolean(o.done);
                }
                buf.writeInt(p.lines.size());
                for (Component c : p.lines) {
                    // Each line goes through the registry-aware component codec, so styled and
                    // translatable text keeps its structure.
                    ComponentSerialization.STREAM_CODEC.encode(buf, c);
                }
                ByteBufCodecs.COMPOUND_TAG.encode(buf, p.extra);
            },
            buf -> {
                // Several declarators in one statement are initialised left to right, so these
                // reads follow the write order above.
                int entityId = buf.readInt(), faction = buf.readInt();
                int reputation = buf.readInt(), sworn = buf.readInt();
                boolean hostile = buf.readBoolean(), canSwear = buf.readBoolean();
                boolean main = buf.readBoolean(), side = buf.readBoolean(), shop = buf.readBoolean();
                int emblem = buf.readInt(), flawless = buf.readInt(), swift = buf.readInt();
                int orderCount = buf.readInt();
                List<Order> orders = new ArrayList<>();
                for (int i = 0; i < orderCount; i++) {
                    // Order fields are read as item, count, emeralds, have, done, left to right,
                    // as they were written.
                    orders.add(new Order(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()));
                }
                int lineCount = buf.readInt();
                List<Component> lines = new ArrayList<>();
                for (int i = 0; i < lineCount; i++) {
                    lines.add(ComponentSerialization.STREAM_CODEC.decode(buf));
                }
                // The extra compound is read last, matching its place at the end of the encoder.
                CompoundTag extra = ByteBufCodecs.COMPOUND_TAG.decode(buf);
                return new ElderMenuPayload(entityId, faction, reputation, sworn, hostile, canSwear, main, side, shop,
                        emblem, flawless, swift, orders, lines, extra);
            });

    @Override
    public Type<ElderMenuPayload> type() {
        return TYPE;
    }
}
