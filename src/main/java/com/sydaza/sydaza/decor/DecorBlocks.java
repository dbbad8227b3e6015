/*
 * Registers the mod's decorative blocks and their items in the deferred registers ModBlocks.BLOCKS
 * and ModItems.ITEMS while the class initialises, which init() triggers. The helpers block, tall
 * and blockOnly pair each block id with an item type. stoneSet and woodSet build whole families
 * that share one properties recipe, and static initialiser blocks add the torch items, one
 * tapestry per LoreTheme and id aliases. Every block and item is built lazily from a supplier, so
 * lookups between entries such as stair base states, dropsLike targets and torch counterparts
 * happen only when the registries run those suppliers. Static fields and blocks initialise in
 * textual order, which is why some members must stay below the fields they read.
 */
package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.StatueBlock;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BedItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Decorative building blocks: stone and wood families, furniture, beds, torches,
 * lamps, standards, statues, tapestries, the display case and mine-cart pieces.
 *
 * Colour themes: MYCILIEN (cyan — mushroom wood, sporite stone) and IGNEEN
 * (volcanic — charred wood, basalt, orange).
 */
public final class DecorBlocks {
    /**
     * The class holds only static registrations, so it is never instantiated.
     */
    private DecorBlocks() {
    }

    /** Registers a block together with a plain {@link BlockItem}. */
    private static <B extends Block> DeferredHolder<Block, B> block(String id, Supplier<B> supplier) {
        // The block is registered first so its holder exists for the item supplier on the next
        // line.
        DeferredHolder<Block, B> holder = ModBlocks.BLOCKS.register(id, supplier);
        // holder.get() stays inside the item supplier because the holder only resolves after the
        // block registry has been filled. Reading it eagerly here would happen before the block
        // exists. The item reuses the block's id.
        ModItems.ITEMS.register(id, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }

    /**
     * Same pairing as the two-argument overload, but the item carries a Rarity; the statues use it
     * to mark rare, uncommon and epic pieces.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(String id, Supplier<B> supplier, Rarity rarity) {
        DeferredHolder<Block, B> holder = ModBlocks.BLOCKS.register(id, supplier);
        ModItems.ITEMS.register(id, () -> new BlockItem(holder.get(), new Item.Properties().rarity(rarity)));
        return holder;
    }

    /** A block without its own item (the caller registers a custom item where needed, e.g. a sign). */
    private static <B extends Block> DeferredHolder<Block, B> blockOnly(String id, Supplier<B> supplier) {
        // Nothing is registered in the item registry here. Callers that need an item register it
        // under the same id themselves (doors, signs, beds, torches), and the cart cargo block
        // keeps none.
        return ModBlocks.BLOCKS.register(id, supplier);
    }

    /** Registers a 2-high block with a {@link DoubleHighBlockItem} stacking to 16. */
    private static <B extends Block> DeferredHolder<Block, B> tall(String id, Supplier<B> supplier) {
        // Two-tall blocks (standards, tapestries) use the vanilla double-high item type, as doors
        // do.
        DeferredHolder<Block, B> holder = ModBlocks.BLOCKS.register(id, supplier);
        // Caps the stack at 16 instead of the default 64.
        ModItems.ITEMS.register(id, () -> new DoubleHighBlockItem(holder.get(), new Item.Properties().stacksTo(16)));
        return holder;
    }

    /* ----------------------------- Stone family ----------------------------- */

    public record StoneSet(
            DeferredHolder<Block, Block> base,
            DeferredHolder<Block, StairBlock> stairs,
            DeferredHolder<Block, SlabBlock> slab,
            DeferredHolder<Block, WallBlock> wall,
            DeferredHolder<Block, Block> chiseled,
            DeferredHolder<Block, Block> cracked) {
    }

    /**
     * Builds six blocks and items from one base id, e.g. "briques_de_sporite" gives
     * briques_de_sporite, escalier_briques_de_sporite, dalle_briques_de_sporite,
     * muret_briques_de_sporite, briques_de_sporite_taillees and briques_de_sporite_craquelees.
     */
    private static StoneSet stoneSet(String base, MapColor color, net.minecraft.world.level.block.SoundType sound) {
        // A supplier is used instead of one Properties object because the vanilla builder methods
        // mutate and return the same instance. Each block gets a fresh copy, so the wall's
        // forceSolidOn does not leak into its siblings. The 2.0/6.0 strength is destroy time and
        // explosion resistance.
        java.util.function.Supplier<BlockBehaviour.Properties> p = () -> BlockBehaviour.Properties.of()
                .mapColor(color)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(2.0F, 6.0F)
                .sound(sound);
        // The base block is registered before the stairs because the stair supplier reads its
        // default state. That read only works once the base block has been created.
        DeferredHolder<Block, Block> baseBlock = block(base, () -> new Block(p.get()));
        // The record's argument order must match its component order: base, stairs, slab, wall,
        // chiseled, cracked.
        return new StoneSet(baseBlock,
                block("escalier_" + base, () -> new StairBlock(baseBlock.get().defaultBlockState(), p.get())),
                block("dalle_" + base, () -> new SlabBlock(p.get())),
                block("muret_" + base, () -> new WallBlock(p.get().forceSolidOn())),
                block(base + "_taillees", () -> new Block(p.get())),
                block(base + "_craquelees", () -> new Block(p.get())));
    }

    /**
     * Each call registers six blocks plus six items; the map colour and sound are the only
     * differences between the two sets.
     */
    public static final StoneSet SPORITE_BRICKS = stoneSet("briques_de_sporite", MapColor.COLOR_CYAN, SoundType.DEEPSLATE_BRICKS);
    public static final StoneSet BASALT_BRICKS = stoneSet("briques_de_basalte_igneen", MapColor.COLOR_BLACK, SoundType.BASALT);

    /* ------------------------------ Wood family ----------------------------- */

    public record WoodSet(
            DeferredHolder<Block, Block> planks,
            DeferredHolder<Block, StairBlock> stairs,
            DeferredHolder<Block, SlabBlock> slab,
            DeferredHolder<Block, FenceBlock> fence,
            DeferredHolder<Block, FenceGateBlock> gate,
            DeferredHolder<Block, DoorBlock> door,
            DeferredHolder<Block, TrapDoorBlock> trapdoor,
            DeferredHolder<Block, ButtonBlock> button,
            DeferredHolder<Block, PressurePlateBlock> plate,
            DeferredHolder<Block, StandingSignBlock> sign,
            DeferredHolder<Block, WallSignBlock> wallSign) {
    }

    /**
     * ids must hold at least eleven entries in the order listed above MUSHROOM_WOOD; a shorter
     * array throws ArrayIndexOutOfBoundsException while the class initialises. The WoodType and
     * BlockSetType arrive as suppliers, so DecorWood is only read when a block is actually
     * constructed.
     */
    private static WoodSet woodSet(String[] ids, MapColor color, net.minecraft.world.level.block.SoundType sound,
            java.util.function.Supplier<WoodType> woodType, java.util.function.Supplier<BlockSetType> setType) {
        // A fresh Properties per call keeps per-block overrides apart: the door's and trapdoor's
        // strength(3.0F) and noOcclusion, and the gate's forceSolidOn.
        java.util.function.Supplier<BlockBehaviour.Properties> p = () -> BlockBehaviour.Properties.of()
                .mapColor(color).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(sound);
        // The planks are registered first because the stair supplier reads their default state.
        DeferredHolder<Block, Block> planks = block(ids[0], () -> new Block(p.get()));
        DeferredHolder<Block, StairBlock> stairs = block(ids[1], () -> new StairBlock(planks.get().defaultBlockState(), p.get()));
        DeferredHolder<Block, SlabBlock> slab = block(ids[2], () -> new SlabBlock(p.get()));
        DeferredHolder<Block, FenceBlock> fence = block(ids[3], () -> new FenceBlock(p.get()));
        DeferredHolder<Block, FenceGateBlock> gate = block(ids[4], () -> new FenceGateBlock(woodType.get(), p.get().forceSolidOn()));
        // The door goes through blockOnly because its item is registered by hand on the next line.
        // strength(3.0F) sets both hardness and resistance to 3.0, and PushReaction.DESTROY makes
        // a piston break it instead of moving it.
        DeferredHolder<Block, DoorBlock> door = blockOnly(ids[5], () -> new DoorBlock(setType.get(),
                p.get().strength(3.0F).noOcclusion().pushReaction(PushReaction.DESTROY)));
        // Unlike tall(), no stack limit is set here, so the door item keeps the default stack
        // size.
        ModItems.ITEMS.register(ids[5], () -> new DoubleHighBlockItem(door.get(), new Item.Properties()));
        // The trapdoor registers a plain BlockItem; its spawn predicate always answers false, so
        // no mob can spawn on top of it.
        DeferredHolder<Block, TrapDoorBlock> trapdoor = block(ids[6], () -> new TrapDoorBlock(setType.get(),
                p.get().strength(3.0F).noOcclusion().isValidSpawn((s, g, pos, e) -> Blocks.never(s, g, pos, e))));
        // 30 is how many ticks the button stays pressed. Its properties are built fresh rather
        // than from p, so it has no map colour or instrument.
        DeferredHolder<Block, ButtonBlock> button = block(ids[7], () -> new ButtonBlock(setType.get(), 30,
                BlockBehaviour.Properties.of().noCollission().strength(0.5F).sound(sound).pushReaction(PushReaction.DESTROY)));
        DeferredHolder<Block, PressurePlateBlock> plate = block(ids[8], () -> new PressurePlateBlock(setType.get(),
                BlockBehaviour.Properties.of().mapColor(color).forceSolidOn().instrument(NoteBlockInstrument.BASS)
                        .noCollission().strength(0.5F).sound(sound).pushReaction(PushReaction.DESTROY)));
        // Both sign blocks skip block(); a single SignItem covers the two of them.
        DeferredHolder<Block, StandingSignBlock> sign = blockOnly(ids[9], () -> new StandingSignBlock(woodType.get(),
                BlockBehaviour.Properties.of().mapColor(color).forceSolidOn().instrument(NoteBlockInstrument.BASS)
                        .noCollission().strength(1.0F).sound(sound)));
        // dropsLike reads sign.get() when the wall sign is constructed, so breaking a wall sign
        // yields the standing sign's drop. The standing sign is registered first for that reason.
        DeferredHolder<Block, WallSignBlock> wallSign = blockOnly(ids[10], () -> new WallSignBlock(woodType.get(),
                BlockBehaviour.Properties.of().mapColor(color).forceSolidOn().instrument(NoteBlockInstrument.BASS)
                        .noCollission().strength(1.0F).sound(sound).dropsLike(sign.get())));
        // The item is registered under the standing sign's id (ids[9]) and can place either the
        // standing or the wall variant; the wall id ids[10] gets no item. Sign stacks stop at 16.
        ModItems.ITEMS.register(ids[9], () -> new SignItem(new Item.Properties().stacksTo(16),
                sign.get(), wallSign.get()));
        return new WoodSet(planks, stairs, slab, fence, gate, door, trapdoor, button, plate, sign, wallSign);
    }

    // ids: planks, stairs, slab, fence, fence_gate, door, trapdoor, button, pressure_plate, sign, wall_sign.
    public static final WoodSet MUSHROOM_WOOD = woodSet(new String[] {
            "planches_de_champignon", "escalier_planches_de_champignon", "dalle_planches_de_champignon",
            "barriere_de_champignon", "portillon_de_champignon", "porte_de_champignon",
            "trappe_de_champignon", "bouton_de_champignon", "plaque_de_pression_de_champignon",
            "panneau_de_champignon", "panneau_mural_de_champignon" },
            MapColor.COLOR_LIGHT_GRAY, SoundType.WOOD, () -> DecorWood.MUSHROOM, () -> DecorWood.MUSHROOM_SET);
    /**
     * Same layout as MUSHROOM_WOOD: darker map colour, nether-wood sounds, and DecorWood's charred
     * types.
     */
    public static final WoodSet CHARRED_WOOD = woodSet(new String[] {
            "planches_calcinees", "escalier_planches_calcinees", "dalle_planches_calcinees",
            "barriere_calcinee", "portillon_calcine", "porte_calcinee",
            "trappe_calcinee", "bouton_calcine", "plaque_de_pression_calcinee",
            "panneau_calcine", "panneau_mural_calcine" },
            MapColor.COLOR_BLACK, SoundType.NETHER_WOOD, () -> DecorWood.CHARRED, () -> DecorWood.CHARRED_SET);

    /* ------------------------------- Furnishing ------------------------------ */

    /** Shared furniture properties: wood-like, non-occluding. */
    private static BlockBehaviour.Properties furniture(MapColor color, net.minecraft.world.level.block.SoundType sound) {
        // Each call returns a new Properties object, so the furniture blocks never share a mutated
        // instance. Strength 2.0/3.0 matches the planks.
        return BlockBehaviour.Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS)
                .strength(2.0F, 3.0F).sound(sound).noOcclusion();
    }

