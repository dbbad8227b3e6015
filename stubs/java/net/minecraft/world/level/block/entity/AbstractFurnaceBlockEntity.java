// Stand-in for Minecraft 1.21.1's AbstractFurnaceBlockEntity: plain, burns fuel and cooks its input by the level's recipes.
package net.minecraft.world.level.block.entity;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected static final int SLOT_INPUT = 0;
    protected static final int SLOT_FUEL = 1;
    protected static final int SLOT_RESULT = 2;
    public static final int DATA_LIT_TIME = 0;
    public static final int DATA_LIT_DURATION = 1;
    public static final int DATA_COOKING_PROGRESS = 2;
    public static final int DATA_COOKING_TOTAL_TIME = 3;
    public static final int NUM_DATA_VALUES = 4;
    public static final int BURN_TIME_STANDARD = 200;
    // Burn times by item id (NeoForge reads these from the furnace_fuels data map).
    private static final Map<String, Integer> FUELS = Map.of(
            "minecraft:coal", 1600, "minecraft:charcoal", 1600, "minecraft:coal_block", 16000,
            "minecraft:lava_bucket", 20000, "minecraft:blaze_rod", 2400, "minecraft:stick", 100,
            "minecraft:oak_planks", 300, "minecraft:oak_log", 300);

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_LIT_TIME -> litTime;
                case DATA_LIT_DURATION -> litDuration;
                case DATA_COOKING_PROGRESS -> cookingProgress;
                case DATA_COOKING_TOTAL_TIME -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case DATA_LIT_TIME -> litTime = value;
                case DATA_LIT_DURATION -> litDuration = value;
                case DATA_COOKING_PROGRESS -> cookingProgress = value;
                case DATA_COOKING_TOTAL_TIME -> cookingTotalTime = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return NUM_DATA_VALUES;
        }
    };
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    public static boolean isFuel(ItemStack stack) {
        return burnTime(stack) > 0;
    }

    private static int burnTime(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        return FUELS.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), 0);
    }

    protected int getBurnDuration(ItemStack fuel) {
        return burnTime(fuel);
    }

    private boolean isLit() {
        return litTime > 0;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // Only the three timers and the items are read back. No RecipesUsed list is loaded or
        // saved here, so no smelting experience is stored, unlike the game.
        litTime = tag.getShort("BurnTime");
        cookingProgress = tag.getShort("CookTime");
        cookingTotalTime = tag.getShort("CookTimeTotal");
        litDuration = getBurnDuration(items.get(SLOT_FUEL));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    private static <R extends AbstractCookingRecipe> Optional<R> recipeFor(Level level, RecipeType<R> type, ItemStack input) {
        RecipeManager recipes = level.getRecipeManager();
        if (input.isEmpty() || recipes == null) return Optional.empty();
        return recipes.getRecipeFor(type, new SingleRecipeInput(input), level).map(RecipeHolder::value);
    }

    private Optional<? extends AbstractCookingRecipe> currentRecipe() {
        return level == null ? Optional.empty() : recipeFor(level, recipeType, items.get(SLOT_INPUT));
    }

    private ItemStack resultOf(AbstractCookingRecipe recipe) {
        return recipe.assemble(new SingleRecipeInput(items.get(SLOT_INPUT)), level.registryAccess());
    }

    // The recipe's result fits in the output slot.
    private boolean canBurn(Optional<? extends AbstractCookingRecipe> recipe) {
        if (recipe.isEmpty()) return false;
        ItemStack result = resultOf(recipe.get());
        if (result.isEmpty()) return false;
        ItemStack out = items.get(SLOT_RESULT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, result)) return false;
        return out.getCount() + result.getCount() <= Math.min(getMaxStackSize(), out.getMaxStackSize());
    }

    /**
     * Unlike the game, this stub has no special case for a wet sponge cooking over an empty bucket
     * in the fuel slot, which turns that bucket into a water bucket. It also records no used
     * recipe.
     */
    private void burn(AbstractCookingRecipe recipe) {
        ItemStack result = resultOf(recipe);
        ItemStack out = items.get(SLOT_RESULT);
        if (out.isEmpty()) items.set(SLOT_RESULT, result.copy());
        else out.grow(result.getCount());
        items.get(SLOT_INPUT).shrink(1);
    }

    private int totalCookTime() {
        return currentRecipe().map(AbstractCookingRecipe::getCookingTime).orElse(BURN_TIME_STANDARD);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) furnace.litTime--;
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        boolean hasInput = !furnace.items.get(SLOT_INPUT).isEmpty();
        if (furnace.isLit() || !fuel.isEmpty() && hasInput) {
            Optional<? extends AbstractCookingRecipe> recipe = furnace.currentRecipe();
            if (!furnace.isLit() && furnace.canBurn(recipe)) {
                furnace.litTime = furnace.getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    ItemStack remainder = fuel.getCraftingRemainingItem();
                    fuel.shrink(1);
                    if (fuel.isEmpty() && !remainder.isEmpty()) furnace.items.set(SLOT_FUEL, remainder);
                }
            }
            if (furnace.isLit() && furnace.canBurn(recipe)) {
                furnace.cookingProgress++;
                if (furnace.cookingProgress >= furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.burn(recipe.get());
                    furnace.cookingTotalTime = furnace.totalCookTime();
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, Math.min(furnace.cookingProgress - 2, furnace.cookingTotalTime));
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            if (state.hasProperty(BlockStateProperties.LIT)) {
                state = state.setValue(BlockStateProperties.LIT, furnace.isLit());
                level.setBlock(pos, state, 3);
            }
        }
        if (changed) setChanged(level, pos, state);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(old, stack);
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        if (slot == SLOT_INPUT && !same && level != null) {
            cookingTotalTime = totalCookTime();
            cookingProgress = 0;
        }
        setChanged();
    }

    /**
     * An empty bucket is refused from the fuel slot here. The game accepts one there when the slot
     * doesn't already hold a bucket.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_RESULT) return false;
        return slot != SLOT_FUEL || isFuel(stack);
    }
}
