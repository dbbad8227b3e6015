/*
 * Registers the creature items on ModItems.ITEMS: plain material and food items that show one gray
 * translated tooltip line, a bucket that carries the blind eel entity, two block items for blocks
 * from CreatureBlocks, and one spawn egg per creature from CreatureEntities. Each field holds the
 * DeferredHolder that register returns. Every item is built inside a supplier, so the entity and
 * block holders it reads only need to resolve when that supplier runs. Calling init() loads the
 * class, which runs every static initializer and so every registration.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.common.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class CreatureItems {
    /**
     * Items made through simple() take their tooltip key from the registry name, so each name here
     * also fixes which translation the tooltip shows.
     */
    public static final DeferredHolder<Item, Item> BAVE_LUMINEUSE = simple("bave_lumineuse", new Item.Properties());
    public static final DeferredHolder<Item, Item> COLLE_FONGIQUE = simple("colle_fongique", new Item.Properties());
    public static final DeferredHolder<Item, Item> CHITINE_DE_BRAISE = simple("chitine_de_braise", new Item.Properties().fireResistant());
    public static final DeferredHolder<Item, Item> VOILE_DE_SPORELIN = simple("voile_de_sporelin", new Item.Properties());
    public static final DeferredHolder<Item, Item> ECAILLE_DE_SALAMANDRE = simple("ecaille_de_salamandre", new Item.Properties().fireResistant());
    public static final DeferredHolder<Item, Item> AILE_DE_CHAUVE_SOURIS = simple("aile_de_chauve_souris_des_trefonds", new Item.Properties());
    public static final DeferredHolder<Item, Item> GRIFFE_DE_TAUPE = simple("griffe_de_taupe", new Item.Properties());
    /**
     * The raw and grilled eel differ only in their food values: raw gives 2 nutrition with a 0.1
     * saturation modifier, grilled gives 6 with 0.8.
     */
    public static final DeferredHolder<Item, Item> ANGUILLE_AVEUGLE = simple("anguille_aveugle", new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build()));
    public static final DeferredHolder<Item, Item> ANGUILLE_AVEUGLE_GRILLEE = simple("anguille_aveugle_grillee", new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8F).build()));
    /**
     * The bucket reads the eel entity type inside its supplier, so the eel entity must already be
     * registered when this item is built. It empties into water with the fish bucket sound, stacks
     * to 1 and starts with an empty BUCKET_ENTITY_DATA component.
     */
    public static final DeferredHolder<Item, MobBucketItem> SEAU_D_ANGUILLE = ModItems.ITEMS.register("seau_d_anguille_aveugle", () -> new MobBucketItem(
        CreatureEntities.ANGUILLE_AVEUGLE.get(),
        Fluids.WATER,
        SoundEvents.BUCKET_EMPTY_FISH,
        new Item.Properties().stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY)
    ));
    /**
     * Block items use TooltipBlockItem with an explicit key instead of simple(), because each one
     * wraps a block from CreatureBlocks that is only resolved when the supplier runs.
     */
    public static final DeferredHolder<Item, BlockItem> RUCHE_DE_LUCIOLES = ModItems.ITEMS.register("ruche_de_lucioles", () -> new TooltipBlockItem(
        CreatureBlocks.RUCHE_DE_LUCIOLES.get(),
        new Item.Properties(),
        "tooltip.sydaza.ruche_de_lucioles"
    ));
    public static final DeferredHolder<Item, BlockItem> LUMIERE_EN_POT = ModItems.ITEMS.register("lumiere_en_pot", () -> new TooltipBlockItem(
        CreatureBlocks.LUMIERE_EN_POT.get(),
        new Item.Properties().rarity(Rarity.UNCOMMON),
        "tooltip.sydaza.lumiere_en_pot"
    ));

    /**
     * Egg colours are packed RGB ints, the first for the base and the second for the spots.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> SPORELIN_EGG = egg("sporelin", CreatureEntities.SPORELIN, 0xd8d2c4, 0x3fe0d0);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> RAMPANT_FONGIQUE_EGG = egg("rampant_fongique", CreatureEntities.RAMPANT_FONGIQUE, 0x5a6b3a, 0x8a4fb0);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ESCARGOT_LUMINEUX_EGG = egg("escargot_lumineux", CreatureEntities.ESCARGOT_LUMINEUX, 0x6f8296, 0x3fd6c0);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> SALAMANDRE_DE_LAVE_EGG = egg("salamandre_de_lave", CreatureEntities.SALAMANDRE_DE_LAVE, 0x1e1a1e, 0xff7a1a);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> GOLEM_DE_SCORIES_EGG = egg("golem_de_scories", CreatureEntities.GOLEM_DE_SCORIES, 0x3a3638, 0xe85a12);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> SCARABEE_DE_BRAISE_EGG = egg("scarabee_de_braise", CreatureEntities.SCARABEE_DE_BRAISE, 0xb8341a, 0xffb030);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> TAUPE_GEANTE_EGG = egg("taupe_geante", CreatureEntities.TAUPE_GEANTE, 0x3e2c22, 0xe8a0a0);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CHAUVE_SOURIS_EGG = egg("chauve_souris_des_trefonds", CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS, 0x2e2238, 0xc8c0d8);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ANGUILLE_AVEUGLE_EGG = egg("anguille_aveugle", CreatureEntities.ANGUILLE_AVEUGLE, 0xd8d4cc, 0x9aa8b0);
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CHAMPIGNON_MIMIQUE_EGG = egg("champignon_mimique", CreatureEntities.CHAMPIGNON_MIMIQUE, 0x2c8c8a, 0x5a2a4a);

    /**
     * Never instantiated; the class only holds static registrations.
     */
    private CreatureItems() {}

    /**
     * Has no body; a call still triggers class initialization, which runs every static field above
     * and so registers all the items.
     */
    static void init() {}

    /**
     * The tooltip key comes from the registry name, e.g. "bave_lumineuse" gives
     * "tooltip.sydaza.bave_lumineuse". The properties object is captured and used when the
     * supplier runs.
     */
    private static DeferredHolder<Item, Item> simple(String name, Item.Properties properties) {
        return ModItems.ITEMS.register(name, () -> new TooltipItem(properties, "tooltip.sydaza." + name));
    }

    /**
     * The entity type goes to DeferredSpawnEggItem as the supplier itself and is not resolved
     * here. The registry name gains a suffix: for example, egg("sporelin", ...) registers
     * "sporelin_spawn_egg".
     */
    private static DeferredHolder<Item, DeferredSpawnEggItem> egg(String name, Supplier<? extends EntityType<? extends Mob>> type, int base, int spot) {
        return ModItems.ITEMS.register(name + "_spawn_egg", () -> new DeferredSpawnEggItem(type, base, spot, new Item.Properties()));
    }

    /**
     * Its hover text gets exactly one gray line, translated from the stored key, appended to the
     * list; the parent method is not called.
     */
    public static class TooltipItem extends Item {
        private final String tooltip;

        public TooltipItem(Properties properties, String tooltip) {
            super(properties);
            this.tooltip = tooltip;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
            components.add(Component.translatable(tooltip).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Block-placing counterpart of TooltipItem, with the same single gray tooltip line.
     */
    public static class TooltipBlockItem extends BlockItem {
        private final String tooltip;

        public TooltipBlockItem(Block block, Properties properties, String tooltip) {
            super(block, properties);
            this.tooltip = tooltip;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
            components.add(Component.translatable(tooltip).withStyle(ChatFormatting.GRAY));
        }
    }
}