    public static final DeferredHolder<Block, TableBlock> MYCILIAN_TABLE =
            block("table_mycilienne", () -> new TableBlock(furniture(MapColor.COLOR_CYAN, SoundType.WOOD)));
    public static final DeferredHolder<Block, TableBlock> IGNEEN_TABLE =
            block("table_igneenne", () -> new TableBlock(furniture(MapColor.COLOR_BLACK, SoundType.NETHER_WOOD)));
    public static final DeferredHolder<Block, ChairBlock> MYCILIAN_CHAIR =
            block("chaise_mycilienne", () -> new ChairBlock(furniture(MapColor.COLOR_CYAN, SoundType.WOOD)));
    public static final DeferredHolder<Block, ChairBlock> IGNEEN_CHAIR =
            block("chaise_igneenne", () -> new ChairBlock(furniture(MapColor.COLOR_BLACK, SoundType.NETHER_WOOD)));
    public static final DeferredHolder<Block, ShelfBlock> MYCILIAN_SHELF =
            block("etagere_mycilienne", () -> new ShelfBlock(furniture(MapColor.COLOR_CYAN, SoundType.WOOD)));
    public static final DeferredHolder<Block, ShelfBlock> IGNEEN_SHELF =
            block("etagere_igneenne", () -> new ShelfBlock(furniture(MapColor.COLOR_BLACK, SoundType.NETHER_WOOD)));

