/*
 * Checks, through EMI's loaded registry, that the mod's EMI plugin registered its fermentation and
 * colonist-trade categories in order, with their workstations, recipes and info pages. It also
 * checks that a fermentation recipe's widgets show the brewing time. Expected counts come from the
 * recipe manager, ProvenanceData and CompatTexts rather than fixed numbers.
 */
package com.sydaza.sydaza.compat.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.compat.CompatTexts;
import com.sydaza.sydaza.food.FoodBlocks;
import com.sydaza.sydaza.food.FoodRegistries;
import com.sydaza.sydaza.client.ProvenanceData;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.TextWidget;
import dev.emi.emi.registry.EmiRegistryImpl;
import dev.emi.emi.registry.RecipeWidgets;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class EmiPluginTest {

    @Test
    @DisplayName("X2 EMI finds and calls the plugin at the start: fermentation and trade categories with workstations, the recipes and info pages")
    void emiPlugin() {
        var recipes = TestGame.level().getRecipeManager();
        EmiRegistryImpl emi = EmiRegistryImpl.loaded();

        // The order matters: getFirst and get(1) below pick the two categories by position.
        assertEquals(List.of(CompatTexts.id("fermentation"), CompatTexts.id("colonist_trades")),
                emi.getCategories().stream().map(EmiRecipeCategory::getId).toList());
        EmiRecipeCategory fermentation = emi.getCategories().getFirst();
        EmiRecipeCategory trades = emi.getCategories().get(1);
        // The first fermentation workstation must be the barrel item.
        assertTrue(((EmiStack) emi.getWorkstations(fermentation).getFirst()).getItemStack().is(FoodBlocks.BARREL_ITEM.get()));
        assertEquals(CompatTexts.traderIcons().size(), emi.getWorkstations(trades).size());

        List<EmiRecipe> brews = emi.getRecipes().stream().filter(r -> r.getCategory() == fermentation).toList();
        var holders = recipes.getAllRecipesFor(FoodRegistries.FERMENTATION.get());
        assertEquals(holders.size(), brews.size());
        // First ids are compared, so the EMI recipes must come in the recipe manager's order.
        assertEquals(holders.getFirst().id(), brews.getFirst().getId());
        ItemStack result = holders.getFirst().value().result();
        assertTrue(ItemStack.isSameItem(brews.getFirst().getOutputs().getFirst().getItemStack(), result), "the brew comes out");
        assertEquals(ProvenanceData.trades().size(), emi.getRecipes().stream().filter(r -> r.getCategory() == trades).count());
        // Info pages are recognised by ids whose path starts with "/info/".
        assertTrue(emi.getRecipes().stream().anyMatch(r -> r.getId().getPath().startsWith("/info/")), "information pages");

        // The fermentation view shows its time.
        RecipeWidgets widgets = new RecipeWidgets(brews.getFirst());
        brews.getFirst().addWidgets(widgets);
        assertTrue(widgets.getWidgets().stream().anyMatch(w -> w instanceof TextWidget t
                && t.getText().getString().equals(CompatTexts.fermentTime(holders.getFirst().value().time()).getString())));
    }
}
