// Stand-in for JEI 19's IRecipeSlotsView: the slots laid out for a recipe.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
}
