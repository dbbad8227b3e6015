// Stand-in for EMI 1.1's recipe screen widget list: records the widgets a recipe adds.
package dev.emi.emi.registry;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;
import java.util.ArrayList;
import java.util.List;

public class RecipeWidgets implements WidgetHolder {
    private final int width;
    private final int height;
    private final List<Widget> widgets = new ArrayList<>();

    public RecipeWidgets(EmiRecipe recipe) {
        this.width = recipe.getDisplayWidth();
        this.height = recipe.getDisplayHeight();
        recipe.addWidgets(this);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public <T extends Widget> T add(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }
}
