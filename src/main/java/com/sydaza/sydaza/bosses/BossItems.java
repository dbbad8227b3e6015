/*
 * Registers the boss reward materials, the meteor heart and a spawn egg for each boss on the
 * shared item register. Every material uses BossMaterialItem, whose flag decides whether the item
 * always shows the enchantment glint. That class also appends a grey tooltip line from a
 * translation key derived from the item's description id. The spawn eggs take the entity holders
 * rather than resolved types, so the entity types only need to exist when an egg is actually used.
 */
package com.sydaza.sydaza.bosses;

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

/** Enregistre les reliques et matériaux de boss, le cœur de météorite et les œufs d'apparition des boss. */
public final class BossItems {
    private BossItems() {
    }

    /**
     * Relics stack to 16 and always glint because their flag is true. The meteor heart below
     * shares the stack size but has no forced glint.
     */
    public static final DeferredHolder<Item, Item> SPORE_RELIC = ModItems.ITEMS.register("relique_sporale",
            () -> new BossMaterialItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(), true));
    public static final DeferredHolder<Item, Item> EMBER_RELIC = ModItems.ITEMS.register("relique_de_braise",
            () -> new BossMaterialItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(), true));
    public static final DeferredHolder<Item, Item> METEOR_HEART = ModItems.ITEMS.register("coeur_de_meteorite",
            () -> new BossMaterialItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE).fireResistant(), false));

    /**
     * Without stacksTo, these shards and furs keep the default Item stack size.
     */
    public static final DeferredHolder<Item, Item> COLOSSUS_SHARD = ModItems.ITEMS.register("eclat_de_colosse",
            () -> new BossMaterialItem(new Item.Properties().rarity(Rarity.RARE), false));
    public static final DeferredHolder<Item, Item> ANVIL_SHARD = ModItems.ITEMS.register("eclat_d_enclume",
            () -> new BossMaterialItem(new Item.Properties().rarity(Rarity.RARE).fireResistant(), false));
    public static final DeferredHolder<Item, Item> MATRIARCH_FUR = ModItems.ITEMS.register("fourrure_de_matriarche",
            () -> new BossMaterialItem(new Item.Properties().rarity(Rarity.UNCOMMON), false));
    public static final DeferredHolder<Item, Item> WORM_TOOTH = ModItems.ITEMS.register("dent_du_ver",
            () -> new BossMaterialItem(new Item.Properties().rarity(Rarity.RARE), false));
    /**
     * The elder heart is the only material limited to one per stack.
     */
    public static final DeferredHolder<Item, Item> ELDER_HEART = ModItems.ITEMS.register("coeur_de_l_ancien",
            () -> new BossMaterialItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant(), true));
    public static final DeferredHolder<Item, Item> STELLAR_CORE = ModItems.ITEMS.register("noyau_stellaire",
            () -> new BossMaterialItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(), true));

    /**
     * The two integers are the egg's base and spot colours as RGB values.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> COLOSSUS_EGG = ModItems.ITEMS.register(
            "colosse_de_sporite_spawn_egg",
            () -> new DeferredSpawnEggItem(BossEntities.SPORITE_COLOSSUS, 0x37474f, 0x4fe6e0, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ANVIL_GUARDIAN_EGG = ModItems.ITEMS.register(
            "gardien_de_l_enclume_spawn_egg",
            () -> new DeferredSpawnEggItem(BossEntities.ANVIL_GUARDIAN, 0x2b2b33, 0xff7a1a, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> MATRIARCH_EGG = ModItems.ITEMS.register(
            "matriarche_des_ours_spawn_egg",
            () -> new DeferredSpawnEggItem(BossEntities.BEAR_MATRIARCH, 0xb9bac4, 0x5a3a22, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> WORM_EGG = ModItems.ITEMS.register(
            "ver_des_trefonds_spawn_egg",
            () -> new DeferredSpawnEggItem(BossEntities.DEEP_WORM, 0x6b5a4a, 0xc9786a, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ELDER_EGG = ModItems.ITEMS.register(
            "ancien_corrompu_spawn_egg",
            () -> new DeferredSpawnEggItem(BossEntities.CORRUPTED_ELDER, 0x3b2a5a, 0xff8a2a, new Item.Properties()));
    public static final DeferredHolder<Item, DeferredSpawnEggItem> AVATAR_EGG = ModItems.ITEMS.register(
            "avatar_de_meteorite_spawn_egg",
            () -> new DeferredSpawnEggItem(BossEntities.METEOR_AVATAR, 0x2a2430, 0xffc14a, new Item.Properties()));

    /**
     * Empty on purpose: invoking it loads the class so every static holder is registered.
     */
    static void init() {
    }

    public static class BossMaterialItem extends Item {
        /**
         * True makes every stack glint; false falls back to the normal rule, where only enchanted
         * stacks glint.
         */
        private final boolean glint;

        public BossMaterialItem(Properties properties, boolean glint) {
            super(properties);
            this.glint = glint;
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            // ORing with super keeps the vanilla glint for enchanted stacks even when the flag is
            // false.
            return glint || super.isFoil(stack);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            super.appendHoverText(stack, context, tooltip, flag);
            // The key is the item's description id followed by ".desc". The language files need an
            // entry for each material, or the raw key is shown. The line is added after any
            // vanilla lines.
            tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        }
    }
}
