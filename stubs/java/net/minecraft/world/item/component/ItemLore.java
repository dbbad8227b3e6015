// Stand-in for Minecraft 1.21.1's ItemLore: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    public static final int MAX_LINES = 256;
    public static final Codec<ItemLore> CODEC = Codec.lazyInitialized(
            () -> ComponentSerialization.CODEC.sizeLimitedListOf(MAX_LINES).xmap(ItemLore::new, ItemLore::lines));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemLore> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public ItemLore(List<Component> lines) {
        // withStyle puts dark purple italic over each line's own style, so an explicit colour or
        // italic setting is overridden. Vanilla lets the line's own style win.
        this(List.copyOf(lines), lines.stream()
                .map(line -> (Component) line.copy().withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC)).toList());
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> copy = new ArrayList<>(lines);
        copy.add(line);
        return new ItemLore(copy);
    }

    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        styledLines.forEach(tooltip);
    }
}
