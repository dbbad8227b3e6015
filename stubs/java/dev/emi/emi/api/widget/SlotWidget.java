// Stand-in for EMI 1.1's SlotWidget: a slot showing an ingredient.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.GuiGraphics;
import org.jetbrains.annotations.Nullable;

public class SlotWidget extends Widget {
    protected final EmiIngredient stack;
    protected final int x;
    protected final int y;
    protected boolean catalyst;
    @Nullable
    protected EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    public SlotWidget catalyst(boolean catalyst) {
        this.catalyst = catalyst;
        return this;
    }

    public boolean isCatalyst() {
        return catalyst;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    @Nullable
    public EmiRecipe getRecipe() {
        return recipe;
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(x, y, 18, 18);
    }

    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        // Draws the ingredient only; EMI's SlotWidget also draws the slot background behind it,
        // which this stub skips.
        stack.render(draw, x + 1, y + 1, delta);
    }
}
