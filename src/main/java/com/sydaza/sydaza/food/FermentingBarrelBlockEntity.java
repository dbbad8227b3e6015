/*
 * Runs a fermenting barrel with six slots: water, three ingredients, empty bottles and output.
 * Each server tick does one of two things. While a drink is brewing it advances the brew.
 * Otherwise it tries to start a recipe, which uses up the water bucket and one item from each
 * ingredient slot. A finished brew moves to a hidden ready stack, and each tick then turns one
 * glass bottle into one serving in the output slot. The brewing and ready stacks are outside the
 * container, so they are saved under their own keys. The menu reads progress, duration, count,
 * item and stage through the data object.
 */
package com.sydaza.sydaza.food;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Inventaire d'une cuve : 0 eau, 1-3 ingrédients, 4 bouteilles vides, 5 fioles
 * prêtes. Une fermentation démarre dès qu'il y a un seau d'eau et des ingrédients
 * qui forment une recette ; la boisson prête est ensuite mise en bouteille une fiole
 * à la fois.
 */
public class FermentingBarrelBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {

    public static final int WATER = 0;
    public static final int FIRST_INGREDIENT = 1;
    public static final int BOTTLES = 4;
    public static final int OUTPUT = 5;
    public static final int SIZE = 6;
    /**
     * Must match the five indices handled by data.get, 0 to 4.
     */
    public static final int DATA_COUNT = 5;

