/*
 * Fills the food creative tab with each of the mod's potions in all three potion containers when
 * the tab's contents are built.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModCreativeTabs;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class FoodCreativeTab {
    private FoodCreativeTab() {
    }

    @SubscribeEvent
    public static void onBuildTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab, so this returns early for every tab other than the
        // food tab.
        if (!event.getTabKey().equals(ModCreativeTabs.FOOD_TAB.getKey())) {
            return;
        }

        // The order of this list sets the display order within each container group.
        List<DeferredHolder<Potion, Potion>> potions = List.of(
            ModPotions.SPORES,
            ModPotions.LONG_SPORES,
            ModPotions.STRONG_SPORES,
            ModPotions.INNER_BURN,
            ModPotions.LONG_INNER_BURN,
            ModPotions.STRONG_INNER_BURN,
            ModPotions.VEIN,
            ModPotions.LONG_VEIN,
            ModPotions.STRONG_VEIN,
            ModPotions.GOOD_REPUTATION,
            ModPotions.LONG_GOOD_REPUTATION,
            ModPotions.STRONG_GOOD_REPUTATION,
            ModPotions.SPORE_ANTIDOTE,
            ModPotions.ASH_ANTIDOTE
        );
        List<Item> containers = List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION);

        // Containers form the outer loop, so the tab shows all 14 drinkable potions, then the 14
        // splash ones, then the 14 lingering ones: 42 stacks in all.
        for (Item container : containers) {
            for (Holder<Potion> potion : potions) {
                event.accept(PotionContents.createItemStack(container, potion));
            }
        }
    }
}
