// Stand-in for Minecraft 1.21.1's TagLoader: reads a tag's entries from every data/<ns>/tags/<registry>/<path>.json
// on the class path ("replace", "#tag" references, {"id", "required"} entries).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResources;

public final class TagLoader {
    private TagLoader() {}

    private static String file(ResourceKey<? extends Registry<?>> registry, ResourceLocation tag) {
        return "data/" + tag.getNamespace() + "/" + Registries.tagsDirPath(registry) + "/" + tag.getPath() + ".json";
    }

    public static boolean exists(ResourceKey<? extends Registry<?>> registry, ResourceLocation tag) {
        return !ClasspathResources.all(file(registry, tag)).isEmpty();
    }

    public static Set<ResourceLocation> listTags(ResourceKey<? extends Registry<?>> registry) {
        return ClasspathResources.list("data", Registries.tagsDirPath(registry), ".json").keySet();
    }

    public static <T> List<Holder<T>> load(MappedRegistry<T> registry, ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<Holder<T>> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return List.of();
        for (URL url : ClasspathResources.all(file(registry.key(), tag))) {
            JsonObject json = ClasspathResources.readJson(url).getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
            if (!json.has("values")) continue;
            for (JsonElement e : json.getAsJsonArray("values")) {
                String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (id.startsWith("#")) {
                    out.addAll(load(registry, ResourceLocation.parse(id.substring(1)), visiting));
                } else {
                    // Unknown ids are skipped even when the entry is marked required; the game
                    // fails to load such a tag.
                    registry.getHolder(ResourceLocation.parse(id)).ifPresent(out::add);
                }
            }
        }
        visiting.remove(tag);
        return new ArrayList<>(out);
    }
}
