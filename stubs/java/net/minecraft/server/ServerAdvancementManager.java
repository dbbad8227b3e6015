// Stand-in for Minecraft 1.21.1's ServerAdvancementManager: the advancements read from data/*/advancement/*.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResources;

/**
 * Reads advancements from the class path lazily on first get, keeping only parent, title,
 * criterion trigger ids and requirements.
 */
public class ServerAdvancementManager {
    private Map<ResourceLocation, AdvancementHolder> advancements;

    private synchronized Map<ResourceLocation, AdvancementHolder> load() {
        if (advancements != null) return advancements;
        Map<ResourceLocation, AdvancementHolder> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<URL>> e : ClasspathResources.list("data", "advancement", ".json").entrySet()) {
            // When several class-path entries share an id, the last URL found wins.
            JsonObject json = ClasspathResources.readJson(e.getValue().getLast()).getAsJsonObject();
            out.put(e.getKey(), new AdvancementHolder(e.getKey(), parse(json)));
        }
        advancements = out;
        return out;
    }

    private static Advancement parse(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<Component> title = Optional.empty();
        if (json.has("display") && json.getAsJsonObject("display").has("title"))
            title = ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json.getAsJsonObject("display").get("title")).result();
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        // Criterion conditions are dropped, and a criterion without a trigger becomes
        // minecraft:impossible where the game's codec would fail.
        if (json.has("criteria"))
            for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet())
                criteria.put(c.getKey(), new Criterion<>(c.getValue().getAsJsonObject().has("trigger") ? c.getValue().getAsJsonObject().get("trigger").getAsString() : "minecraft:impossible"));
        AdvancementRequirements requirements;
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement g : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement n : (JsonArray) g) names.add(n.getAsString());
                groups.add(names);
            }
            requirements = new AdvancementRequirements(groups);
        } else {
            requirements = AdvancementRequirements.allOf(criteria.keySet());
        }
        return new Advancement(parent, title, criteria, requirements);
    }

    public AdvancementHolder get(ResourceLocation id) { return load().get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return load().values(); }
}
