/*
 * Registers Sydaza content with EMI: a fermentation category with the barrel as its workstation, a
 * colonist trades category with each distinct trader icon as a workstation, one recipe per
 * fermentation recipe and per trade table entry, and an info page per item that has provenance
 * data. The two nested recipe types fill their inputs, catalysts and outputs lists in the
 * constructor, and addWidgets reads those lists back by position, so the order in which a
 * constructor adds entries decides where each stack is drawn.
 */
package com.sydaza.sydaza.compat.emi;

import com.sydaza.sydaza.client.ProvenanceData;
import com.sydaza.sydaza.colony.currency.CurrencyItems;
import com.sydaza.sydaza.compat.CompatTexts;
import com.sydaza.sydaza.food.FermentationRecipe;
import com.sydaza.sydaza.food.FoodBlocks;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/** EMI side of the compat layer: the fermentation recipe view, the colonist trades
 *  category and the provenance info pages, served from the shared compat data. */
@EmiEntrypoint
public class SydazaEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        EmiStack barrel = EmiStack.of(FoodBlocks.BARREL_ITEM.get());
        EmiRecipeCategory fermentation =
            new EmiRecipeCategory(CompatTexts.id("fermentation"), barrel);
        EmiRecipeCategory trade = new EmiRecipeCategory(CompatTexts.id("colonist_trades"),
            EmiStack.of(CurrencyItems.ECU.get()));
        registry.addCategory(fermentation);
        registry.addCategory(trade);
        registry.addWorkstation(fermentation, barrel);
        for (ItemStack egg : CompatTexts.traderIcons()) {
            registry.addWorkstation(trade, EmiStack.of(egg));
        }
        // Recipes come from the registry's recipe manager; CompatTexts returns an empty list when
        // there is none, and the fermentation category then stays empty.
        for (RecipeHolder<FermentationRecipe> h : CompatTexts.fermentations(registry.getRecipeManager())) {
            registry.addRecipe(new Fermentation(fermentation, h));
        }
        // The running index goes into each trade's id, so two trades with the same faction and
        // role still get distinct ids.
        int i = 0;
        for (ProvenanceData.Trade t : ProvenanceData.trades()) {
            registry.addRecipe(new Trade(trade, t, i++));
        }
        for (var e : ProvenanceData.all().entrySet()) {
            // Items whose provenance list is empty get no info page.
            if (e.getValue().isEmpty()) continue;
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(e.getKey());
            registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(e.getKey())),
                CompatTexts.provenance(e.getKey()), CompatTexts.id("/info/" + itemId.getPath())));
        }
    }

    private static final class Fermentation extends BasicEmiRecipe {
        private final int time;

        Fermentation(EmiRecipeCategory category, RecipeHolder<FermentationRecipe> holder) {
            super(category, holder.id(), 140, 42);
            FermentationRecipe recipe = holder.value();
            this.time = recipe.time();
            // Index zero is always the water bucket and ingredients follow from index 1;
            // addWidgets relies on that layout.
            this.inputs = new ArrayList<>();
            inputs.add(EmiStack.of(Items.WATER_BUCKET));
            for (Ingredient ingredient : recipe.ingredients()) {
                inputs.add(EmiIngredient.of(ingredient));
            }
            // The bottle count matches the result count with a floor of one, so a result stack of
            // count 0 still shows one bottle.
            this.catalysts = List.of(EmiStack.of(Items.GLASS_BOTTLE, Math.max(1, recipe.result().getCount())));
            this.outputs = List.of(EmiStack.of(recipe.result().copy()));
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            widgets.addSlot(inputs.get(0), 0, 0);
            // Exactly three ingredient slots are drawn, at x 24, 42 and 60; missing ingredients
            // show as empty slots and any past the third are not drawn.
            for (int i = 0; i < 3; i++) {
                widgets.addSlot(i + 1 < inputs.size() ? inputs.get(i + 1) : EmiStack.EMPTY,
                    24 + 18 * i, 0);
            }
            widgets.addSlot(catalysts.get(0), 0, 21).catalyst(true);
            // The fill period is ticks times 50 divided by 4, so the arrow runs four times faster
            // than the real ferment, never below 1000; e.g. 2400 ticks gives 30000.
            widgets.addFillingArrow(84, 1, Math.max(1000, time * 50 / 4));
            widgets.addSlot(outputs.get(0), 114, 0).recipeContext(this);
            // E.g. 2400 ticks is 120 seconds, a multiple of 60 from 120 up, so fermentTime picks
            // the minutes text with 2.
            widgets.addText(CompatTexts.fermentTime(time), 23, 26, -12566464, false);
        }
    }

    private static final class Trade extends BasicEmiRecipe {
        private final ProvenanceData.Trade trade;

        Trade(EmiRecipeCategory category, ProvenanceData.Trade trade, int i) {
            super(category,
                CompatTexts.id("/trade/" + trade.faction().id + "_" + trade.role().id + "_" + i), 140, 40);
            this.trade = trade;
            this.inputs = new ArrayList<>();
            inputs.add(EmiStack.of(trade.costA()));
            // An empty second cost adds no input, leaving a single entry; addWidgets checks the
            // size before drawing the second slot.
            if (!trade.costB().isEmpty()) inputs.add(EmiStack.of(trade.costB()));
            this.catalysts = List.of(EmiStack.of(CompatTexts.traderIcon(trade.role(), trade.faction())));
            this.outputs = List.of(EmiStack.of(trade.result()));
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            // The trader's spawn egg, or an emerald when none is registered, sits in the first
            // slot as a catalyst.
            widgets.addSlot(catalysts.get(0), 0, 0).catalyst(true);
            widgets.addSlot(inputs.get(0), 28, 0);
            if (inputs.size() > 1) widgets.addSlot(inputs.get(1), 46, 0);
            widgets.addTexture(EmiTexture.EMPTY_ARROW, 72, 1);
            widgets.addSlot(outputs.get(0), 104, 0).recipeContext(this);
            widgets.addText(Component.translatable(trade.sellerKey()), 0, 26, -12566464, false);
        }
    }
}
