// Stand-in for EMI 1.1's EmiStack: one item stack (with an amount) as EMI shows it.
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY, 0);

    private final ItemStack stack;
    private final long amount;

    protected EmiStack(ItemStack stack, long amount) {
        this.stack = stack;
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.copy(), stack.getCount());
    }

    public static EmiStack of(ItemStack stack, long amount) {
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.copy(), amount);
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item), 1);
    }

    public static EmiStack of(ItemLike item, long amount) {
        return of(new ItemStack(item), amount);
    }

    public ItemStack getItemStack() {
        return stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount((int) Math.max(1, Math.min(Integer.MAX_VALUE, amount)));
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty() || amount == 0;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public void render(GuiGraphics draw, int x, int y, float delta) {
        // Draws only the item, with no amount shown; EMI's own stacks also draw their amount over
        // the item.
        if (!isEmpty()) draw.renderItem(getItemStack(), x, y);
    }

    @Override
    public String toString() {
        return "EmiStack[" + stack + " x" + amount + "]";
    }
}