    // Faction beds, each with a single-stack BedItem.
    private static DeferredHolder<Block, PeopleBedBlock> bed(String id, DyeColor color, MapColor mapColor) {
        // Bed blocks need BedItem rather than the plain item block() would register, hence
        // blockOnly. The DyeColor is handed to the bed block, while mapColor only tints it on
        // maps.
        DeferredHolder<Block, PeopleBedBlock> holder = blockOnly(id, () -> new PeopleBedBlock(
                color, BlockBehaviour.Properties.of().mapColor(mapColor).sound(SoundType.WOOD)
                        .strength(0.2F).noOcclusion().pushReaction(PushReaction.DESTROY)));
        // Beds stack to 1.
        ModItems.ITEMS.register(id, () -> new BedItem(holder.get(), new Item.Properties().stacksTo(1)));
        return holder;
    }

    /**
     * CYAN dye with a cyan map colour for the Mycilian bed; the Igneen bed below uses ORANGE for
     * both.
     */
    public static final DeferredHolder<Block, PeopleBedBlock> MYCILIAN_BED =
            bed("lit_mycilien", DyeColor.CYAN, MapColor.COLOR_CYAN);
    public static final DeferredHolder<Block, PeopleBedBlock> IGNEEN_BED =
            bed("lit_igneen", DyeColor.ORANGE, MapColor.COLOR_ORANGE);

