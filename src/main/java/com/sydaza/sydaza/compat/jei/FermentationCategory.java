/*
 * Shows one barrel fermentation recipe in JEI. The plugin registers this category under the
 * FERMENTATION type, which getRecipeType must return for recipes to land here. setRecipe builds
 * the slots: a fixed water bucket, three ingredient slots filled from the recipe's list, a glass
 * bottle slot sized to the result count, and the output. draw then paints an animated arrow and
 * the fermentation time text over that layout.
 */
package com.sydaza.sydaza.compat.jei;

import com.sydaza.sydaza.compat.CompatTexts;
import com.sydaza.sydaza.food.FermentationRecipe;
import com.sydaza.sydaza.food.FoodBlocks;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * JEI category for barrel fermentation. Layout: a water bucket far left, the row of up to three
 * ingredients, the bottles below, the animated arrow with the duration, and the output slot.
 */
public class FermentationCategory implements IRecipeCategory<RecipeHolder<FermentationRecipe>> {

    private final IDrawable icon;
    private final IDrawable arrow;

    public FermentationCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(FoodBlocks.BARREL_ITEM.get()));
        // The arrow loops over a fixed 200 ticks whatever the recipe's own duration; the real time
        // is shown as text in draw.
        this.arrow = gui.createAnimatedRecipeArrow(200);
    }

    @Override public RecipeType<RecipeHolder<FermentationRecipe>> getRecipeType() { return SydazaJeiPlugin.FERMENTATION; }
    @Override public Component getTitle() { return Component.translatable("jei.sydaza.fermentation"); }
    @Override public IDrawable getIcon() { return icon; }
    /**
     * 140 wide fits the output slot at x=115 plus its 18-pixel slot (ending at 133); 42 high fits
     * the bottle row at y=22 (ending at 40).
     */
    @Override public int getWidth() { return 140; }
    @Override public int getHeight() { return 42; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<FermentationRecipe> holder, IFocusGroup focuses) {
        FermentationRecipe recipe = holder.value();

        builder.addSlot(RecipeIngredientRole.INPUT, 1, 1)
                .setStandardSlotBackground()
                .addItemStack(new ItemStack(Items.WATER_BUCKET));

        // Three slots are always laid out, 18 pixels apart, so the layout never shifts; with two
        // ingredients, x=25 and x=43 are filled and x=61 stays an empty framed slot. A fourth
        // ingredient or later one is not shown.
        for (int i = 0; i < 3; i++) {
            var slot = builder.addSlot(RecipeIngredientRole.INPUT, 25 + i * 18, 1)
                    .setStandardSlotBackground();
            if (i < recipe.ingredients().size()) {
                slot.addIngredients(recipe.ingredients().get(i));
            }
        }

        // One bottle per output item, never fewer than one: a result of 3 shows 3 bottles, and an
        // empty result (count 0) still shows 1.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 22)
                .setStandardSlotBackground()
                .addItemStack(new ItemStack(Items.GLASS_BOTTLE, Math.max(1, recipe.result().getCount())));

        builder.addSlot(RecipeIngredientRole.OUTPUT, 115, 1)
                .setOutputSlotBackground()
                .addItemStack(recipe.result().copy());
    }

    @Override
    public void draw(RecipeHolder<FermentationRecipe> holder, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        arrow.draw(graphics, 84, 1);
        // The time text sits at (24, 27), right of the bottle slot, in opaque grey without a
        // shadow.
        graphics.drawString(Minecraft.getInstance().font,
                CompatTexts.fermentTime(holder.value().time()), 24, 27, 0xFF555555, false);
    }
}
