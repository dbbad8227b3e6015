/*
 * Registers five creative tabs under "sydaza" and fills each one by sorting every entry of
 * ModItems.ITEMS into a single Kind. When a tab's contents are built, fill runs kindOf over all
 * items: explicit placements from place() win, then spawn eggs, food, equipment and blocks are
 * tested in that order, and anything else falls to misc. The misc tab also lists one level-I
 * enchanted book for each key in ENCHANTMENTS that the world's enchantment registry holds. Each
 * tab names the one declared before it through withTabsBefore, which chains them in declaration
 * order. A call to place() only takes effect if it happens before the contents are built.
 */
package com.sydaza.sydaza.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Creative tabs.
 *
 * <p>Entries are assigned automatically from each item's traits unless placed explicitly:
 * spawn eggs go to "Oeufs", anything with a food component (and a few listed items) to
 * "Nourriture", swords/tools/armour/bows/crossbows/curios and the tool items to "Equipement",
 * block items and banner patterns to "Blocs", and the rest to "Divers" together with one
 * level-I book for each enchantment in {@link #ENCHANTMENTS}.
 */
public final class ModCreativeTabs {
    /**
     * This must stay declared above the tab fields, because their initialisers call tab(), which
     * registers into it, and static fields initialise in textual order.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "sydaza");

    /** Enchantments given one level-I book each in the "Divers" tab, in display order. */
    private static final List<ResourceKey<Enchantment>> ENCHANTMENTS = List.of(
            ModEnchantments.ORE_SENSE,
            ModEnchantments.VEIN_ECHO,
            ModEnchantments.XP_BOOST,
            ModEnchantments.TELEKINESIS,
            ModEnchantments.AUTO_SMELT,
            ModEnchantments.BLACKSMITH,
            ModEnchantments.ANVIL_REST,
            ModEnchantments.SPELUNKER_EYE,
            ModEnchantments.INDESTRUCTIBLE,
            ModEnchantments.ECHO_SPORAL,
            ModEnchantments.EMBER_HEART,
            ModEnchantments.PEOPLE_LOYALTY,
            ModEnchantments.ROOTS,
            ModEnchantments.SEEKER,
            ModEnchantments.SPORE_CURSE);

    /** Creative tab an item belongs to. */
    private enum Kind { FOOD, EQUIPMENT, BLOCKS, EGGS, MISC }

    /** Items placed explicitly in a tab, overriding the automatic choice. */
    private static final Map<Supplier<? extends Item>, Kind> PLACED = new LinkedHashMap<>();

    /** Places an item in the tab with the given id; unknown ids go to the misc tab. */
    public static void place(Supplier<? extends Item> item, String tab) {
        // Matching is case-sensitive, so an unknown id such as "Blocs" falls to MISC without any
        // error, and a null id throws NullPointerException. Keys compare by supplier object:
        // placing the same supplier again replaces its kind, while a second supplier for the same
        // item adds a separate entry.
        PLACED.put(item, switch (tab) {
            case "nourriture" -> Kind.FOOD;
            case "equipement" -> Kind.EQUIPMENT;
            case "blocs" -> Kind.BLOCKS;
            case "oeufs" -> Kind.EGGS;
            default -> Kind.MISC;
        });
    }

    private ModCreativeTabs() { }

    /**
     * The first rule that matches wins, so order decides overlaps. An item with a food component
     * that is also a BlockItem goes to FOOD, and a spawn egg goes to EGGS before any other test.
     */
    private static Kind kindOf(Item item) {
        // Iterates in insertion order and calls get() on every placed supplier, so each one has to
        // be resolvable by the time tab contents are built. If two suppliers give the same item,
        // the one placed first wins.
        for (Map.Entry<Supplier<? extends Item>, Kind> placed : PLACED.entrySet()) {
            if (placed.getKey().get() == item) return placed.getValue();
        }
        // The stack is built only to read the item's default data components.
        ItemStack stack = new ItemStack(item);
        if (item instanceof SpawnEggItem) return Kind.EGGS;
        // These three items go to FOOD even without a food component.
        if (stack.has(DataComponents.FOOD) || item == ModGear.RETURN_POTION.get()
                || item == ModItems.LAVA_CARP.get() || item == ModItems.DEEP_WHEAT.get()) {
            return Kind.FOOD;
        }
        if (item instanceof SwordItem
                || item instanceof DiggerItem
                || item instanceof ArmorItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof ICurioItem
                || item instanceof HeadlampItem
                || item instanceof LavaRodItem
                || item instanceof ForgeHammerItem
                || item instanceof SporeScepterItem
                || item instanceof FireflyJarItem
                || item == ModItems.MYCILIAN_PIKE.get() || item == ModItems.MYCILIAN_STAFF.get()
                || item == ModItems.IGNEEN_HALBERD.get() || item == ModItems.IGNEEN_STAFF.get()) {
            return Kind.EQUIPMENT;
        }
        // Only items that matched no earlier rule reach this test.
        if (item instanceof BlockItem || item instanceof BannerPatternItem) return Kind.BLOCKS;
        return Kind.MISC;
    }

    /**
     * Walks the items in registration order. Because kindOf returns a single kind, each item shows
     * up in exactly one tab, and only items registered through ModItems.ITEMS are considered.
     */
    private static void fill(CreativeModeTab.Output output, Kind kind) {
        for (DeferredHolder<Item, ? extends Item> entry : ModItems.ITEMS.getEntries()) {
            if (kindOf(entry.get()) == kind) output.accept(entry.get());
        }
    }

    /**
     * The id is both the registry name and the suffix of the title's translation key; "blocs", for
     * example, gives "itemGroup.sydaza.blocs". A null after leaves the tab without an ordering
     * constraint.
     */
    private static DeferredHolder<CreativeModeTab, CreativeModeTab> tab(String id,
            Supplier<ItemStack> icon, Kind kind, DeferredHolder<CreativeModeTab, CreativeModeTab> after) {
        return CREATIVE_MODE_TABS.register(id, () -> {
            CreativeModeTab.Builder builder = CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.sydaza." + id))
                    .icon(icon)
                    .displayItems((params, output) -> {
                        fill(output, kind);
                        if (kind == Kind.MISC) {
                            HolderLookup.RegistryLookup<Enchantment> enchantments =
                                    params.holders().lookupOrThrow(Registries.ENCHANTMENT);
                            for (ResourceKey<Enchantment> key : ENCHANTMENTS) {
                                enchantments.get(key).ifPresent(enchantment ->
                                        output.accept(EnchantedBookItem.createForEnchantment(
                                                new EnchantmentInstance(enchantment, 1))));
                            }
                        }
                    });

            if (after != null) {
                builder.withTabsBefore(after.getKey());
            }
            return builder.build();
        });
    }

    // Each tab is placed after the previous one: food, equipment, blocks, eggs, misc.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FOOD_TAB = tab("nourriture",
            () -> new ItemStack(ModGear.CHIEF_BREAD.get()), Kind.FOOD, null);

    /**
     * Each later tab passes the holder declared just before it. This works only because static
     * fields initialise top to bottom, so reordering these fields could pass null and break the
     * chain.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EQUIPMENT_TAB = tab("equipement",
            () -> new ItemStack(ModItems.MAGMA_SWORD.get()), Kind.EQUIPMENT, FOOD_TAB);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BLOCKS_TAB = tab("blocs",
            () -> new ItemStack(ModItems.GLOW_CAP.get()), Kind.BLOCKS, EQUIPMENT_TAB);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EGGS_TAB = tab("oeufs",
            () -> new ItemStack(ModItems.SPORE_QUEEN_EGG.get()), Kind.EGGS, BLOCKS_TAB);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MISC_TAB = tab("divers",
            () -> new ItemStack(ModItems.LOTTERY_TICKET.get()), Kind.MISC, EGGS_TAB);
}
