// Stand-in for Minecraft 1.21.1's Rarity (with NeoForge 21.1's style modifier): plain, only what Sydaza calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum Rarity implements StringRepresentable {
    COMMON(0, "common", ChatFormatting.WHITE),
    UNCOMMON(1, "uncommon", ChatFormatting.YELLOW),
    RARE(2, "rare", ChatFormatting.AQUA),
    EPIC(3, "epic", ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);
    /**
     * Sends the rarity over the network through the name codec, while Minecraft writes its numeric
     * id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Rarity> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final int id;
    private final String name;
    private final ChatFormatting color;

    Rarity(int id, String name, ChatFormatting color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public ChatFormatting color() {
        return color;
    }

    public UnaryOperator<Style> getStyleModifier() {
        return style -> style.withColor(color);
    }

    public int id() {
        return id;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
