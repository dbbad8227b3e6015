/*
 * Registers, through deferred registers, the blocks, items and loot-modifier codec tied to the
 * mod's structures, and puts the items into creative tabs. Each holder's supplier runs only when
 * its registry is filled. The two block items call the beacon holders' get() at that point, which
 * relies on blocks being registered before items. Items that need only tooltips and an optional
 * burn time come from the lore factory, which builds an anonymous Item from an id, a line count
 * and a tick count. raidOrders picks one of the two order items by faction, and init places eight
 * items into named tabs.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModCreativeTabs;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.ModRegistries;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks, items and the loot modifier that belong to the mod's structures:
 * the factions' war beacons, surface deposits, raid orders and related items.
 */
public final class StructureContent {

    /** The Igneens' war beacon. */
    public static final DeferredHolder<Block, WarBeaconBlock> BRASIER_DE_GUERRE = ModBlocks.BLOCKS.register(
            "brasier_de_guerre",
            () -> new WarBeaconBlock(Faction.IGNEEN, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(2.5f, 1200.0f)
                    .sound(SoundType.NETHER_BRICKS).lightLevel(state -> 14)
                    .noOcclusion()));

    /** The Myciliens' war beacon. */
    public static final DeferredHolder<Block, WarBeaconBlock> PILIER_DE_SPORES = ModBlocks.BLOCKS.register(
            "pilier_de_spores",
            () -> new WarBeaconBlock(Faction.MYCILIAN, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).strength(2.5f, 1200.0f)
                    .sound(SoundType.STEM).lightLevel(state -> 14)
                    .noOcclusion()));

    /** Glowing surface deposit of braise vive. */
    public static final DeferredHolder<Block, SurfaceDepositBlock> DEPOT_DE_BRAISE_VIVE =
            ModBlocks.BLOCKS.register(
                    "depot_de_braise_vive",
                    () -> new SurfaceDepositBlock(true, BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_ORANGE).noCollission().strength(0.3f)
                            .sound(SoundType.NETHER_GOLD_ORE).lightLevel(state -> 9)
                            .emissiveRendering((state, level, pos) -> true)
                            .pushReaction(PushReaction.DESTROY)));

    /** Glowing slime trail lying on the surface. */
    public static final DeferredHolder<Block, SurfaceDepositBlock> TRAINEE_DE_BAVE_LUMINEUSE =
            ModBlocks.BLOCKS.register(
                    "trainee_de_bave_lumineuse",
                    () -> new SurfaceDepositBlock(false, BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE).noCollission().strength(0.2f)
                            .sound(SoundType.HONEY_BLOCK).lightLevel(state -> 7)
                            .emissiveRendering((state, level, pos) -> true)
                            .pushReaction(PushReaction.DESTROY)));

    /**
     * Block item for the Igneen beacon. Being fire-resistant, it isn't destroyed by fire or lava
     * as a dropped item.
     */
    public static final DeferredHolder<Item, BlockItem> BRASIER_DE_GUERRE_ITEM = ModItems.ITEMS.register(
            "brasier_de_guerre",
            () -> new BlockItem(BRASIER_DE_GUERRE.get(), new Item.Properties().fireResistant()) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext context,
                                            List<Component> tooltip, TooltipFlag flag) {
                    // The key is tooltip.sydaza plus the block id, shown in gray. It is added
                    // whatever the flag, so it appears without advanced tooltips.
                    tooltip.add(Component.translatable("tooltip.sydaza.brasier_de_guerre")
                            .withStyle(ChatFormatting.GRAY));
                }
            });

    /**
     * Block item for the Mycilian beacon. Unlike the Igneen one it is not fire-resistant, and it
     * also shows one gray tooltip line.
     */
    public static final DeferredHolder<Item, BlockItem> PILIER_DE_SPORES_ITEM = ModItems.ITEMS.register(
            "pilier_de_spores",
            () -> new BlockItem(PILIER_DE_SPORES.get(), new Item.Properties()) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext context,
                                            List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.translatable("tooltip.sydaza.pilier_de_spores")
                            .withStyle(ChatFormatting.GRAY));
                }
            });

    /** The raiders' ledger. */
    public static final DeferredHolder<Item, RaiderLedgerItem> REGISTRE_DES_PILLARDS = ModItems.ITEMS.register(
            "registre_des_pillards",
            () -> new RaiderLedgerItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /** Igneen raid orders. */
    public static final DeferredHolder<Item, Item> ORDRES_DE_RAID_IGNEENS = ModItems.ITEMS.register(
            "ordres_de_raid_igneens",
            () -> lore(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON).fireResistant(),
                    "ordres_de_raid_igneens", 3, 0));

    /** Mycilian raid orders. */
    public static final DeferredHolder<Item, Item> ORDRES_DE_RAID_MYCILIENS = ModItems.ITEMS.register(
            "ordres_de_raid_myciliens",
            () -> lore(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON),
                    "ordres_de_raid_myciliens", 3, 0));

    /** The abyss lure, with 64 uses. */
    public static final DeferredHolder<Item, AbyssLureItem> LEURRE_DES_ABYSSES =
            ModItems.ITEMS.register(
                    "leurre_des_abysses",
                    () -> new AbyssLureItem(new Item.Properties().durability(64).rarity(Rarity.RARE)
                            .fireResistant()));

    /** The meteor compass. */
    public static final DeferredHolder<Item, MeteorCompassItem> BOUSSOLE_METEORIQUE =
            ModItems.ITEMS.register(
                    "boussole_meteorique",
                    () -> new MeteorCompassItem(new Item.Properties().stacksTo(1)
                            .rarity(Rarity.UNCOMMON).fireResistant()));

    /** Braise vive; also burns as furnace fuel for 2400 ticks. */
    public static final DeferredHolder<Item, Item> BRAISE_VIVE = ModItems.ITEMS.register(
            "braise_vive",
            () -> lore(new Item.Properties().fireResistant(), "braise_vive", 1, 2400));

    /** Codec of the abyss lure's loot modifier. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AbyssLureModifier>>
            ABYSS_LURE_MODIFIER = ModRegistries.LOOT_MODIFIERS.register(
            "leurre_des_abysses", () -> AbyssLureModifier.CODEC);

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private StructureContent() {}

    /** A plain item with {@code lines} tooltip lines and, if {@code burnTicks} is positive, that burn time. */
    private static Item lore(Item.Properties properties, String id, int lines, int burnTicks) {
        // Each call creates a new anonymous subclass that captures id, lines and burnTicks. Two
        // items built with the same id would therefore share tooltip keys.
        return new Item(properties) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context,
                                        List<Component> tooltip, TooltipFlag flag) {
                // Line 1 uses "tooltip.sydaza.<id>" and later lines add "_2", "_3". For the
                // raid orders (3 lines) that gives ordres_de_raid_igneens,
                // ordres_de_raid_igneens_2 and ordres_de_raid_igneens_3. With lines 0 no line is
                // added.
                for (int i = 1; i <= lines; i++) {
                    // The first line is gray and every later line is dark gray, so the raid orders
                    // show one gray line followed by two dark gray ones.
                    tooltip.add(Component.translatable("tooltip.sydaza." + id
                                    + (i == 1 ? "" : "_" + i))
                            .withStyle(i == 1 ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));
                }
            }

            // recipeType may be null, and it is passed through unchanged to the default.
            @Override
            public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) {
                // A burnTicks of zero or less defers to the base Item. The raid orders, built with
                // 0, burn as the base decides, while braise vive returns 2400 for every recipe
                // type.
                return burnTicks > 0 ? burnTicks : super.getBurnTime(stack, recipeType);
            }
        };
    }

    /** The war orders issued by the given faction. */
    public static Item raidOrders(Faction faction) {
        // Any faction other than IGNEEN, including null, gets the Mycilian orders. get() resolves
        // the registered item, so this must be called only after items are registered.
        return (faction == Faction.IGNEEN ? ORDRES_DE_RAID_IGNEENS : ORDRES_DE_RAID_MYCILIENS).get();
    }

    /**
     * Package-private, so only worldgen code can call it. The two surface-deposit blocks have no
     * block item in this class, so neither is added to a tab here.
     */
    static void init() {
        ModCreativeTabs.place(BRASIER_DE_GUERRE_ITEM, "blocs");
        ModCreativeTabs.place(PILIER_DE_SPORES_ITEM, "blocs");
        // The lure and compass go to equipment, while the ledger, both orders and braise vive go
        // to the miscellaneous tab below.
        ModCreativeTabs.place(LEURRE_DES_ABYSSES, "equipement");
        ModCreativeTabs.place(BOUSSOLE_METEORIQUE, "equipement");
        ModCreativeTabs.place(REGISTRE_DES_PILLARDS, "divers");
        ModCreativeTabs.place(ORDRES_DE_RAID_IGNEENS, "divers");
        ModCreativeTabs.place(ORDRES_DE_RAID_MYCILIENS, "divers");
        ModCreativeTabs.place(BRAISE_VIVE, "divers");
    }
}
