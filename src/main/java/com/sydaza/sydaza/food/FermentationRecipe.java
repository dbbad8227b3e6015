package com.sydaza.sydaza.food;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Recette de cuve ({@code sydaza:fermentation}) : un à trois ingrédients, sans ordre, qui
 * trempent {@code time} ticks dans un seau d'eau et donnent {@code result}, une fiole par
 * objet du résultat.
 *
 * <pre>{"type": "sydaza:fermentation", "ingredients": [{"item": "..."}], "result": {"id": "...", "count": 3}, "time": 2400}</pre>
 */
public record FermentationRecipe(List<Ingredient> ingredients, ItemStack result, int time)
        implements Recipe<FermentationRecipe.Input> {

    /** The barrel has three ingredient slots. */
    public static final int MAX_INGREDIENTS = 3;

    /** Two minutes when the recipe gives no time. */
    public static final int DEFAULT_TIME = 2400;

    /** The barrel's ingredient slots, in order; empty stacks are free slots. */
    public record Input(List<ItemStack> items) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public boolean isEmpty() {
            for (ItemStack stack : items) {
                if (!stack.isEmpty()) return false;
            }
            return true;
        }
    }

    /**
     * Every non-empty slot must take exactly one ingredient and every ingredient one slot, in
     * any order, since the barrel uses up one item from each non-empty slot.
     */
    @Override
    public boolean matches(Input input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) {
            if (!stack.isEmpty()) stacks.add(stack);
        }
        return stacks.size() == ingredients.size() && assign(stacks, new boolean[stacks.size()], 0);
    }

    /** Backtracking over at most three ingredients: gives ingredient {@code i} a free stack. */
    private boolean assign(List<ItemStack> stacks, boolean[] used, int i) {
        if (i == ingredients.size()) return true;
        for (int s = 0; s < stacks.size(); s++) {
            if (!used[s] && ingredients.get(i).test(stacks.get(s))) {
                used[s] = true;
                if (assign(stacks, used, i + 1)) return true;
                used[s] = false;
            }
        }
        return false;
    }

    /** The barrel calls this after shrinking the ingredients, so the input is not read. */
    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(ingredients);
        return list;
    }

    /** Brewed in the barrel only: the recipe book has no page for it. */
    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(FoodBlocks.BARREL_ITEM.get());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return FoodRegistries.FERMENTATION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return FoodRegistries.FERMENTATION.get();
    }

    /** Reads and writes the recipe, in data packs and over the network. */
    public static class Serializer implements RecipeSerializer<FermentationRecipe> {
        private static final MapCodec<FermentationRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC_NONEMPTY.listOf(1, MAX_INGREDIENTS).fieldOf("ingredients")
                        .forGetter(FermentationRecipe::ingredients),
                ItemStack.CODEC.fieldOf("result").forGetter(FermentationRecipe::result),
                Codec.INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(FermentationRecipe::time)
        ).apply(i, FermentationRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, FermentationRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), FermentationRecipe::ingredients,
                ItemStack.STREAM_CODEC, FermentationRecipe::result,
                ByteBufCodecs.VAR_INT, FermentationRecipe::time,
                FermentationRecipe::new);

        @Override
        public MapCodec<FermentationRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, FermentationRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
