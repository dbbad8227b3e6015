// Stand-in for JEI 19's IRecipeSlotView: one laid-out slot, its role and its item stacks.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Stream<ItemStack> getItemStacks();
}
