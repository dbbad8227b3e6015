// Stand-in for Minecraft 1.21.1's PotionBrewing (with NeoForge 21.1's RegisterBrewingRecipesEvent): keeps the registered mixes.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of(), List.of());

    private final List<Ingredient> containers;
    private final List<Mix<Potion>> potionMixes;
    private final List<Mix<Item>> containerMixes;

    PotionBrewing(List<Ingredient> containers, List<Mix<Potion>> potionMixes, List<Mix<Item>> containerMixes) {
        this.containers = containers;
        this.potionMixes = potionMixes;
        this.containerMixes = containerMixes;
    }

    public boolean isIngredient(ItemStack stack) {
        return isContainerIngredient(stack) || isPotionIngredient(stack);
    }

    public boolean isContainer(ItemStack stack) {
        for (Ingredient i : containers) if (i.test(stack)) return true;
        return false;
    }

    public boolean isContainerIngredient(ItemStack stack) {
        for (Mix<Item> m : containerMixes) if (m.ingredient.test(stack)) return true;
        return false;
    }

    public boolean isPotionIngredient(ItemStack stack) {
        for (Mix<Potion> m : potionMixes) if (m.ingredient.test(stack)) return true;
        return false;
    }

    public boolean isBrewablePotion(Holder<Potion> potion) {
        for (Mix<Potion> m : potionMixes) if (same(m.to, potion)) return true;
        return false;
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return isContainer(input) && (hasContainerMix(input, ingredient) || hasPotionMix(input, ingredient));
    }

    public boolean hasContainerMix(ItemStack input, ItemStack ingredient) {
        for (Mix<Item> m : containerMixes) {
            if (same(input.getItemHolder(), m.from) && m.ingredient.test(ingredient)) return true;
        }
        return false;
    }

    public boolean hasPotionMix(ItemStack input, ItemStack ingredient) {
        var potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return false;
        for (Mix<Potion> m : potionMixes) {
            if (same(potion.get(), m.from) && m.ingredient.test(ingredient)) return true;
        }
        return false;
    }

    public ItemStack mix(ItemStack ingredient, ItemStack potionStack) {
        if (potionStack.isEmpty()) return potionStack;
        var potion = potionStack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return potionStack;
        for (Mix<Item> m : containerMixes) {
            if (same(potionStack.getItemHolder(), m.from) && m.ingredient.test(ingredient)) {
                return PotionContents.createItemStack(m.to.value(), potion.get());
            }
        }
        for (Mix<Potion> m : potionMixes) {
            if (same(potion.get(), m.from) && m.ingredient.test(ingredient)) {
                return PotionContents.createItemStack(potionStack.getItem(), m.to);
            }
        }
        return potionStack;
    }

    private static <T> boolean same(Holder<T> a, Holder<T> b) {
        return a.value() == b.value();
    }

    public List<Mix<Potion>> potionMixes() {
        return potionMixes;
    }

    public static PotionBrewing bootstrap(FeatureFlagSet enabledFeatures, RegistryAccess registryAccess) {
        Builder builder = new Builder(enabledFeatures);
        addVanillaMixes(builder);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder, registryAccess));
        return builder.build();
    }

    /**
     * Registers only three containers and six potion mixes, while Minecraft's version registers
     * every vanilla recipe, including the splash and lingering container recipes.
     */
    public static void addVanillaMixes(Builder builder) {
        builder.addContainer(Items.POTION);
        builder.addContainer(Items.SPLASH_POTION);
        builder.addContainer(Items.LINGERING_POTION);
        builder.addMix(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD);
        builder.addMix(Potions.WATER, Items.GLOWSTONE_DUST, Potions.THICK);
        builder.addMix(Potions.WATER, Items.REDSTONE, Potions.MUNDANE);
        builder.addMix(Potions.AWKWARD, Items.MAGMA_CREAM, Potions.FIRE_RESISTANCE);
        builder.addMix(Potions.AWKWARD, Items.GOLDEN_CARROT, Potions.NIGHT_VISION);
        builder.addMix(Potions.AWKWARD, Items.BLAZE_POWDER, Potions.STRENGTH);
    }

    public record Mix<T>(Holder<T> from, Ingredient ingredient, Holder<T> to) {
    }

    public static class Builder {
        private final List<Ingredient> containers = new ArrayList<>();
        private final List<Mix<Potion>> potionMixes = new ArrayList<>();
        private final List<Mix<Item>> containerMixes = new ArrayList<>();
        /**
         * Stored but never read, while Minecraft's builder skips any container, mix or container
         * recipe whose item or potion is not enabled by these features.
         */
        private final FeatureFlagSet enabledFeatures;

        public Builder(FeatureFlagSet enabledFeatures) {
            this.enabledFeatures = enabledFeatures;
        }

        /**
         * Accepts any item, while Minecraft throws IllegalArgumentException unless the item is a
         * PotionItem, and checks both potion items of addContainerRecipe the same way.
         */
        public void addContainer(Item item) {
            containers.add(Ingredient.of(item));
        }

        public void addContainerRecipe(Item input, Item ingredient, Item output) {
            containerMixes.add(new Mix<>(input.builtInRegistryHolder(), Ingredient.of(ingredient), output.builtInRegistryHolder()));
        }

        public void addMix(Holder<Potion> input, Item ingredient, Holder<Potion> output) {
            potionMixes.add(new Mix<>(input, Ingredient.of(ingredient), output));
        }

        public void addStartMix(Item ingredient, Holder<Potion> output) {
            addMix(Potions.WATER, ingredient, Potions.MUNDANE);
            addMix(Potions.AWKWARD, ingredient, output);
        }

        public PotionBrewing build() {
            return new PotionBrewing(List.copyOf(containers), List.copyOf(potionMixes), List.copyOf(containerMixes));
        }
    }
}
