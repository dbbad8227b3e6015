// Stand-in for Minecraft 1.21.1's SignText: plain, four lines, colour and glow of one side of a sign.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private static final Codec<Component[]> LINES_CODEC = ComponentSerialization.FLAT_CODEC.listOf().comapFlatMap(
            list -> list.size() == 4 ? DataResult.success(list.toArray(new Component[0])) : DataResult.error(() -> "A sign needs 4 lines"),
            lines -> List.of(lines));
    public static final Codec<SignText> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            LINES_CODEC.fieldOf("messages").forGetter(t -> t.messages),
            LINES_CODEC.optionalFieldOf("filtered_messages").forGetter(SignText::filteredMessages),
            DyeColor.CODEC.fieldOf("color").orElse(DyeColor.BLACK).forGetter(t -> t.color),
            Codec.BOOL.fieldOf("has_glowing_text").orElse(false).forGetter(t -> t.hasGlowingText)
    ).apply(i, SignText::load));

    private final Component[] messages;
    private final Component[] filteredMessages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyLines(), emptyLines(), DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, Component[] filteredMessages, DyeColor color, boolean hasGlowingText) {
        this.messages = messages;
        this.filteredMessages = filteredMessages;
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyLines() {
        return new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()};
    }

    private static SignText load(Component[] messages, Optional<Component[]> filtered, DyeColor color, boolean glowing) {
        return new SignText(messages, filtered.orElse(Arrays.copyOf(messages, messages.length)), color, glowing);
    }

    private Optional<Component[]> filteredMessages() {
        return Arrays.equals(messages, filteredMessages) ? Optional.empty() : Optional.of(filteredMessages);
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }

    public SignText setHasGlowingText(boolean glowing) {
        return glowing == hasGlowingText ? this : new SignText(messages, filteredMessages, color, glowing);
    }

    public DyeColor getColor() {
        return color;
    }

    public SignText setColor(DyeColor color) {
        return color == this.color ? this : new SignText(messages, filteredMessages, color, hasGlowingText);
    }

    public Component getMessage(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages)[line];
    }

    public SignText setMessage(int line, Component message) {
        return setMessage(line, message, message);
    }

    public SignText setMessage(int line, Component message, Component filtered) {
        Component[] m = Arrays.copyOf(messages, messages.length);
        Component[] f = Arrays.copyOf(filteredMessages, filteredMessages.length);
        m[line] = message;
        f[line] = filtered;
        return new SignText(m, f, color, hasGlowingText);
    }

    public Component[] getMessages(boolean filtered) {
        return filtered ? filteredMessages : messages;
    }

    public boolean hasMessage(net.minecraft.world.entity.player.Player player) {
        for (Component c : messages) {
            if (!c.getString().isEmpty()) return true;
        }
        return false;
    }
}
