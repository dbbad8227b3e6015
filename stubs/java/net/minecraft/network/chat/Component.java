// Stand-in for Minecraft 1.21.1's Component: plain, only what Sydaza calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();

    @Override
    default String getString() { return FormattedText.super.getString(); }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        getSiblings().forEach(s -> c.append(s.copy()));
        return c;
    }

    FormattedCharSequence getVisualOrderText();

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = getContents().visit(consumer);
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) {
            r = c.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        Style s = getStyle().applyTo(style);
        Optional<T> r = getContents().visit(consumer, s);
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) {
            r = c.visit(consumer, s);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    default List<Component> toFlatList() { return toFlatList(Style.EMPTY); }

    default List<Component> toFlatList(Style style) {
        List<Component> out = new ArrayList<>();
        visit((s, text) -> {
            if (!text.isEmpty()) out.add(literal(text).withStyle(s));
            return Optional.empty();
        }, style);
        return out;
    }

    static Component nullToEmpty(String s) { return s != null ? literal(s) : CommonComponents.EMPTY; }
    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }
    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
    /**
     * Arguments pass through unchanged in this stub, while Minecraft first turns each argument
     * that is neither a component nor an allowed primitive into its string form.
     */
    static MutableComponent translatableEscape(String key, Object... args) { return translatable(key, args); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return MutableComponent.create(new TranslatableContents(key, fallback, args)); }
    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    class Serializer {
        private Serializer() {}

        /**
         * The registries argument is ignored here and in serialize, while Minecraft encodes
         * through registry-aware ops built from that provider.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return ComponentSerialization.toJson(component).toString();
        }

        public static JsonElement serialize(Component component, HolderLookup.Provider registries) { return ComponentSerialization.toJson(component); }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : fromJson(JsonParser.parseString(json), registries);
        }

        /**
         * Unlike Minecraft, which throws a JsonParseException when the codec rejects the JSON,
         * this stub gives null on a parse failure and ignores the registries argument.
         */
        public static MutableComponent fromJson(JsonElement json, HolderLookup.Provider registries) {
            return json == null ? null : ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json).map(Component::copy).result().orElse(null);
        }

        public static MutableComponent fromJsonLenient(String json, HolderLookup.Provider registries) { return fromJson(json, registries); }
    }
}