    /* ------------------------------- Torches -------------------------------- */

    /** Shared no-collision torch properties; {@code light} is 15 when lit, 0 when out. */
    private static BlockBehaviour.Properties torch(int light, net.minecraft.world.level.block.SoundType sound) {
        // The light lambda ignores the state and returns the captured value, so every state of a
        // lit torch emits 15 and every state of an extinguished one emits 0.
        return BlockBehaviour.Properties.of().noCollission().instabreak()
                .lightLevel(s -> light).sound(sound).pushReaction(PushReaction.DESTROY);
    }

    // Lit and extinguished torches; each one points at its counterpart.
    public static final DeferredHolder<Block, PeopleTorchBlock> EMBER_TORCH =
            blockOnly("torche_de_braise", () -> new PeopleTorchBlock(
                    PeopleTorch.Kind.EMBER, true, () -> DecorBlocks.EMBER_TORCH_OUT.get(), torch(15, SoundType.WOOD)));
    /**
     * The counterpart lambdas name fields by their class, as in DecorBlocks.EMBER_WALL_TORCH_OUT.
     * A simple name for a field declared further down would be an illegal forward reference in a
     * static initialiser. The value is read only when the supplier runs. The wall torch drops like
     * the standing torch, so both placements give back the same item.
     */
    public static final DeferredHolder<Block, PeopleWallTorchBlock> EMBER_WALL_TORCH =
            blockOnly("torche_de_braise_murale", () -> new PeopleWallTorchBlock(
                    PeopleTorch.Kind.EMBER, true, () -> DecorBlocks.EMBER_WALL_TORCH_OUT.get(),
                    torch(15, SoundType.WOOD).dropsLike(EMBER_TORCH.get())));
    /**
     * The extinguished standing torch points back to the lit one and emits no light (torch(0,
     * ...)).
     */
    public static final DeferredHolder<Block, PeopleTorchBlock> EMBER_TORCH_OUT =
            blockOnly("torche_de_braise_eteinte", () -> new PeopleTorchBlock(
                    PeopleTorch.Kind.EMBER, false, () -> DecorBlocks.EMBER_TORCH.get(), torch(0, SoundType.WOOD)));
    /**
     * The extinguished wall torch drops like the extinguished standing torch, so breaking it
     * yields the extinguished item, not the lit one.
     */
    public static final DeferredHolder<Block, PeopleWallTorchBlock> EMBER_WALL_TORCH_OUT =
            blockOnly("torche_de_braise_eteinte_murale", () -> new PeopleWallTorchBlock(
                    PeopleTorch.Kind.EMBER, false, () -> DecorBlocks.EMBER_WALL_TORCH.get(),
                    torch(0, SoundType.WOOD).dropsLike(EMBER_TORCH_OUT.get())));
    /**
     * The spore torches repeat the ember quartet with SoundType.FUNGUS and PeopleTorch.Kind.SPORE.
     */
    public static final DeferredHolder<Block, PeopleTorchBlock> SPORE_TORCH =
            blockOnly("torche_de_spores", () -> new PeopleTorchBlock(
                    PeopleTorch.Kind.SPORE, true, () -> DecorBlocks.SPORE_TORCH_OUT.get(), torch(15, SoundType.FUNGUS)));
    public static final DeferredHolder<Block, PeopleWallTorchBlock> SPORE_WALL_TORCH =
            blockOnly("torche_de_spores_murale", () -> new PeopleWallTorchBlock(
                    PeopleTorch.Kind.SPORE, true, () -> DecorBlocks.SPORE_WALL_TORCH_OUT.get(),
                    torch(15, SoundType.FUNGUS).dropsLike(SPORE_TORCH.get())));
    /**
     * Lit/extinguished pairing as for the ember torches: each points at the other through a
     * qualified-name supplier.
     */
    public static final DeferredHolder<Block, PeopleTorchBlock> SPORE_TORCH_OUT =
            blockOnly("torche_de_spores_eteinte", () -> new PeopleTorchBlock(
                    PeopleTorch.Kind.SPORE, false, () -> DecorBlocks.SPORE_TORCH.get(), torch(0, SoundType.FUNGUS)));
    public static final DeferredHolder<Block, PeopleWallTorchBlock> SPORE_WALL_TORCH_OUT =
            blockOnly("torche_de_spores_eteinte_murale", () -> new PeopleWallTorchBlock(
                    PeopleTorch.Kind.SPORE, false, () -> DecorBlocks.SPORE_WALL_TORCH.get(),
                    torch(0, SoundType.FUNGUS).dropsLike(SPORE_TORCH_OUT.get())));

