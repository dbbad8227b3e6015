// Stand-in for Minecraft 1.21.1's Language: the en_us texts read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    public static void inject(Language language) { instance = language; }

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        Map<ResourceLocation, List<URL>> files = ClasspathResources.list("assets", "lang", ".json");
        files.forEach((id, urls) -> {
            if (!id.getPath().equals(DEFAULT)) return;
            for (URL url : urls) {
                for (Map.Entry<String, JsonElement> e : ClasspathResources.readJson(url).getAsJsonObject().entrySet())
                    table.put(e.getKey(), e.getValue().getAsString());
            }
        });
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean has(String key) { return table.containsKey(key); }
            @Override public boolean isDefaultRightToLeft() { return false; }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        // Emits each styled piece with FormattedCharSequence.forward, so section-sign formatting
        // codes stay in as plain characters; the game's default language runs them through its
        // string decomposer, which turns them into styles.
        return sink -> text.visit((style, s) -> FormattedCharSequence.forward(s, style).accept(sink)
                ? Optional.empty() : FormattedText.STOP_ITERATION, Style.EMPTY).isEmpty();
    }

    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) { return texts.stream().map(this::getVisualOrder).toList(); }
}
