/*
 * Carries a player's skill categories and unlocked node ids from server to client in one packet.
 * Its hand-written codec writes each list as an int count followed by the items.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the player's full skill sheet (levels + XP + unlocked node ids). */
public record SkillsPayload(List<Entry> categories, List<String> unlocked) implements CustomPacketPayload
{
    /** One skill category row: level, current XP and XP needed for the next level. */
    public record Entry(int category, int level, int xp, int xpNeeded) {}

    public static final Type<SkillsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "skills"));

    /**
     * The layout is the category count, then four ints per Entry in field order, then the unlocked
     * count, then one length-prefixed UTF-8 string per id. For two categories and the single id
     * "a", that comes to 4 + 32 + 4 + 2 = 42 bytes.
     */
    public static final StreamCodec<ByteBuf, SkillsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.categories.size());
                for (Entry e : p.categories) {
                    buf.writeInt(e.category);
                    buf.writeInt(e.level);
                    buf.writeInt(e.xp);
                    buf.writeInt(e.xpNeeded);
                }
                buf.writeInt(p.unlocked.size());
                // STRING_UTF8 writes a VarInt byte length and then the bytes, and refuses ids
                // longer than 32767 characters.
                for (String id : p.unlocked) ByteBufCodecs.STRING_UTF8.encode(buf, id);
            },
            buf -> {
                // The decoder must read fields in exactly the order the encoder wrote them. A
                // count of zero yields an empty list, and both lists are new mutable ArrayLists.
                int n = buf.readInt();
                List<Entry> categories = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    categories.add(new Entry(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));
                }
                int m = buf.readInt();
                List<String> unlocked = new ArrayList<>();
                // The ids come back in the same order the server listed them.
                for (int i = 0; i < m; i++) unlocked.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                return new SkillsPayload(categories, unlocked);
            });

    @Override
    public Type<SkillsPayload> type() { return TYPE; }
}
