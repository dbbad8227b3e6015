/*
 * JEI finds this plugin through @JeiPlugin and calls its register methods. It supplies the
 * fermentation and trade categories, the recipes for each type, an information page for each item
 * with known sources, and the catalyst items. The two RecipeType constants connect everything:
 * each category returns one from getRecipeType, and recipes and catalysts are registered against
 * the same constant.
 */
package com.sydaza.sydaza.compat.jei;

import com.sydaza.sydaza.client.ProvenanceData;
import com.sydaza.sydaza.compat.CompatTexts;
import com.sydaza.sydaza.food.FermentationRecipe;
import com.sydaza.sydaza.food.FoodBlocks;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** JEI recipe views for fermentation, colonist trades, and item provenance. */
@JeiPlugin
public class SydazaJeiPlugin implements IModPlugin {

    /**
     * Typed over RecipeHolder, so fermentation entries are passed to JEI as holders, not bare
     * recipes.
     */
    public static final RecipeType<RecipeHolder<FermentationRecipe>> FERMENTATION =
            RecipeType.createRecipeHolderType(CompatTexts.id("fermentation"));

    /**
     * Trades are plain ProvenanceData.Trade records with no recipe holder, so the type is built
     * from the namespace, the path and the class.
     */
    public static final RecipeType<ProvenanceData.Trade> TRADES =
            RecipeType.create("sydaza", "colonist_trades", ProvenanceData.Trade.class);

    @Override
    public ResourceLocation getPluginUid() {
        return CompatTexts.id("jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new FermentationCategory(gui),
                new TradeCategory(gui)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes are added under the same constants the categories return, so they show in the
        // matching category.
        registration.addRecipes(FERMENTATION, CompatTexts.fermentations());
        registration.addRecipes(TRADES, ProvenanceData.trades());
        // Items with known sources get an info page listing them.
        for (var entry : ProvenanceData.all().entrySet()) {
            // Items with an empty source list are skipped, so no blank information page is
            // created.
            if (!entry.getValue().isEmpty()) {
                // The provenance lines are turned into an array because addItemStackInfo takes its
                // description lines as varargs.
                registration.addItemStackInfo(new ItemStack(entry.getKey()),
                        CompatTexts.provenance(entry.getKey()).toArray(new Component[0]));
            }
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The barrel is the catalyst, so looking up its uses opens the fermentation category.
        registration.addRecipeCatalyst(new ItemStack(FoodBlocks.BARREL_ITEM.get()), FERMENTATION);
        // Each stack from traderIcons is a catalyst for the trades category.
        for (ItemStack egg : CompatTexts.traderIcons()) {
            registration.addRecipeCatalyst(egg, TRADES);
        }
    }
}