    // One item per torch pair, placing the standing or the wall variant.
    static {
        // This block must stay below the torch fields: it names them by simple name, which Java
        // only allows after their declaration. Items go under the standing ids only, so the wall
        // ids have none. Direction.DOWN is the attachment face of the standing variant, as for
        // vanilla torches.
        ModItems.ITEMS.register("torche_de_braise", () -> new StandingAndWallBlockItem(
                EMBER_TORCH.get(), EMBER_WALL_TORCH.get(), new Item.Properties(), Direction.DOWN));
        ModItems.ITEMS.register("torche_de_braise_eteinte", () -> new StandingAndWallBlockItem(
                EMBER_TORCH_OUT.get(), EMBER_WALL_TORCH_OUT.get(), new Item.Properties(), Direction.DOWN));
        ModItems.ITEMS.register("torche_de_spores", () -> new StandingAndWallBlockItem(
                SPORE_TORCH.get(), SPORE_WALL_TORCH.get(), new Item.Properties(), Direction.DOWN));
        ModItems.ITEMS.register("torche_de_spores_eteinte", () -> new StandingAndWallBlockItem(
                SPORE_TORCH_OUT.get(), SPORE_WALL_TORCH_OUT.get(), new Item.Properties(), Direction.DOWN));
    }

    /* ------------------------------ Lamps ---------------------------------- */

