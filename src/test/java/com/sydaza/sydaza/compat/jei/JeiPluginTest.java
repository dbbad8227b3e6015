/*
 * Checks, through JEI's loaded registrations, that the mod's JEI plugin registered fermentation
 * and colonist-trade categories in order. It also checks their recipes, info pages and catalysts,
 * and that laying out a fermentation recipe gives water among the inputs and the brew among the
 * outputs. Expected sizes come from the recipe manager, ProvenanceData and CompatTexts.
 */
package com.sydaza.sydaza.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.compat.CompatTexts;
import com.sydaza.sydaza.food.FermentationRecipe;
import com.sydaza.sydaza.food.FoodBlocks;
import com.sydaza.sydaza.food.FoodRegistries;
import com.sydaza.sydaza.client.ProvenanceData;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.gui.RecipeLayout;
import mezz.jei.library.load.registration.JeiRegistrations;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class JeiPluginTest {

    @Test
    @DisplayName("X1 JEI finds and calls the plugin at the start: fermentation and colonist-trade categories, their recipes, info pages and catalysts")
    @SuppressWarnings("unchecked")
    void jeiPlugin() {
        // Called only for its side effect; the result is not used before the JEI registrations are
        // read.
        TestGame.game();
        JeiRegistrations jei = JeiRegistrations.loaded();

        assertEquals(List.of(SydazaJeiPlugin.FERMENTATION, SydazaJeiPlugin.TRADES),
                jei.getCategories().stream().map(IRecipeCategory::getRecipeType).toList());
        // There must be one JEI fermentation entry per recipe the recipe manager holds, and the
        // list must not be empty.
        List<RecipeHolder<FermentationRecipe>> brews = jei.getRecipes(SydazaJeiPlugin.FERMENTATION);
        assertEquals(TestGame.level().getRecipeManager().getAllRecipesFor(FoodRegistries.FERMENTATION.get()).size(), brews.size());
        assertFalse(brews.isEmpty(), "the mod's fermentation recipes");
        // The trade entries must equal the ProvenanceData list element by element, in order.
        assertEquals(ProvenanceData.trades(), jei.getRecipes(SydazaJeiPlugin.TRADES));
        assertFalse(jei.getInfos().isEmpty(), "information pages for items with a known source");
        // The first fermentation catalyst is the barrel item; trades have one catalyst per trader
        // icon.
        assertTrue(jei.getCatalysts(SydazaJeiPlugin.FERMENTATION).getFirst().is(FoodBlocks.BARREL_ITEM.get()));
        assertEquals(CompatTexts.traderIcons().size(), jei.getCatalysts(SydazaJeiPlugin.TRADES).size());

        // The fermentation page lays out water, the ingredients and the brew.
        RecipeHolder<FermentationRecipe> brew = brews.getFirst();
        // The first category is cast to the fermentation type (hence the suppressed unchecked
        // warning) and lays out the first brew with no focus. Only the first stack of each input
        // slot is kept, and water must be among them.
        RecipeLayout layout = new RecipeLayout();
        ((IRecipeCategory<RecipeHolder<FermentationRecipe>>) jei.getCategories().getFirst()).setRecipe(layout, brew, RecipeLayout.NO_FOCUS);
        List<ItemStack> inputs = layout.getSlotViews().stream().filter(v -> v.getRole() == RecipeIngredientRole.INPUT)
                .flatMap(v -> v.getItemStacks().limit(1)).toList();
        assertTrue(inputs.stream().anyMatch(s -> s.is(Items.WATER_BUCKET)), inputs.toString());
        // At least one output slot must offer a stack of the same item as the recipe's result.
        assertTrue(layout.getSlotViews().stream().filter(v -> v.getRole() == RecipeIngredientRole.OUTPUT)
                .anyMatch(v -> v.getItemStacks().anyMatch(s -> ItemStack.isSameItem(s, brew.value().result()))), "the brew comes out");
    }
}
