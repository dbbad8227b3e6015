// Stand-in for EMI 1.1's EmiIngredient: one or more stacks that fill a slot.
package dev.emi.emi.api.stack;

import dev.emi.emi.api.render.EmiRenderable;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface EmiIngredient extends EmiRenderable {
    List<EmiStack> getEmiStacks();

    long getAmount();

    default boolean isEmpty() {
        for (EmiStack stack : getEmiStacks()) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    default void render(GuiGraphics draw, int x, int y, float delta) {
        List<EmiStack> stacks = getEmiStacks();
        // Draws only the first stack, so a list never cycles here; EMI's ListEmiIngredient shows
        // its stacks in turn over time.
        if (!stacks.isEmpty()) stacks.get(0).render(draw, x, y, delta);
    }

    static EmiIngredient of(Ingredient ingredient) {
        List<EmiStack> stacks = new ArrayList<>();
        for (ItemStack stack : ingredient.getItems()) stacks.add(EmiStack.of(stack));
        return of(stacks);
    }

    static EmiIngredient of(List<? extends EmiIngredient> list) {
        if (list.isEmpty()) return EmiStack.EMPTY;
        if (list.size() == 1) return list.get(0);
        List<EmiStack> stacks = new ArrayList<>();
        for (EmiIngredient ingredient : list) stacks.addAll(ingredient.getEmiStacks());
        return new ListEmiIngredient(stacks);
    }

    /** Several stacks shown in turn in one slot. */
    record ListEmiIngredient(List<EmiStack> getEmiStacks) implements EmiIngredient {
        @Override
        public long getAmount() {
            return getEmiStacks.isEmpty() ? 0 : getEmiStacks.get(0).getAmount();
        }
    }
}
