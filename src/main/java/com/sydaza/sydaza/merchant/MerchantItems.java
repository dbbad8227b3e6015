/*
 * Declares four items on the shared ModItems register: an ink with a grey tooltip, a DeepMapItem,
 * and a spawn egg for each merchant entity. Like the entity types, these are queued by static
 * initialisers, and init() only forces this class to load.
 */
package com.sydaza.sydaza.merchant;

import com.sydaza.sydaza.common.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Objets et œufs associés aux voyageurs. */
public final class MerchantItems {
    private MerchantItems() {}

    /**
     * An anonymous Item subclass lets the ink carry a tooltip without a dedicated class.
     */
    public static final DeferredHolder<Item, Item> DEEP_INK = ModItems.ITEMS.register("encre_des_profondeurs",
            () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                        List<Component> tooltip, TooltipFlag flag) {
                    // Appends a single grey, translated line at the end of whatever tooltip lines
                    // are already present.
                    tooltip.add(Component.translatable("tooltip.sydaza.encre_des_profondeurs")
                            .withStyle(ChatFormatting.GRAY));
                }
            });

    public static final DeferredHolder<Item, DeepMapItem> DEEP_MAP = ModItems.ITEMS.register("carte_des_profondeurs",
            () -> new DeepMapItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * The egg receives the holder, not the entity type, so the type is resolved only after
     * registration; the two hex values are the egg's base and spot colours.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> LAMPISTE_EGG = ModItems.ITEMS.register("lampiste_spawn_egg",
            () -> new DeferredSpawnEggItem(MerchantEntities.LAMPISTE, 0x3A3328, 0xF2C35A, new Item.Properties()));

    public static final DeferredHolder<Item, DeferredSpawnEggItem> STELLAR_TRAVELER_EGG = ModItems.ITEMS.register("voyageur_stellaire_spawn_egg",
            () -> new DeferredSpawnEggItem(MerchantEntities.STELLAR_TRAVELER, 0x1B2340, 0x9FD8FF, new Item.Properties()));

    static void init() {
        // Référence volontaire pour garantir l'enregistrement au chargement de la classe.
    }
}