    /**
     * Hoppers on top reach only the ingredient slots, and the sides reach water and bottles. The
     * bottom lists water so the empty bucket left by tryStart can be pulled out there.
     */
    private static final int[] TOP = {FIRST_INGREDIENT, FIRST_INGREDIENT + 1, FIRST_INGREDIENT + 2};
    private static final int[] SIDES = {WATER, BOTTLES};
    private static final int[] BOTTOM = {OUTPUT, WATER};

    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * The drink being fermented or waiting to be bottled is not a container slot. So automation,
     * the menu and Containers.dropContents never see it.
     */
    private ItemStack brewing = ItemStack.EMPTY;
    private ItemStack ready = ItemStack.EMPTY;
    private int progress;
    private int duration;
    /**
     * Set by every inventory change and by loading, so the next tick retries a recipe at once
     * instead of waiting for the 40-tick poll.
     */
    private boolean checkRecipe = true;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> duration;
                // Shows the ready stack if there is one, else the brewing stack, so the screen
                // keeps one count through the handover.
                case 2 -> (!ready.isEmpty() ? ready : brewing).getCount();
                case 3 -> {
                    ItemStack shown = !ready.isEmpty() ? ready : brewing;
                    // The registry id is shifted by one so that 0 can mean nothing shown: the item
                    // with id 0 is sent as 1.
                    yield shown.isEmpty() ? 0 : BuiltInRegistries.ITEM.getId(shown.getItem()) + 1;
                }
                case 4 -> stage();
                default -> 0;
            };
        }

        // L'écran ne modifie jamais ces valeurs.
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return DATA_COUNT; }
    };

    public FermentingBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(FoodRegistries.BARREL.get(), pos, state);
    }

    /** Étape d'affichage renvoyée à l'état du bloc : 0 vide, 1 elle trempe, 2 elle est prête. */
    private int stage() {
        // A ready drink takes priority, so the block stays at stage 2 until all of it is bottled
        // or served.
        return !ready.isEmpty() ? 2 : !brewing.isEmpty() ? 1 : 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FermentingBarrelBlockEntity barrel) {
        boolean dirty = false;
        if (!barrel.brewing.isEmpty()) {
            // progress starts at 0 in tryStart, so a recipe time of 200 finishes on the 200th tick
            // after the start.
            barrel.progress++;
            if (barrel.progress >= barrel.duration) {
                // The whole assembled stack, with its recipe count, becomes the ready stack to be
                // bottled one serving at a time.
                barrel.ready = barrel.brewing;
                barrel.brewing = ItemStack.EMPTY;
                barrel.progress = 0;
                level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8F, 0.7F);
                dirty = true;
            }
        } else if (barrel.ready.isEmpty() && (barrel.checkRecipe || level.getGameTime() % 40L == 0L)) {
            // Cleared before the attempt, so a failed start waits for the next inventory change or
            // a game time divisible by 40.
            barrel.checkRecipe = false;
            dirty = barrel.tryStart(level, pos);
        }
        // Runs after the start or finish step, so a brew can get its first bottle on the same tick
        // it completes.
        if (!barrel.ready.isEmpty() && barrel.bottleInto()) {
            dirty = true;
        }
        if (dirty) {
            barrel.setChanged();
            int stage = barrel.stage();
            // The block state is rewritten only when the stage changes, not on every dirty tick.
            if (state.getValue(FermentingBarrelBlock.STAGE) != stage) {
                level.setBlock(pos, state.setValue(FermentingBarrelBlock.STAGE, stage), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Keeps slot order and includes empty stacks, so the recipe sees the three positions as they
     * are.
     */
    private FermentationRecipe.Input input() {
        return new FermentationRecipe.Input(java.util.List.of(
                items.get(FIRST_INGREDIENT),
                items.get(FIRST_INGREDIENT + 1),
                items.get(FIRST_INGREDIENT + 2)));
    }

    /** Démarre une fermentation si un seau d'eau est là et que les ingrédients forment une recette. */
    private boolean tryStart(Level level, BlockPos pos) {
        // Only a filled water bucket can start a brew, and it is not the recipe that checks it.
        if (!items.get(WATER).is(Items.WATER_BUCKET)) {
            return false;
        }
        FermentationRecipe.Input input = this.input();
        if (input.isEmpty()) {
            return false;
        }
        Optional<RecipeHolder<FermentationRecipe>> found =
                level.getRecipeManager().getRecipeFor(FoodRegistries.FERMENTATION.get(), input, level);
        if (found.isEmpty()) {
            return false;
        }
        FermentationRecipe recipe = found.get().value();

        for (int slot = FIRST_INGREDIENT; slot < FIRST_INGREDIENT + 3; slot++) {
            ItemStack stack = items.get(slot);
            // One item is taken from each non-empty ingredient slot, not a count chosen by the
            // recipe.
            if (stack.isEmpty()) {
                continue;
            }
            // Read before shrinking, while the stack still holds its item.
            ItemStack remainder = stack.getCraftingRemainingItem();
            stack.shrink(1);
            if (!remainder.isEmpty()) {
                keepRemainder(level, pos, remainder);
            }
        }
        // The bucket is swapped for an empty one, which canTakeItemThroughFace lets out from
        // below.
        items.set(WATER, new ItemStack(Items.BUCKET));
        brewing = recipe.assemble(input, level.registryAccess());
        duration = recipe.time();
        progress = 0;
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.8F, 0.9F);
        return true;
    }

    private void keepRemainder(Level level, BlockPos pos, ItemStack remainder) {
        ItemStack bottles = items.get(BOTTLES);
        // A glass bottle remainder may start an empty bottle slot, which then feeds bottling. A
        // remainder matching the slot merges only if it fits: 63 bottles plus 1 gives 64. Anything
        // else drops above the barrel.
        if (bottles.isEmpty() && remainder.is(Items.GLASS_BOTTLE)) {
            items.set(BOTTLES, remainder);
        } else if (ItemStack.isSameItemSameComponents(bottles, remainder)
                && bottles.getCount() + remainder.getCount() <= bottles.getMaxStackSize()) {
            bottles.grow(remainder.getCount());
        } else {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, remainder);
        }
    }

    /** Met une fiole à la fois dans la sortie, tant qu'il reste une bouteille vide. */
    private boolean bottleInto() {
        ItemStack bottles = items.get(BOTTLES);
        ItemStack output = items.get(OUTPUT);
        // Bottling needs a stack of glass bottles. Without one, the ready drink waits.
        if (!bottles.is(Items.GLASS_BOTTLE)) {
            return false;
        }
        // One serving per call, so a ready count of 3 needs three ticks and three bottles.
        ItemStack drink = ready.copyWithCount(1);
        if (output.isEmpty()) {
            items.set(OUTPUT, drink);
        } else if (ItemStack.isSameItemSameComponents(output, drink)
                && output.getCount() < output.getMaxStackSize()) {
            output.grow(1);
        } else {
            return false;
        }
        bottles.shrink(1);
        ready.shrink(1);
        if (ready.isEmpty()) {
            // Swaps the emptied stack for the shared empty constant, which stage and saving test
            // with isEmpty.
            ready = ItemStack.EMPTY;
        }
        return true;
    }

    /** Prélève la prochaine fiole prête et met à jour l'étape du bloc. */
    public ItemStack takeServing() {
        // Serves straight from the ready stack without using a bottle. It is not called from the
        // tick, so it updates the stage itself.
        if (ready.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack drink = ready.split(1);
        if (ready.isEmpty()) {
            ready = ItemStack.EMPTY;
        }
        setChanged();
        // Only the server writes the block state. A client call only changes its local copy.
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            if (state.getValue(FermentingBarrelBlock.STAGE) != stage()) {
                level.setBlock(worldPosition, state.setValue(FermentingBarrelBlock.STAGE, stage()), Block.UPDATE_ALL);
            }
        }
        return drink;
    }

    public boolean hasReadyBrew() {
        return !ready.isEmpty();
    }

    /** Jette tout le contenu ; une boisson en cours ou prête se perd en éclaboussures. */
    public void dropContents(Level level, BlockPos pos) {
        // Only the six slots are dropped. A drink still brewing or ready is lost, and shows as
        // splash particles on the server.
        Containers.dropContents(level, pos, this);
        if (level instanceof ServerLevel server && (!ready.isEmpty() || !brewing.isEmpty())) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 20, 0.3, 0.3, 0.3, 0.1);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.sydaza.tonneau_de_fermentation");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
        // Loading or replacing the whole list forces a recipe check on the next tick.
        checkRecipe = true;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        // Any slot change, including hopper inserts, triggers a recipe check on the next tick.
        checkRecipe = true;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Also set for output and bucket removals. The extra check is harmless because tryStart
        // re-tests everything.
        checkRecipe = true;
        return super.removeItem(slot, amount);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    /** Qui peut mettre quoi dans un emplacement. La sortie ne se remplit qu'avec des fioles prêtes. */
    public static boolean accepts(int slot, ItemStack stack) {
        // The default arm covers ingredient slots 1 to 3, which accept any item. The recipe match
        // decides later whether they are useful.
        return switch (slot) {
            case WATER -> stack.is(Items.WATER_BUCKET);
            case BOTTLES -> stack.is(Items.GLASS_BOTTLE);
            case OUTPUT -> false;
            default -> true;
        };
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new FermentingBarrelMenu(containerId, inventory, this, data);
    }

    // --- Automatisation ---

    @Override
    public int[] getSlotsForFace(Direction side) {
        // East, west, north and south all share SIDES.
        return side == Direction.UP ? TOP : side == Direction.DOWN ? BOTTOM : SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot != OUTPUT && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // The output can be taken wherever a face lists it, which only the bottom does. The water
        // slot gives up only an empty bucket, and only downward, so a filled bucket is never
        // pulled out by a hopper.
        return slot == OUTPUT || (slot == WATER && direction == Direction.DOWN && stack.is(Items.BUCKET));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list, so slots missing from the tag load as empty instead of keeping old
        // contents.
        items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // A missing key reads as an empty compound, which parseOptional turns into an empty stack.
        brewing = ItemStack.parseOptional(registries, tag.getCompound("Brewing"));
        ready = ItemStack.parseOptional(registries, tag.getCompound("Ready"));
        progress = tag.getInt("Progress");
        duration = tag.getInt("Duration");
        checkRecipe = true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        // Only non-empty stacks are written. loadAdditional reads absent keys back as empty.
        if (!brewing.isEmpty()) {
            tag.put("Brewing", brewing.save(registries));
        }
        if (!ready.isEmpty()) {
            tag.put("Ready", ready.save(registries));
        }
        tag.putInt("Progress", progress);
        tag.putInt("Duration", duration);
    }
}
