/*
 * Adds the mod's potion brewing recipes when the brewing registration event fires. Most recipes
 * follow one pattern: an ingredient turns an awkward potion into a base potion, then redstone
 * gives its long variant and glowstone dust its strong one. The two antidotes have only the base
 * recipe.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.world.biome.BiomeBlocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

@EventBusSubscriber(modid = "sydaza")
public final class FoodBrewing {
    private FoodBrewing() {
    }

    @SubscribeEvent
    public static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder builder = event.getBuilder();
        // Item holders are resolved with get() here, so those items must be registered before this
        // event fires.
        builder.addMix(Potions.AWKWARD, ModItems.GLOW_CAP.get(), ModPotions.SPORES);
        builder.addMix(ModPotions.SPORES, Items.REDSTONE, ModPotions.LONG_SPORES);
        builder.addMix(ModPotions.SPORES, Items.GLOWSTONE_DUST, ModPotions.STRONG_SPORES);
        builder.addMix(Potions.AWKWARD, ModItems.EMBER_PEPPER.get(), ModPotions.INNER_BURN);
        builder.addMix(ModPotions.INNER_BURN, Items.REDSTONE, ModPotions.LONG_INNER_BURN);
        builder.addMix(ModPotions.INNER_BURN, Items.GLOWSTONE_DUST, ModPotions.STRONG_INNER_BURN);
        // Looked up by id when the event fires; if no item is registered under that id, the vein
        // potion is brewed from an amethyst shard instead, so the recipe exists either way.
        Item echoCrystal = BuiltInRegistries.ITEM
            .getOptional(ResourceLocation.fromNamespaceAndPath("sydaza", "cristal_d_echo"))
            .orElse(Items.AMETHYST_SHARD);
        builder.addMix(Potions.AWKWARD, echoCrystal, ModPotions.VEIN);
        builder.addMix(ModPotions.VEIN, Items.REDSTONE, ModPotions.LONG_VEIN);
        builder.addMix(ModPotions.VEIN, Items.GLOWSTONE_DUST, ModPotions.STRONG_VEIN);
        builder.addMix(Potions.AWKWARD, Items.EMERALD, ModPotions.GOOD_REPUTATION);
        builder.addMix(ModPotions.GOOD_REPUTATION, Items.REDSTONE, ModPotions.LONG_GOOD_REPUTATION);
        builder.addMix(ModPotions.GOOD_REPUTATION, Items.GLOWSTONE_DUST, ModPotions.STRONG_GOOD_REPUTATION);
        builder.addMix(Potions.AWKWARD, BiomeBlocks.NENUPHAR_LUMINEUX_ITEM.get(), ModPotions.SPORE_ANTIDOTE);
        builder.addMix(Potions.AWKWARD, FoodBlocks.ASH_GOURD_ITEM.get(), ModPotions.ASH_ANTIDOTE);
    }
}
