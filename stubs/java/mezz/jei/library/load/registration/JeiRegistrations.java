// Stand-in for JEI 19's registration objects: record the categories, recipes, info pages and catalysts a plugin gives.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.library.helpers.GuiHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class JeiRegistrations implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration {
    /** An information page: the stack it is about and its lines. */
    public record Info(ItemStack stack, List<Component> lines) {
    }

    private static JeiRegistrations loaded;
    private final IJeiHelpers helpers = new GuiHelper();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<Info> infos = new ArrayList<>();

    /**
     * What JEI does once the client has joined a world and has its recipes: constructs each @JeiPlugin class, then calls
     * every plugin's categories, then their recipes, then their catalysts.
     */
    public static void load(List<Class<?>> pluginClasses) {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> c : pluginClasses) {
            try {
                plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct JEI plugin " + c.getName(), e);
            }
        }
        JeiRegistrations registrations = new JeiRegistrations();
        // Only these three plugin hooks run in this stub; JEI also calls the others, such as
        // registerItemSubtypes, registerGuiHandlers and onRuntimeAvailable.
        for (IModPlugin plugin : plugins) plugin.registerCategories(registrations);
        for (IModPlugin plugin : plugins) plugin.registerRecipes(registrations);
        for (IModPlugin plugin : plugins) plugin.registerRecipeCatalysts(registrations);
        loaded = registrations;
    }

    /** What the plugins registered when JEI last loaded; null before the world is joined. */
    public static JeiRegistrations loaded() {
        return loaded;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            for (IRecipeCategory<?> existing : categories) {
                if (existing.getRecipeType().getUid().equals(category.getRecipeType().getUid())) {
                    throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
                }
            }
            categories.add(category);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addItemStackInfo(ItemStack itemStack, Component... descriptionComponents) {
        // Info pages are kept apart from the recipe lists here, so
        // getRecipes(RecipeTypes.INFORMATION) stays empty; JEI turns them into information recipes
        // of that type.
        infos.add(new Info(itemStack, List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
    }

    public List<IRecipeCategory<?>> getCategories() {
        return categories;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    public List<Info> getInfos() {
        return infos;
    }
}
