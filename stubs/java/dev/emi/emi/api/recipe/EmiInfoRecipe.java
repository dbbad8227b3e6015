// Stand-in for EMI 1.1's EmiInfoRecipe: an information page about some stacks.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class EmiInfoRecipe implements EmiRecipe {
    public static final EmiRecipeCategory INFO = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "info"), EmiStack.EMPTY);
    private final List<EmiIngredient> stacks;
    private final List<Component> text;
    @Nullable
    private final ResourceLocation id;

    public EmiInfoRecipe(List<EmiIngredient> stacks, List<Component> text, @Nullable ResourceLocation id) {
        this.stacks = stacks;
        this.text = text;
        this.id = id;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return INFO;
    }

    @Override
    @Nullable
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return stacks;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return stacks.stream().flatMap(s -> s.getEmiStacks().stream()).toList();
    }

    public List<Component> getText() {
        return text;
    }

    @Override
    public int getDisplayWidth() {
        return 144;
    }

    @Override
    public int getDisplayHeight() {
        // Allows one 10-pixel line per component, so three components give a height of 50; EMI's
        // EmiInfoRecipe wraps long components to its width, which this stub does not.
        return 20 + 10 * text.size();
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        for (int i = 0; i < stacks.size(); i++) widgets.addSlot(stacks.get(i), i * 18, 0);
        for (int i = 0; i < text.size(); i++) widgets.addText(text.get(i), 0, 20 + i * 10, 0xFF000000, false);
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }
}
