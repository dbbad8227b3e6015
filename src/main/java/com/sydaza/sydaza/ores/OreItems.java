/*
 * Declares the mod's ore, resource and progression items by registering each one on the shared
 * ModItems.ITEMS deferred register and keeping the returned holder in a static field. Each
 * registration passes a supplier, so the Item object is built only when the register is processed.
 * The registration calls themselves run when this class's static initializers execute. The
 * smithing template combines translatable tooltip texts with lists of vanilla empty-slot icons
 * built by the vanilla helper. The class must therefore be loaded, for instance through init(),
 * while the register still accepts entries.
 */
package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SmithingTemplateItem;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Items de ressources et de progression du mod, avec leurs propriétés.
 */
public final class OreItems {

    /**
     * Only static holders live here, so the constructor is private and the class cannot be
     * instantiated.
     */
    private OreItems() {}

    // ── Ressources & progression ─────────────────────────────────────────────
    public static final DeferredHolder<Item, Item> CRISTAL_DE_SPORE =
            ModItems.ITEMS.register("cristal_de_spore",
                    () -> new Item(new Item.Properties()));

    /**
     * fireResistant lets the dropped item survive fire and lava; the forged ember ingot below uses
     * the same setting.
     */
    public static final DeferredHolder<Item, Item> PYRITE_BRUTE =
            ModItems.ITEMS.register("pyrite_brute",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredHolder<Item, Item> LINGOT_DE_BRAISE_FORGEE =
            ModItems.ITEMS.register("lingot_de_braise_forgee",
                    () -> new Item(new Item.Properties().fireResistant()));

    /**
     * Default properties: stacks of 64, common rarity, and the dropped item burns in lava, as for
     * the spore crystal and fossil amber.
     */
    public static final DeferredHolder<Item, Item> FER_STELLAIRE_BRUT =
            ModItems.ITEMS.register("fer_stellaire_brut",
                    () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> LINGOT_DE_FER_STELLAIRE =
            ModItems.ITEMS.register("lingot_de_fer_stellaire",
                    () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> AMBRE_FOSSILE =
            ModItems.ITEMS.register("ambre_fossile",
                    () -> new Item(new Item.Properties()));

    /**
     * Both amber-with-inclusion items cap stacks at 16 instead of 64 and show their name in the
     * rare colour.
     */
    public static final DeferredHolder<Item, Item> AMBRE_A_LUCIOLE =
            ModItems.ITEMS.register("ambre_a_luciole",
                    () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    public static final DeferredHolder<Item, Item> AMBRE_A_INSECTE =
            ModItems.ITEMS.register("ambre_a_insecte",
                    () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /**
     * UNCOMMON rarity colours the name but keeps the default stack size of 64.
     */
    public static final DeferredHolder<Item, Item> CRISTAL_D_ECHO =
            ModItems.ITEMS.register("cristal_d_echo",
                    () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    /** Gabarit de forge de l'amélioration "de peuple". */
    public static final DeferredHolder<Item, SmithingTemplateItem> GABARIT = ModItems.ITEMS.register(
            "gabarit_d_amelioration_de_peuple",
            () -> new SmithingTemplateItem(
                    Component.translatable("item.sydaza.gabarit_d_amelioration_de_peuple.applies_to").withStyle(ChatFormatting.BLUE),
                    Component.translatable("item.sydaza.gabarit_d_amelioration_de_peuple.ingredients").withStyle(ChatFormatting.BLUE),
                    Component.translatable("upgrade.sydaza.amelioration_de_peuple").withStyle(ChatFormatting.GRAY),
                    Component.translatable("item.sydaza.gabarit_d_amelioration_de_peuple.base_slot_description"),
                    Component.translatable("item.sydaza.gabarit_d_amelioration_de_peuple.additions_slot_description"),
                    List.of(vanilla("item/empty_armor_slot_helmet"), vanilla("item/empty_slot_sword"), vanilla("item/empty_armor_slot_chestplate"), vanilla("item/empty_slot_pickaxe"), vanilla("item/empty_armor_slot_leggings"), vanilla("item/empty_slot_axe"), vanilla("item/empty_armor_slot_boots"), vanilla("item/empty_slot_shovel"), vanilla("item/empty_slot_hoe")),
                    List.of(vanilla("item/empty_slot_amethyst_shard"), vanilla("item/empty_slot_ingot"))));

    /**
     * Builds minecraft-namespace locations for the vanilla empty-slot textures, e.g.
     * "item/empty_slot_ingot" becomes minecraft:item/empty_slot_ingot.
     */
    private static ResourceLocation vanilla(final String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    /**
     * Builds locations in the "sydaza" namespace, the same prefix that the translation keys
     * above use.
     */
    static ResourceLocation id(final String path) {
        // For example, id("cristal_de_spore") gives sydaza:cristal_de_spore.
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    /** S'assure que l'init statique est exécutée. */
    public static void init() {}
}
