/*
 * Shows one colonist trade in JEI under the TRADES type. setRecipe places the seller's icon in a
 * catalyst slot, the first cost, the second cost only when it isn't empty, and the result. draw
 * adds a static arrow between the costs and the result, and the translated seller name under the
 * slot row.
 */
package com.sydaza.sydaza.compat.jei;

import com.sydaza.sydaza.client.ProvenanceData;
import com.sydaza.sydaza.colony.currency.CurrencyItems;
import com.sydaza.sydaza.compat.CompatTexts;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for colonist trades: the seller's icon in the catalyst slot, one or two costs,
 * the result, and the seller's name underneath.
 */
public class TradeCategory implements IRecipeCategory<ProvenanceData.Trade> {

    private final IDrawable icon;
    private final IDrawable arrow;

    public TradeCategory(IGuiHelper gui) {
        // The category tab shows the ECU currency item.
        this.icon = gui.createDrawableItemStack(new ItemStack(CurrencyItems.ECU.get()));
        // A static arrow, unlike the timed one in fermentation, since trades have no duration.
        this.arrow = gui.getRecipeArrow();
    }

    @Override public RecipeType<ProvenanceData.Trade> getRecipeType() { return SydazaJeiPlugin.TRADES; }
    @Override public Component getTitle() { return Component.translatable("jei.sydaza.colonist_trades"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 140; }
    /**
     * 40 high leaves room under the 18-pixel slot row for the seller name drawn at y=26.
     */
    @Override public int getHeight() { return 40; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ProvenanceData.Trade trade, IFocusGroup focuses) {
        // The catalyst slot has no background set, so the seller icon sits unframed at the far
        // left.
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 1)
                .addItemStack(CompatTexts.traderIcon(trade.role(), trade.faction()));

        builder.addSlot(RecipeIngredientRole.INPUT, 30, 1)
                .setStandardSlotBackground()
                .addItemStack(trade.costA());
        // A single-cost trade gets no second slot at all, not an empty one, so x=48 stays blank.
        if (!trade.costB().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 48, 1)
                    .setStandardSlotBackground()
                    .addItemStack(trade.costB());
        }

        // The output at x=104 leaves the gap x=66 to 104 after the second cost for the arrow drawn
        // at x=72.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 104, 1)
                .setOutputSlotBackground()
                .addItemStack(trade.result());
    }

    @Override
    public void draw(ProvenanceData.Trade trade, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        arrow.draw(graphics, 72, 1);
        // The seller's name under the slots.
        graphics.drawString(Minecraft.getInstance().font, Component.translatable(trade.sellerKey()),
                1, 26, 0xFF555555, false);
    }
}
