// Stand-in for JEI 19's recipe layout: records the slots a category lays out for one recipe.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Only records each slot a category adds, with its role, position, background and stacks, for
 * reading back through getSlotViews; unlike JEI's recipe layout, it draws nothing and handles no
 * mouse input.
 */
public class RecipeLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {
    public static final IFocusGroup NO_FOCUS = () -> true;
    private final List<IRecipeSlotView> slots = new ArrayList<>();

    @Override
    public Slot addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    @Override
    public List<IRecipeSlotView> getSlotViews() {
        return Collections.unmodifiableList(slots);
    }

    /** One slot: where it is, its role, background and stacks. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public enum Background { NONE, STANDARD, OUTPUT }

        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private Background background = Background.NONE;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public Slot addItemStack(ItemStack itemStack) {
            stacks.add(itemStack);
            return this;
        }

        @Override
        public Slot addItemStacks(List<ItemStack> itemStacks) {
            stacks.addAll(itemStacks);
            return this;
        }

        @Override
        public Slot addIngredients(Ingredient ingredient) {
            stacks.addAll(Arrays.asList(ingredient.getItems()));
            return this;
        }

        @Override
        public Slot setStandardSlotBackground() {
            background = Background.STANDARD;
            return this;
        }

        @Override
        public Slot setOutputSlotBackground() {
            background = Background.OUTPUT;
            return this;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public Stream<ItemStack> getItemStacks() {
            return stacks.stream();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public Background getBackground() {
            return background;
        }
    }
}