    public static final DeferredHolder<Block, HangingLampBlock> SPORE_LAMP =
            block("lampe_a_spores", () -> new HangingLampBlock(PeopleTorch.Kind.SPORE, lamp(MapColor.COLOR_CYAN)));
    /**
     * lamp() is a method, so calling it from a field declared above it is fine. Only fields have
     * forward-reference limits.
     */
    public static final DeferredHolder<Block, HangingLampBlock> EMBER_LAMP =
            block("lanterne_ignee", () -> new HangingLampBlock(PeopleTorch.Kind.EMBER, lamp(MapColor.COLOR_ORANGE)));

    private static BlockBehaviour.Properties lamp(MapColor color) {
        // strength(3.5F) sets both hardness and resistance. The light lambda returns 15 for every
        // state, so the lamps cannot be dimmed through block state.
        return BlockBehaviour.Properties.of().mapColor(color).forceSolidOn().strength(3.5F)
                .sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion().pushReaction(PushReaction.DESTROY);
    }

    /* ------------------------------ Standards -------------------------------- */

    // Two-tall faction standards.
    public static final DeferredHolder<Block, StandardBlock> MYCILIAN_STANDARD =
            tall("etendard_mycilien", () -> new StandardBlock(
                    Faction.MYCILIAN,
                    standard(MapColor.COLOR_CYAN, SoundType.WOOD)));
    /**
     * Registered through tall(), so the item is a double-high item stacking to 16.
     */
    public static final DeferredHolder<Block, StandardBlock> IGNEEN_STANDARD =
            tall("etendard_igneen", () -> new StandardBlock(
                    Faction.IGNEEN,
                    standard(MapColor.COLOR_ORANGE, SoundType.NETHER_WOOD)));

    private static BlockBehaviour.Properties standard(MapColor color, net.minecraft.world.level.block.SoundType sound) {
        // No requiresCorrectToolForDrops, so the standards drop when broken with any tool.
        return BlockBehaviour.Properties.of().mapColor(color).strength(1.0F).sound(sound).noOcclusion()
                .pushReaction(PushReaction.DESTROY);
    }

    /* ------------------------- Collection pedestals -------------------------- */

