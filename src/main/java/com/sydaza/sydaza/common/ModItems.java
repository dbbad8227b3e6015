/*
 * Declares the mod's items as deferred entries on one item register, ITEMS: foods with timed
 * potion effects, seeds and block items that point at ModBlocks holders, spawn eggs that point at
 * ModEntities types, tools and armor built on ModTiers and ModArmorMaterials, and a few special
 * items. Static blocks loop over the ColonistRole and IgneenRole enums and over
 * ModBlocks.MUSHROOM_MATERIALS, and store the resulting holders in maps that other code can look
 * up by role or name. Each supplier reads other registries' holders only when it runs, so those
 * blocks and entity types must already be registered by the time items are built.
 */
package com.sydaza.sydaza.common;

import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Java runs the static field initializers and static blocks from top to bottom, so entries are
 * added to ITEMS in the order they appear here. A holder's get() only returns an item after the
 * registry event has filled it.
 */
public final class ModItems {
    /**
     * Nothing is constructed at class load. Each supplier runs once, when ITEMS is attached to the
     * mod event bus and the item registry event fires. Paths must be valid lowercase resource
     * paths under the "sydaza" namespace.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "sydaza");

    /**
     * Saturation is nutrition × modifier × 2, so this gives 6 hunger points and 10.8 saturation.
     */
    public static final DeferredHolder<Item, Item> CAMP_BREAD = ITEMS.register("pain_du_camp",
            () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.9F).build())));

    /**
     * Each effect has a chance of 1.0, so it always applies. Haste amplifier 1 is level II, and
     * 1800 ticks at 20 ticks per second is 90 seconds. The bowl is handed back after eating, which
     * is why the item stacks to 1 like vanilla stews.
     */
    public static final DeferredHolder<Item, Item> MINER_STEW = ITEMS.register("ragout_du_mineur", () ->
            new Item(new Item.Properties().stacksTo(1).food(new FoodProperties.Builder()
                    .nutrition(6)
                    .saturationModifier(0.6F)
                    .effect(() -> new MobEffectInstance(MobEffects.DIG_SPEED, 1800, 1), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 1800, 0), 1.0F)
                    .usingConvertsTo(Items.BOWL)
                    .build())));

    /**
     * Light snack: 2 nutrition, 1.2 saturation, and Fire Resistance for 200 ticks (10 seconds).
     */
    public static final DeferredHolder<Item, Item> EMBER_PEPPER = ITEMS.register("piment_de_braise", () ->
            new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2)
                    .saturationModifier(0.3F)
                    .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0), 1.0F)
                    .build())));

    /**
     * ItemNameBlockItem places the crop block but keeps this item's own name.
     * ModBlocks.EMBER_PEPPER_CROP.get() runs inside the supplier, so the crop block must already
     * be registered when items are built.
     */
    public static final DeferredHolder<Item, ItemNameBlockItem> EMBER_PEPPER_SEEDS = ITEMS.register("graines_de_piment", () ->
            new ItemNameBlockItem(ModBlocks.EMBER_PEPPER_CROP.get(), new Item.Properties()));

    /**
     * Cooking the pepper raises the values: 5 nutrition, 6.0 saturation, and Fire Resistance for
     * 600 ticks (30 seconds).
     */
    public static final DeferredHolder<Item, Item> ROASTED_PEPPER = ITEMS.register("piment_grille", () ->
            new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(5)
                    .saturationModifier(0.6F)
                    .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0), 1.0F)
                    .build())));

    /**
     * Has no food properties. fireResistant keeps the dropped item entity from burning up in fire
     * or lava.
     */
    public static final DeferredHolder<Item, Item> LAVA_CARP = ITEMS.register("carpe_de_lave", () ->
            new Item(new Item.Properties().fireResistant()));

    public static final DeferredHolder<Item, Item> GRILLED_CARP = ITEMS.register("carpe_grillee", () ->
            new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(7)
                    .saturationModifier(0.8F)
                    .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 0), 1.0F)
                    .build())));

    /**
     * Like the other stew, it returns a bowl and stacks to 1. Unlike the other foods here, it is
     * also fireResistant. It gives 8 nutrition, 12.8 saturation, 2 minutes of Fire Resistance and
     * 1 minute of Resistance I.
     */
    public static final DeferredHolder<Item, Item> EMBER_STEW = ITEMS.register("ragout_de_braise", () ->
            new Item(new Item.Properties().stacksTo(1).fireResistant().food(new FoodProperties.Builder()
                    .nutrition(8)
                    .saturationModifier(0.8F)
                    .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 2400, 0), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 0), 1.0F)
                    .usingConvertsTo(Items.BOWL)
                    .build())));

    public static final DeferredHolder<Item, Item> CARP_SKEWER = ITEMS.register("brochette_de_carpe", () ->
            new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(8)
                    .saturationModifier(0.9F)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 0), 1.0F)
                    .build())));

    /**
     * LavaRodItem gets 120 uses of durability and fire resistance for its dropped entity.
     */
    public static final DeferredHolder<Item, LavaRodItem> EMBER_ROD = ITEMS.register("canne_de_braise", () ->
            new LavaRodItem(new Item.Properties().durability(120).stacksTo(1).fireResistant()));

    /**
     * Stacks to 16 instead of the default 64.
     */
    public static final DeferredHolder<Item, LotteryTicketItem> LOTTERY_TICKET =
            ITEMS.register("lottery_ticket", () -> new LotteryTicketItem(new Item.Properties().stacksTo(16)));

    /**
     * Plain ingredient with no food component, so it cannot be eaten directly.
     */
    public static final DeferredHolder<Item, Item> DEEP_WHEAT = ITEMS.register("ble_des_trefonds", () ->
            new Item(new Item.Properties()));

    /**
     * As with the pepper seeds, this places ModBlocks.DEEP_WHEAT_CROP, which must already be
     * registered, while the item shows its own name.
     */
    public static final DeferredHolder<Item, ItemNameBlockItem> DEEP_WHEAT_SEEDS = ITEMS.register("graines_des_trefonds", () ->
            new ItemNameBlockItem(ModBlocks.DEEP_WHEAT_CROP.get(), new Item.Properties()));

    // ======= Œufs myciliens =======
    public static final Map<ColonistRole, DeferredHolder<Item, DeferredSpawnEggItem>> MYCILIAN_EGGS = new EnumMap<>(ColonistRole.class);
    static {
        // Couleurs {fond, taches}, indexées par l'ordinal du rôle
        int[][] colors = {
                {0x8B3A2E, 0x0AEEBA},
                {0x5E8C3A, 0x0AEEBA},
                {0x4A4A52, 0xE8832A},
                {0x6B3F8C, 0xE8C32A},
                {0xC9A640, 0x1E4A55},
                {0x3A3290, 0x0AEEBA},
                {0xD9772B, 0xF2E3A0},
                {0x6E6A63, 0x5FD0E8},
                {0x3F8F5A, 0xD05CC8},
                {0x1E6A74, 0xE8C860},
                {0x9A5A2A, 0x0AEEBA},
                {0x3A8FB8, 0xF2D24A},
                {0xD9822B, 0x5A4A3A},
                {0x4F6B2A, 0xA8C85A},
                {0xB8406E, 0x0AEEBA},
        };
        // Adds one egg per ColonistRole constant. The EnumMap keeps its keys in ordinal order,
        // whatever the order of insertion.
        for (ColonistRole role : ColonistRole.values()) {
            // The row is chosen by ordinal, so the third constant (ordinal 2) takes the third row.
            // Reordering the enum changes which colors each role gets. The array needs at least
            // one row per constant, or the static initializer throws and the class fails to load.
            int[] c = colors[role.ordinal()];
            // The path is entityName() + "_spawn_egg". The lambda captures this iteration's role
            // and c, and looks up the entity type in ModEntities.MYCILIANS only when it runs, so
            // that map needs an entry for every role.
            MYCILIAN_EGGS.put(role, ITEMS.register(role.entityName() + "_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.MYCILIANS.get(role), c[0], c[1], new Item.Properties())));
        }
    }

    // ======= Colons igneens =======
    public static final Map<ColonistRole, DeferredHolder<Item, DeferredSpawnEggItem>> IGNEEN_COLONIST_EGGS = new EnumMap<>(ColonistRole.class);
    static {
        // Same layout as the mycilian table, with one {base, spots} row per ColonistRole ordinal.
        // This table also needs a row for each constant.
        int[][] colors = {
                {0x8A3A1E, 0xFF7A18},
                {0x6E4A24, 0xFFB030},
                {0x2C2A32, 0xE8832A},
                {0x7A3A2E, 0xE8C32A},
                {0xB0702A, 0x3A2A24},
                {0x5A1E1E, 0xFF4A10},
                {0xD9772B, 0x3A2A24},
                {0x3E3A3A, 0xFF9A30},
                {0x8A2E4A, 0xFFD060},
                {0x2C2A32, 0xE0E0E8},
                {0x5A3A22, 0xC27A3A},
                {0x2C2A32, 0x5FC8F0},
                {0x3A3A40, 0xF0B020},
                {0x3A3A2A, 0x8A9A3A},
                {0x2C2A32, 0xF070A0},
        };
        // Gives each ColonistRole a second egg for the igneen colonist variant, using the
        // IGNEEN_COLONISTS entity map.
        for (ColonistRole role : ColonistRole.values()) {
            // Same ordinal lookup and row-count rule as the mycilian loop.
            int[] c = colors[role.ordinal()];
            // The path is built from role.id with an "igneen_" prefix rather than from
            // entityName(). Every resulting path must differ from all other paths in ITEMS,
            // including the mycilian egg paths above, or the register rejects the duplicate.
            IGNEEN_COLONIST_EGGS.put(role, ITEMS.register("igneen_" + role.id + "_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.IGNEEN_COLONISTS.get(role), c[0], c[1], new Item.Properties())));
        }
    }

    // ======= Décor fongique =======
    public static final DeferredHolder<Item, BlockItem> GLOW_CAP = ITEMS.register("champignon_lumineux",
            () -> new BlockItem(ModBlocks.GLOW_CAP.get(), new Item.Properties()));
    /**
     * The block holder is resolved inside the supplier, so it reads the registered block only when
     * items are built.
     */
    public static final DeferredHolder<Item, BlockItem> LUMINOUS_ROOTS = ITEMS.register("racines_luminescentes",
            () -> new BlockItem(ModBlocks.LUMINOUS_ROOTS.get(), new Item.Properties()));

    /**
     * A LinkedHashMap keeps insertion order: for each material in turn, its stairs entry and then
     * its slab entry. Each key is the same string as the item's registry path.
     */
    public static final java.util.Map<String, DeferredHolder<Item, BlockItem>> MUSHROOM_BLOCK_ITEMS = new java.util.LinkedHashMap<>();
    static {
        // For a material m, this produces the items "escalier_" + m and "dalle_" + m. Both
        // ModBlocks.MUSHROOM_STAIRS and ModBlocks.MUSHROOM_SLABS need an entry for every material.
        for (String material : ModBlocks.MUSHROOM_MATERIALS) {
            // The map key and the registry path are built from the same expression, so looking up
            // by name and by path give the same result. The stairs map is only read when the
            // supplier runs.
            MUSHROOM_BLOCK_ITEMS.put("escalier_" + material, ITEMS.register("escalier_" + material, () ->
                    new BlockItem(ModBlocks.MUSHROOM_STAIRS.get(material).get(), new Item.Properties())));
            // Same pattern as the stairs, for the slab block.
            MUSHROOM_BLOCK_ITEMS.put("dalle_" + material, ITEMS.register("dalle_" + material, () ->
                    new BlockItem(ModBlocks.MUSHROOM_SLABS.get(material).get(), new Item.Properties())));
        }
    }

    // ======= Outils myciliens =======
    public static final DeferredHolder<Item, Item> MYCILIAN_PIKE = ITEMS.register("pique_mycilienne", () ->
            new net.minecraft.world.item.SwordItem(ModTiers.MYCILIEN, new Item.Properties()
                    .attributes(SwordItem.createAttributes(ModTiers.MYCILIEN, 1, -2.6F))));
    /**
     * SpellStaffItem in SPORE mode, with 220 uses of durability.
     */
    public static final DeferredHolder<Item, Item> MYCILIAN_STAFF = ITEMS.register("baton_magique_mycilien", () ->
            new SpellStaffItem(SpellStaffItem.Kind.SPORE, new Item.Properties().durability(220).stacksTo(1)));

    /**
     * Plain material item with no extra properties.
     */
    public static final DeferredHolder<Item, Item> SPORE_SHARD = ITEMS.register("eclat_sporal", () ->
            new Item(new Item.Properties()));

    /**
     * createAttributes adds the tier's bonus plus 3 to the player's base attack damage of 1.
     * Attack speed is the base 4.0 minus 2.4, which gives 1.6.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.SwordItem> MYCILIAN_SWORD = ITEMS.register("epee_mycilienne",
            () -> new net.minecraft.world.item.SwordItem(ModTiers.MYCILIEN,
                    new Item.Properties().attributes(SwordItem.createAttributes(ModTiers.MYCILIEN, 3, -2.4F))));

    /**
     * Attack speed 4.0 − 2.8 = 1.2. Damage is 1 plus the tier bonus plus 1.0.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.PickaxeItem> MYCILIAN_PICKAXE = ITEMS.register("pioche_mycilienne",
            () -> new net.minecraft.world.item.PickaxeItem(ModTiers.MYCILIEN,
                    new Item.Properties().attributes(PickaxeItem.createAttributes(ModTiers.MYCILIEN, 1.0F, -2.8F))));

    /**
     * Heaviest hit of these tools: 5.0 plus the tier bonus, on top of the base 1. Attack speed 4.0
     * − 3.0 = 1.0.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.AxeItem> MYCILIAN_AXE = ITEMS.register("hache_mycilienne",
            () -> new net.minecraft.world.item.AxeItem(ModTiers.MYCILIEN,
                    new Item.Properties().attributes(AxeItem.createAttributes(ModTiers.MYCILIEN, 5.0F, -3.0F))));

    /**
     * Damage modifier 1.5 plus the tier bonus. Attack speed 1.0.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.ShovelItem> MYCILIAN_SHOVEL = ITEMS.register("pelle_mycilienne",
            () -> new net.minecraft.world.item.ShovelItem(ModTiers.MYCILIEN,
                    new Item.Properties().attributes(ShovelItem.createAttributes(ModTiers.MYCILIEN, 1.5F, -3.0F))));

    /**
     * The −3.0 damage offsets the tier bonus. A speed modifier of 0.0 leaves attack speed at the
     * base 4.0.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.HoeItem> MYCILIAN_HOE = ITEMS.register("houe_mycilienne",
            () -> new net.minecraft.world.item.HoeItem(ModTiers.MYCILIEN,
                    new Item.Properties().attributes(HoeItem.createAttributes(ModTiers.MYCILIEN, -3.0F, 0.0F))));

    // ======= Armure mycilienne =======
    public static final DeferredHolder<Item, MycilianArmorItem> MYCILIAN_HELMET = ITEMS.register("casque_mycilien",
            () -> new MycilianArmorItem(ModArmorMaterials.MYCILIEN, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(28))));
    /**
     * Durability is the chestplate's base of 16 × 28 = 448.
     */
    public static final DeferredHolder<Item, MycilianArmorItem> MYCILIAN_CHESTPLATE = ITEMS.register("plastron_mycilien",
            () -> new MycilianArmorItem(ModArmorMaterials.MYCILIEN, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(28))));
    /**
     * Durability is 15 × 28 = 420.
     */
    public static final DeferredHolder<Item, MycilianArmorItem> MYCILIAN_LEGGINGS = ITEMS.register("jambieres_mycilien",
            () -> new MycilianArmorItem(ModArmorMaterials.MYCILIEN, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(28))));
    /**
     * Durability is 13 × 28 = 364.
     */
    public static final DeferredHolder<Item, MycilianArmorItem> MYCILIAN_BOOTS = ITEMS.register("bottes_mycilien",
            () -> new MycilianArmorItem(ModArmorMaterials.MYCILIEN, ArmorItem.Type.BOOTS,
                    new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(28))));

    // ======= Couronne sporale + Reine fongique =======
    public static final DeferredHolder<Item, MycilianArmorItem> SPORE_CROWN = ITEMS.register("couronne_sporale",
            () -> new MycilianArmorItem(ModArmorMaterials.COURONNE, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(40))
                            .rarity(Rarity.EPIC).fireResistant()));
    /**
     * The SPORE_QUEEN holder is passed as the entity supplier directly, so the entity type is
     * resolved only when the egg needs it.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> SPORE_QUEEN_EGG = ITEMS.register("reine_fongique_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SPORE_QUEEN, 0x5C2C96, 0xE8B830, new Item.Properties()));

    // ======= Les Igneens & le Seigneur de Forge =======
    public static final DeferredHolder<Item, Item> FORGE_EMBER = ITEMS.register("braise_de_forge", () ->
            new Item(new Item.Properties()));

    /**
     * Filled by the next static block, with one entry per IgneenRole constant.
     */
    public static final Map<IgneenRole, DeferredHolder<Item, DeferredSpawnEggItem>> IGNEEN_EGGS = new EnumMap<>(IgneenRole.class);
    static {
        // Four {base, spots} rows, indexed by IgneenRole ordinal. The table must have at least as
        // many rows as the enum has constants.
        int[][] colors = { {0x2C2A32, 0xFF7A18}, {0x3A3A40, 0xFFB030}, {0x5A4632, 0xE6BE32}, {0x1E1C22, 0xFF4A10} };
        // Iterates in declaration order, which is ordinal order, so each role reads the row at its
        // ordinal.
        for (IgneenRole role : IgneenRole.values()) {
            // If IgneenRole gains a fifth constant without a new row, this index throws while the
            // class initializes.
            int[] c = colors[role.ordinal()];
            // The path comes from IgneenRole.entityName(). It must not collide with any
            // ColonistRole egg path registered earlier in ITEMS.
            IGNEEN_EGGS.put(role, ITEMS.register(role.entityName() + "_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.IGNEENS.get(role), c[0], c[1], new Item.Properties())));
        }
    }

    /**
     * Same numbers as the mycilian sword (damage 1 + tier bonus + 3, speed 1.6), but on the IGNEEN
     * tier and fireResistant.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.SwordItem> MAGMA_SWORD = ITEMS.register("lame_de_magma",
            () -> new net.minecraft.world.item.SwordItem(ModTiers.IGNEEN,
                    new Item.Properties().attributes(SwordItem.createAttributes(ModTiers.IGNEEN, 3, -2.4F)).fireResistant()));
    /**
     * Attack speed 1.2, like the mycilian pickaxe. Mining and damage depend on ModTiers.IGNEEN.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.PickaxeItem> MAGMA_PICKAXE = ITEMS.register("pioche_de_forge",
            () -> new net.minecraft.world.item.PickaxeItem(ModTiers.IGNEEN,
                    new Item.Properties().attributes(PickaxeItem.createAttributes(ModTiers.IGNEEN, 1.0F, -2.8F)).fireResistant()));
    /**
     * Damage modifier 1.5 plus the tier bonus. Attack speed 1.0.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.ShovelItem> MAGMA_SHOVEL = ITEMS.register("pelle_de_forge",
            () -> new net.minecraft.world.item.ShovelItem(ModTiers.IGNEEN,
                    new Item.Properties().attributes(ShovelItem.createAttributes(ModTiers.IGNEEN, 1.5F, -3.0F)).fireResistant()));
    /**
     * Attack speed stays at the base 4.0. The −3.0 damage offsets the tier bonus.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.HoeItem> MAGMA_HOE = ITEMS.register("houe_de_forge",
            () -> new net.minecraft.world.item.HoeItem(ModTiers.IGNEEN,
                    new Item.Properties().attributes(HoeItem.createAttributes(ModTiers.IGNEEN, -3.0F, 0.0F)).fireResistant()));
    /**
     * Built as a SwordItem with damage modifier 1 and speed −2.6, giving an attack speed of 1.4.
     * The holder is typed as Item, so callers get an Item, not a SwordItem.
     */
    public static final DeferredHolder<Item, Item> IGNEEN_HALBERD = ITEMS.register("hallebarde_de_forge", () ->
            new net.minecraft.world.item.SwordItem(ModTiers.IGNEEN,
                    new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(ModTiers.IGNEEN, 1, -2.6F))));
    /**
     * SpellStaffItem in EMBER mode, with 160 uses of durability. That is fewer than the spore
     * staff's 220, and this one is fireResistant.
     */
    public static final DeferredHolder<Item, Item> IGNEEN_STAFF = ITEMS.register("baton_de_braise", () ->
            new SpellStaffItem(SpellStaffItem.Kind.EMBER, new Item.Properties().durability(160).stacksTo(1).fireResistant()));
    /**
     * Attack speed 1.0 and damage modifier 5.0 plus the IGNEEN tier bonus.
     */
    public static final DeferredHolder<Item, net.minecraft.world.item.AxeItem> MAGMA_AXE = ITEMS.register("hache_de_forge",
            () -> new net.minecraft.world.item.AxeItem(ModTiers.IGNEEN,
                    new Item.Properties().attributes(AxeItem.createAttributes(ModTiers.IGNEEN, 5.0F, -3.0F)).fireResistant()));

    // ======= Armure igneenne =======
    public static final DeferredHolder<Item, IgneenArmorItem> IGNEEN_HELMET = ITEMS.register("casque_igneen",
            () -> new IgneenArmorItem(ModArmorMaterials.IGNEEN, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(28)).fireResistant()));
    /**
     * Durability is 16 × 28 = 448, matching the mycilian chestplate.
     */
    public static final DeferredHolder<Item, IgneenArmorItem> IGNEEN_CHESTPLATE = ITEMS.register("plastron_igneen",
            () -> new IgneenArmorItem(ModArmorMaterials.IGNEEN, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(28)).fireResistant()));
    /**
     * Durability is 15 × 28 = 420.
     */
    public static final DeferredHolder<Item, IgneenArmorItem> IGNEEN_LEGGINGS = ITEMS.register("jambieres_igneennes",
            () -> new IgneenArmorItem(ModArmorMaterials.IGNEEN, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(28)).fireResistant()));
    /**
     * Durability is 13 × 28 = 364.
     */
    public static final DeferredHolder<Item, IgneenArmorItem> IGNEEN_BOOTS = ITEMS.register("bottes_igneennes",
            () -> new IgneenArmorItem(ModArmorMaterials.IGNEEN, ArmorItem.Type.BOOTS,
                    new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(28)).fireResistant()));

    // ======= Marteau du Seigneur / Heaume / Œuf du Seigneur =======
    public static final DeferredHolder<Item, ForgeHammerItem> FORGE_LORD_HAMMER = ITEMS.register("marteau_du_seigneur",
            () -> new ForgeHammerItem(new Item.Properties().durability(1200).rarity(Rarity.EPIC).fireResistant()
                    .attributes(net.minecraft.world.item.component.ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 11, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -3.2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .build())));
    /**
     * HEAUME material, with a helmet durability of 11 × 40 = 440.
     */
    public static final DeferredHolder<Item, IgneenArmorItem> FORGE_LORD_HELM = ITEMS.register("heaume_du_seigneur",
            () -> new IgneenArmorItem(ModArmorMaterials.HEAUME, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(40)).rarity(Rarity.EPIC).fireResistant()));
    /**
     * The FORGE_LORD holder is passed directly as the egg's entity supplier. The two ints are the
     * base and spot colors, as in the tables above.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> FORGE_LORD_EGG = ITEMS.register("seigneur_de_forge_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FORGE_LORD, 0x15131A, 0xF0BE3C, new Item.Properties()));

    /**
     * stacksTo(1) with RARE rarity. fireResistant keeps the dropped entity from burning in fire or
     * lava.
     */
    public static final DeferredHolder<Item, Item> FORGE_SEAL = ITEMS.register("sceau_de_forge", () ->
            // Toujours affiché avec le reflet d'enchantement.
            new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()
                    .component(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * Places ModBlocks.FORGE_ALTAR. EPIC rarity changes only how the item is shown, not how the
     * block behaves.
     */
    public static final DeferredHolder<Item, BlockItem> FORGE_ALTAR = ITEMS.register("autel_de_forge",
            () -> new BlockItem(ModBlocks.FORGE_ALTAR.get(), new Item.Properties().rarity(Rarity.EPIC)));

    // ======= Le Sceptre sporal & le cœur sporal =======
    public static final DeferredHolder<Item, SporeScepterItem> SPORE_SCEPTER = ITEMS.register("sceptre_sporal",
            () -> new SporeScepterItem(new Item.Properties().durability(800).rarity(Rarity.EPIC).fireResistant()
                    .attributes(net.minecraft.world.item.component.ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 6, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.8, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .build())));
    /**
     * Same glint and stack size as the forge seal, but without fireResistant, so a dropped one
     * burns in fire or lava.
     */
    public static final DeferredHolder<Item, Item> SPORE_HEART = ITEMS.register("coeur_sporal", () ->
            // Toujours affiché avec le reflet d'enchantement.
            new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                    .component(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * Block item for ModBlocks.COLONY_HEART. The block holder is read only when the supplier runs.
     */
    public static final DeferredHolder<Item, BlockItem> COLONY_HEART = ITEMS.register("coeur_de_colonie",
            () -> new BlockItem(ModBlocks.COLONY_HEART.get(), new Item.Properties().rarity(Rarity.EPIC)));
    /**
     * Block item for ModBlocks.SPORE_ALTAR, with EPIC rarity like the forge altar.
     */
    public static final DeferredHolder<Item, BlockItem> SPORE_ALTAR = ITEMS.register("autel_fongique",
            () -> new BlockItem(ModBlocks.SPORE_ALTAR.get(), new Item.Properties().rarity(Rarity.EPIC)));

    // ======= Sols de cendre =======
    public static final DeferredHolder<Item, BlockItem> ASH_SOIL = ITEMS.register("cendre_volcanique",
            () -> new BlockItem(ModBlocks.ASH_SOIL.get(), new Item.Properties()));
    /**
     * Gives the tilled ash block its own item, separate from the untilled one above it.
     */
    public static final DeferredHolder<Item, BlockItem> TILLED_ASH_SOIL = ITEMS.register("cendre_volcanique_labouree",
            () -> new BlockItem(ModBlocks.TILLED_ASH_SOIL.get(), new Item.Properties()));

    // ======= Le Terreau sporal =======
    public static final DeferredHolder<Item, BlockItem> RESONANT_SOIL = ITEMS.register("terreau_sporal",
            () -> new BlockItem(ModBlocks.RESONANT_SOIL.get(), new Item.Properties()));
    /**
     * Item for the tilled form of the spore soil, paired with the untilled soil above it.
     */
    public static final DeferredHolder<Item, BlockItem> TILLED_RESONANT_SOIL = ITEMS.register("terreau_sporal_laboure",
            () -> new BlockItem(ModBlocks.TILLED_RESONANT_SOIL.get(), new Item.Properties()));

    /**
     * The private constructor keeps the class from being instantiated. All state lives in static
     * fields that load with the class.
     */
    private ModItems() {
    }
}
