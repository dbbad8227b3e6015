package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.DrinkItem;
import com.sydaza.sydaza.common.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The food line's items: crops, roasts, stews, feasts, drinks, lava fish,
 * fertilizers and the message bottle.
 */
public final class FoodItems {
    /**
     * Item durations are in game ticks, at 20 per second. For example, 20 * SECOND is 400 ticks.
     */
    private static final int SECOND = 20;
    /**
     * 1200 ticks, so the stews' 3 * MINUTE comes to 3600 ticks.
     */
    private static final int MINUTE = 60 * SECOND;

    // Crops: each item places its own crop block.
    public static final DeferredHolder<Item, TruffleItem> TRUFFLE = ModItems.ITEMS.register(
        "truffe_des_trefonds",
        () -> new TruffleItem(new Item.Properties().food(food(3, 0.5f).build()))
    );
    /**
     * The block is read inside the supplier, which runs during item registration. Blocks register
     * before items, so the crop block already exists by then. fireResistant keeps the dropped item
     * from burning in lava or fire.
     */
    public static final DeferredHolder<Item, ItemNameBlockItem> BASALT_ROOT = ModItems.ITEMS.register(
        "racine_de_basalte",
        () -> new ItemNameBlockItem(FoodBlocks.BASALT_ROOT_CROP.get(),
            new Item.Properties().fireResistant().food(food(3, 0.5f).build()))
    );
    /** Eaten raw, and quick to eat. */
    public static final DeferredHolder<Item, ItemNameBlockItem> EDIBLE_MOSS = ModItems.ITEMS.register(
        "mousse_comestible",
        () -> new ItemNameBlockItem(FoodBlocks.EDIBLE_MOSS.get(),
            new Item.Properties().food(food(1, 0.3f).fast().build()))
    );
    /**
     * There is no food component, so the seeds can't be eaten. They place the stem block, not the
     * gourd itself.
     */
    public static final DeferredHolder<Item, ItemNameBlockItem> ASH_GOURD_SEEDS = ModItems.ITEMS.register(
        "graines_de_courge_de_cendre",
        () -> new ItemNameBlockItem(FoodBlocks.ASH_GOURD_STEM.get(), new Item.Properties())
    );

    /**
     * Roasts and breads: a chance of 1.0f means every bite applies the effect. Each bite gives 400
     * ticks here, 600 for the patty and gourd, and 1200 for the cheese and bread.
     */
    public static final DeferredHolder<Item, Item> ROAST_TRUFFLE = ModItems.ITEMS.register("truffe_grillee",
        () -> new Item(new Item.Properties().food(food(6, 0.8f)
            .effect(effect(ModEffects.SPORES, 20 * SECOND, 0), 1.0f).build())));
    public static final DeferredHolder<Item, Item> ROAST_ROOT = ModItems.ITEMS.register("racine_de_basalte_rotie",
        () -> new Item(new Item.Properties().fireResistant().food(food(6, 0.8f)
            .effect(effect(ModEffects.INNER_BURN, 20 * SECOND, 0), 1.0f).build())));
    public static final DeferredHolder<Item, Item> MOSS_PATTY = ModItems.ITEMS.register("galette_de_mousse",
        () -> new Item(new Item.Properties().food(food(4, 0.6f)
            .effect(effect(ModEffects.SPORES, 30 * SECOND, 0), 1.0f).build())));
    public static final DeferredHolder<Item, Item> ROAST_GOURD = ModItems.ITEMS.register("courge_de_cendre_rotie",
        () -> new Item(new Item.Properties().food(food(7, 0.8f)
            .effect(effect(ModEffects.INNER_BURN, 30 * SECOND, 0), 1.0f).build())));
    public static final DeferredHolder<Item, Item> MUSHROOM_CHEESE = ModItems.ITEMS.register("fromage_de_champignon",
        () -> new Item(new Item.Properties().food(food(6, 0.8f)
            .effect(effect(ModEffects.SPORES, 60 * SECOND, 0), 1.0f).build())));
    public static final DeferredHolder<Item, Item> SLAG_BREAD = ModItems.ITEMS.register("pain_de_scories",
        () -> new Item(new Item.Properties().fireResistant().food(food(6, 0.8f)
            .effect(effect(ModEffects.INNER_BURN, 60 * SECOND, 0), 1.0f).build())));