    public static final DeferredHolder<Block, StatueBlock> GUARDIAN_STATUE =
            block("statue_du_gardien", () -> new StatueBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).requiresCorrectToolForDrops()
                    .strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE).lightLevel(s -> 4).noOcclusion()),
                    Rarity.RARE);

    /** A standing hero figure. */
    public static final DeferredHolder<Block, HeroStatueBlock> HERO_STATUE =
            block("statue_du_heros", () -> new HeroStatueBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).requiresCorrectToolForDrops()
                    .strength(2.0F, 6.0F).sound(SoundType.STONE).noOcclusion()),
                    Rarity.UNCOMMON);
    /**
     * The highest-tier statue: light 8 instead of the guardian's 4, resistance 9.0 instead of 6.0,
     * and an EPIC item.
     */
    public static final DeferredHolder<Block, StatueBlock> ANCIENT_STATUE =
            block("statue_de_l_ancien", () -> new StatueBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).requiresCorrectToolForDrops()
                    .strength(3.0F, 9.0F).sound(SoundType.DEEPSLATE).lightLevel(s -> 8).noOcclusion()),
                    Rarity.EPIC);

    /* ------------------------------ Tapestries ------------------------------ */

    /** One 2-tall {@link TapestryBlock} per {@link LoreTheme}, registered under the theme's block id. */
    public static final Map<LoreTheme, DeferredHolder<Block, TapestryBlock>> TAPESTRIES =
            new EnumMap<>(LoreTheme.class);

    static {
        // TAPESTRIES is declared above this block, so the EnumMap exists before the first put. An
        // EnumMap keeps its keys in enum ordinal order, so iteration follows LoreTheme's
        // declaration order.
        for (LoreTheme theme : LoreTheme.values()) {
            // The loop variable theme is effectively final per iteration, so each supplier builds
            // the tapestry for its own theme. ignitedByLava lets nearby lava set it on fire, and
            // tall() gives each one a double-high item stacking to 16.
            TAPESTRIES.put(theme, tall(theme.blockId(), () -> new TapestryBlock(theme,
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F)
                            .sound(SoundType.WOOL).noOcclusion().ignitedByLava()
                            .pushReaction(PushReaction.DESTROY))));
        }
    }

    /* --------------------------- Display cases ----------------------------- */

    /** Glass display case; neither blocks view nor suffocates. */
    public static final DeferredHolder<Block, DisplayCaseBlock> DISPLAY_CASE =
            block("vitrine", () -> new DisplayCaseBlock(displayCase(MapColor.STONE)));

    private static BlockBehaviour.Properties displayCase(MapColor color) {
        // Turning off view blocking and suffocation matches the non-occluding glass model, so the
        // case does not darken vision or hurt a player inside it.
        return BlockBehaviour.Properties.of().mapColor(color).strength(1.5F, 6.0F)
                .sound(SoundType.GLASS).noOcclusion()
                .isViewBlocking((s, g, p) -> false).isSuffocating((s, g, p) -> false);
    }

    /* ------------------------- Identity remapping -------------------------- */

    // Old block and item ids resolve to their current replacements.
    static {
        // Each alias maps an old id to a current one in both the block and the item registry, so
        // old saves and stacks resolve to the replacement.
        alias("lanterne_de_luciole", "lumiere_en_pot");
        alias("lampe_a_spores_suspendue", "lampe_a_spores");
        alias("lanterne_ignee_suspendue", "lanterne_ignee");
        // Two former per-faction display cases both collapse into the single "vitrine" block.
        alias("vitrine_mycilienne", "vitrine");
        alias("vitrine_igneenne", "vitrine");

    }

    /* ------------------------------ Minecarts ------------------------------- */

    public static final DeferredHolder<Block, MineRailBlock> MINE_RAIL =
            block("rail_de_mine", () -> new MineRailBlock(BlockBehaviour.Properties.of()
                    .noCollission().strength(0.7F).sound(SoundType.METAL)));

    /** Cart cargo block; registered without an item and without a loot table. */
    public static final DeferredHolder<Block, CartLoadBlock> CART_LOAD =
            blockOnly("chargement_de_wagonnet", () -> new CartLoadBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(0.5F).noLootTable().noOcclusion()
                    .sound(SoundType.GRAVEL)));

    /**
     * An item with no block behind it, registered straight into the item register; ore carts stack
     * to 1.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, OreCartItem> ORE_CART_ITEM =
            ModItems.ITEMS.register("wagonnet_de_minerai",
                    () -> new OreCartItem(new Item.Properties().stacksTo(1)));


    /**
     * Both ids use the fixed namespace "sydaza", which must match the mod id the registers use.
     */
    private static void alias(String from, String to) {
        ResourceLocation oldId = ResourceLocation.fromNamespaceAndPath("sydaza", from);
        ResourceLocation newId = ResourceLocation.fromNamespaceAndPath("sydaza", to);
        // The same pair goes into both registers because every aliased id here was both a block
        // and an item.
        ModBlocks.BLOCKS.addAlias(oldId, newId);
        ModItems.ITEMS.addAlias(oldId, newId);
    }

    /** Forces the class to load so the static registrations above run; the body is intentionally empty. */
    public static void init() {
    }
}
