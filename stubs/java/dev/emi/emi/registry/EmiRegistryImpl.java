// Stand-in for EMI 1.1's registry: records the categories, workstations and recipes a plugin adds.
package dev.emi.emi.registry;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.crafting.RecipeManager;

public class EmiRegistryImpl implements EmiRegistry {
    private static EmiRegistryImpl loaded;
    private final RecipeManager recipeManager;
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();

    public EmiRegistryImpl(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** What EMI does once the client has the world's recipes: constructs each @EmiEntrypoint class and calls its register. */
    public static void load(List<Class<?>> entrypoints, RecipeManager recipeManager) {
        EmiRegistryImpl registry = new EmiRegistryImpl(recipeManager);
        for (Class<?> c : entrypoints) {
            try {
                ((EmiPlugin) c.getDeclaredConstructor().newInstance()).register(registry);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct EMI plugin " + c.getName(), e);
            }
        }
        loaded = registry;
    }

    /** What the plugins registered when EMI last loaded; null before the world is joined. */
    public static EmiRegistryImpl loaded() {
        return loaded;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    @Override
    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    public List<EmiRecipeCategory> getCategories() {
        return categories;
    }

    public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        return workstations.getOrDefault(category, List.of());
    }

    public List<EmiRecipe> getRecipes() {
        return recipes;
    }
}
