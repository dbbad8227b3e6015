// Stand-in for Minecraft 1.21.1's ComponentSerialization: components as the game's JSON shape
// (text/translate/with/fallback, style fields, extra), bridged to any format.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            JsonElement json = ops instanceof JsonOps ? (JsonElement) input : ops.convertTo(JsonOps.INSTANCE, input);
            try {
                return DataResult.success(Pair.of(fromJson(json), ops.empty()));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Invalid text component " + json + ": " + e.getMessage());
            }
        }

        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // Every component is written as a JSON object, even plain unstyled text with no
            // siblings, which Minecraft's codec collapses to a bare string.
            return ops.mergeToPrimitive(prefix, JsonOps.INSTANCE.convertTo(ops, toJson(input)));
        }
    };
    public static final Codec<Component> FLAT_CODEC = Codec.STRING.comapFlatMap(
            s -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(s)), c -> toJson(c).toString());
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    /**
     * These trusted codecs are the same objects as the plain ones here, while Minecraft's trusted
     * variants read NBT without the usual size quota.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> TRUSTED_OPTIONAL_STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private ComponentSerialization() {}

    static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        if (c.getContents() instanceof TranslatableContents t) {
            o.addProperty("translate", t.getKey());
            if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
            if (t.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object a : t.getArgs()) {
                    if (a instanceof Component ac) with.add(toJson(ac));
                    else if (a instanceof Number n) with.add(n);
                    else if (a instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(a));
                }
                o.add("with", with);
            }
        } else if (c.getContents() instanceof PlainTextContents p) {
            o.addProperty("text", p.text());
        } else {
            // Contents other than translatable or plain text are written as empty text here,
            // whereas Minecraft's codec writes keybind, score, selector and NBT contents with
            // their own fields.
            o.addProperty("text", "");
        }
        Style s = c.getStyle();
        if (s.color != null) o.addProperty("color", s.color.serialize());
        if (s.bold != null) o.addProperty("bold", s.bold);
        if (s.italic != null) o.addProperty("italic", s.italic);
        if (s.underlined != null) o.addProperty("underlined", s.underlined);
        if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
        if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
        if (s.insertion != null) o.addProperty("insertion", s.insertion);
        if (s.font != null) o.addProperty("font", s.font.toString());
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            c.getSiblings().forEach(x -> extra.add(toJson(x)));
            o.add("extra", extra);
        }
        return o;
    }

    static MutableComponent fromJson(JsonElement json) {
        if (json instanceof JsonPrimitive p) return Component.literal(p.getAsString());
        if (json instanceof JsonArray a) {
            MutableComponent first = null;
            for (JsonElement e : a) {
                MutableComponent c = fromJson(e);
                if (first == null) first = c;
                else first.append(c);
            }
            return first != null ? first : Component.empty();
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) {
                for (JsonElement e : o.getAsJsonArray("with")) {
                    if (e instanceof JsonPrimitive p) args.add(p.isNumber() ? p.getAsNumber() : p.isBoolean() ? p.getAsBoolean() : p.getAsString());
                    else args.add(fromJson(e));
                }
            }
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            c = MutableComponent.create(new TranslatableContents(o.get("translate").getAsString(), fallback, args.toArray()));
        } else {
            c = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        }
        Style s = Style.EMPTY;
        if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()).result().orElse(null));
        if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
        if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
        if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
        if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
        if (o.has("insertion")) s = s.withInsertion(o.get("insertion").getAsString());
        if (o.has("font")) s = s.withFont(ResourceLocation.parse(o.get("font").getAsString()));
        c.setStyle(s);
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        return c;
    }
}
