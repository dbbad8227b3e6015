// Stand-in for Minecraft 1.21.1's RecipeManager: reads data/*/recipe/*.json from the class path through the registered serializers' codecs.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final HolderLookup.Provider registries;
    @Nullable
    private Map<ResourceLocation, RecipeHolder<?>> byName;

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public RecipeManager() {
        this(RegistryAccess.standIn());
    }

    /**
     * Loads recipes from the class path on first use, whereas Minecraft's manager stays empty
     * until a resource reload fills it.
     */
    private synchronized Map<ResourceLocation, RecipeHolder<?>> recipes() {
        if (byName == null) byName = load();
        return byName;
    }

    private Map<ResourceLocation, RecipeHolder<?>> load() {
        Map<ResourceLocation, RecipeHolder<?>> out = new LinkedHashMap<>();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        Map<ResourceLocation, List<URL>> files = ClasspathResources.list("data", "recipe", ".json");
        files.forEach((id, urls) -> {
            JsonElement json = ClasspathResources.readJson(urls.getFirst());
            if (!(json instanceof JsonObject obj) || !obj.has("type")) return;
            ResourceLocation type = ResourceLocation.tryParse(obj.get("type").getAsString());
            // Recipe types without a registered serializer (not modelled by the stand-in) are skipped.
            if (type == null || !BuiltInRegistries.RECIPE_SERIALIZER.containsKey(type)) return;
            // Any recipe carrying NeoForge load conditions is dropped here, whereas NeoForge
            // evaluates the conditions and loads the recipe when they hold.
            if (obj.has("neoforge:conditions")) return;
            Recipe.CODEC.parse(ops, json)
                    .ifSuccess(recipe -> out.put(id, new RecipeHolder<>(id, recipe)))
                    .ifError(error -> LOGGER.warn("Parsing error loading recipe {}: {}", id, error.message()));
        });
        return out;
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> r : recipes) map.put(r.id(), r);
        synchronized (this) {
            byName = map;
        }
    }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> byType(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> r : recipes().values()) {
            if (r.value().getType() == type) out.add((RecipeHolder<T>) r);
        }
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
                                                                                              Level level, @Nullable ResourceLocation lastRecipe) {
        List<RecipeHolder<T>> all = this.<I, T>byType(type);
        if (input.isEmpty()) return Optional.empty();
        if (lastRecipe != null) {
            for (RecipeHolder<T> r : all) {
                if (r.id().equals(lastRecipe) && r.value().matches(input, level)) return Optional.of(r);
            }
        }
        for (RecipeHolder<T> r : all) if (r.value().matches(input, level)) return Optional.of(r);
        return Optional.empty();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
                                                                                              Level level, @Nullable RecipeHolder<T> last) {
        return getRecipeFor(type, input, level, last == null ? null : last.id());
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return this.<I, T>byType(type);
    }

    /**
     * The matches keep load order here, whereas Minecraft sorts them by the description id of each
     * recipe's result item.
     */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        return this.<I, T>byType(type).stream().filter(r -> r.value().matches(input, level)).collect(Collectors.toList());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(recipes().get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes().values();
    }

    public java.util.stream.Stream<ResourceLocation> getRecipeIds() {
        return recipes().keySet().stream();
    }
}
