// Stand-in for NeoForge 21.1's LootModifierManager: reads the global loot modifiers from data on the class path.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the index and modifier files only from the class path, once, and keeps the list until
 * reset is called; NeoForge's manager loads them from the data packs on each resource reload.
 */
public final class LootModifierManager {
    private static final String INDEX = "data/neoforge/loot_modifiers/global_loot_modifiers.json";
    @Nullable
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {
    }

    /** The modifiers listed in every global_loot_modifiers.json on the class path (read once, in order). */
    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        if (modifiers == null) modifiers = load();
        return modifiers;
    }

    /** Forgets the loaded modifiers (read again on next use). */
    public static synchronized void reset() {
        modifiers = null;
    }

    private static List<IGlobalLootModifier> load() {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        try {
            Enumeration<URL> indexes = LootModifierManager.class.getClassLoader().getResources(INDEX);
            while (indexes.hasMoreElements()) {
                JsonObject index = read(indexes.nextElement()).getAsJsonObject();
                if (index.has("replace") && index.get("replace").getAsBoolean()) ids.clear();
                for (JsonElement entry : index.getAsJsonArray("entries")) ids.add(ResourceLocation.parse(entry.getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            String path = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
            URL url = LootModifierManager.class.getClassLoader().getResource(path);
            if (url == null) throw new IllegalStateException("Missing loot modifier " + id + " (" + path + ")");
            JsonElement json = read(url);
            if (!ICondition.conditionsMatched(json)) continue;
            out.add(IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(
                    msg -> new IllegalStateException("Bad loot modifier " + id + ": " + msg)));
        }
        return Collections.unmodifiableList(out);
    }

    private static JsonElement read(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