    // Stews: one per stack, longer effects than the roasts, and the bowl comes back.
    /** 3 minutes of spores and night vision. */
    public static final DeferredHolder<Item, Item> TRUFFLE_VELOUTE = ModItems.ITEMS.register("veloute_de_truffe",
        () -> new Item(new Item.Properties().stacksTo(1).food(food(9, 0.9f)
            .effect(effect(ModEffects.SPORES, 3 * MINUTE, 0), 1.0f)
            .effect(effect(MobEffects.NIGHT_VISION, 3 * MINUTE, 0), 1.0f)
            .usingConvertsTo(Items.BOWL).build())));
    /** 3 minutes of inner burn and fire resistance. */
    public static final DeferredHolder<Item, Item> SPICY_CARP_SOUP = ModItems.ITEMS.register("soupe_de_carpe_epicee",
        () -> new Item(new Item.Properties().stacksTo(1).fireResistant().food(food(9, 0.9f)
            .effect(effect(ModEffects.INNER_BURN, 3 * MINUTE, 0), 1.0f)
            .effect(effect(MobEffects.FIRE_RESISTANCE, 3 * MINUTE, 0), 1.0f)
            .usingConvertsTo(Items.BOWL).build())));
    // Feasts: 5 minutes of the race's own effects, plus a short boost and absorption.
    /** The Mycilian feast: regeneration, night vision, spores and absorption. */
    public static final DeferredHolder<Item, Item> MYCILIAN_FEAST = ModItems.ITEMS.register("festin_mycilien",
        () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).food(food(14, 1.2f)
            .effect(effect(MobEffects.REGENERATION, 30 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.NIGHT_VISION, 300 * SECOND, 0), 1.0f)
            .effect(effect(ModEffects.SPORES, 300 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.ABSORPTION, 120 * SECOND, 0), 1.0f)
            .usingConvertsTo(Items.BOWL).build())));
    /** The Igneen feast: strength, fire resistance, inner burn and absorption. */
    public static final DeferredHolder<Item, Item> IGNEEN_FEAST = ModItems.ITEMS.register("festin_igneen",
        () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).fireResistant().food(food(14, 1.2f)
            .effect(effect(MobEffects.DAMAGE_BOOST, 30 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.FIRE_RESISTANCE, 300 * SECOND, 0), 1.0f)
            .effect(effect(ModEffects.INNER_BURN, 300 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.ABSORPTION, 120 * SECOND, 0), 1.0f)
            .usingConvertsTo(Items.BOWL).build())));

    // Drinks: always drinkable, stack to 16, and the glass bottle comes back.
    /** The Mycilian drink: regeneration and spores. */
    public static final DeferredHolder<Item, DrinkItem> SPORE_MEAD = ModItems.ITEMS.register("hydromel_de_spores",
        () -> new DrinkItem(new Item.Properties().stacksTo(16).food(drink(2, 0.3f)
            .effect(effect(MobEffects.REGENERATION, 45 * SECOND, 0), 1.0f)
            .effect(effect(ModEffects.SPORES, 240 * SECOND, 0), 1.0f).build()),
            "tooltip.sydaza.hydromel_de_spores", true)
    );
    /** The Igneen drink: fire resistance and inner burn. */
    public static final DeferredHolder<Item, DrinkItem> EMBER_GROG = ModItems.ITEMS.register("grog_de_braise",
        () -> new DrinkItem(new Item.Properties().stacksTo(16).fireResistant().food(drink(2, 0.3f)
            .effect(effect(MobEffects.FIRE_RESISTANCE, 180 * SECOND, 0), 1.0f)
            .effect(effect(ModEffects.INNER_BURN, 240 * SECOND, 0), 1.0f).build()),
            "tooltip.sydaza.grog_de_braise", true)
    );
    /** The miner's ale. */
    public static final DeferredHolder<Item, DrinkItem> TUNNEL_ALE = ModItems.ITEMS.register("biere_des_tunnels",
        () -> new DrinkItem(new Item.Properties().stacksTo(16).food(drink(3, 0.4f)
            .effect(effect(ModEffects.MINER_DRUNK, 180 * SECOND, 0), 1.0f).build()),
            "tooltip.sydaza.biere_des_tunnels", true)
    );
    // Raw lava fish: fire-resistant, not edible until cooked.
    public static final DeferredHolder<Item, Item> MAGMA_EEL = rawLavaFish("anguille_de_magma");
    /**
     * These share rawLavaFish, so none of the three has a food component.
     */
    public static final DeferredHolder<Item, Item> OBSIDIAN_FISH = rawLavaFish("poisson_obsidienne");
    public static final DeferredHolder<Item, Item> BASALT_CRAB = rawLavaFish("crabe_de_basalte");

    // The cooked lava fish: fire resistance plus one effect each.
    /** Fire resistance and speed. */
    public static final DeferredHolder<Item, Item> GRILLED_MAGMA_EEL = ModItems.ITEMS.register(
        "anguille_de_magma_grillee",
        () -> new Item(new Item.Properties().fireResistant().food(food(6, 0.7f)
            .effect(effect(MobEffects.FIRE_RESISTANCE, 120 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.MOVEMENT_SPEED, 45 * SECOND, 0), 1.0f).build()))
    );
    /** Fire resistance and damage resistance. */
    public static final DeferredHolder<Item, Item> GRILLED_OBSIDIAN_FISH = ModItems.ITEMS.register(
        "poisson_obsidienne_grille",
        () -> new Item(new Item.Properties().fireResistant().food(food(7, 0.8f)
            .effect(effect(MobEffects.FIRE_RESISTANCE, 120 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.DAMAGE_RESISTANCE, 45 * SECOND, 0), 1.0f).build()))
    );
    /** Fire resistance and absorption. */
    public static final DeferredHolder<Item, Item> COOKED_BASALT_CRAB = ModItems.ITEMS.register(
        "crabe_de_basalte_cuit",
        () -> new Item(new Item.Properties().fireResistant().food(food(8, 0.9f)
            .effect(effect(MobEffects.FIRE_RESISTANCE, 120 * SECOND, 0), 1.0f)
            .effect(effect(MobEffects.ABSORPTION, 45 * SECOND, 0), 1.0f).build()))
    );

    // The two fertilizers; the flag tells the spore one from the ash.
    public static final DeferredHolder<Item, FertilizerItem> SPORE_FERTILIZER = ModItems.ITEMS.register(
        "engrais_de_spores", () -> new FertilizerItem(true, new Item.Properties()));
    /**
     * false marks the ash fertilizer and true the spore one. Only the ash survives fire.
     */
    public static final DeferredHolder<Item, FertilizerItem> FERTILE_ASH = ModItems.ITEMS.register(
        "cendre_fertilisante", () -> new FertilizerItem(false, new Item.Properties().fireResistant()));

    /**
     * Unlike the drinks, this stack of 16 has no food component.
     */
    public static final DeferredHolder<Item, MessageBottleItem> MESSAGE_BOTTLE = ModItems.ITEMS.register(
        "bouteille_a_la_mer",
        () -> new MessageBottleItem(new Item.Properties().stacksTo(16)
            .rarity(Rarity.UNCOMMON)));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private FoodItems() {}

    // Calling this loads the class, which registers the deferred items.
    public static void init() {}

    /** A food builder with the given nutrition and saturation. */
    private static FoodProperties.Builder food(int nutrition, float saturation) {
        // Every food and drink starts here. Saturation is a modifier on nutrition, not an absolute
        // value.
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
    }

    /**
     * A drink: a meal that may be taken with a full belly, and the bottle
     * comes back (usingConvertsTo).
     */
    private static FoodProperties.Builder drink(int nutrition, float saturation) {
        // alwaysEdible lets these be drunk with a full hunger bar, so their effects can be had at
        // any time.
        return food(nutrition, saturation).alwaysEdible().usingConvertsTo(Items.GLASS_BOTTLE);
    }

    /** A food effect as a supplier: duration in ticks and amplifier. */
    private static Supplier<MobEffectInstance> effect(Holder<MobEffect> type, int duration, int amplifier) {
        // Each call builds a new instance, so two eaters never share one effect object whose
        // duration ticks down.
        return () -> new MobEffectInstance(type, duration, amplifier);
    }

    /**
     * No food component, so these can't be eaten. fireResistant keeps them from burning up when
     * they drop into lava.
     */
    private static DeferredHolder<Item, Item> rawLavaFish(String id) {
        return ModItems.ITEMS.register(id, () -> new Item(
            new Item.Properties().fireResistant()
        ));
    }
}
