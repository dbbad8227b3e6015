/*
 * Declares the mod's food-related blocks and their block items as static holders queued on the
 * shared block and item deferred registers. Each supplier builds its object only when its registry
 * fires, so no block exists while this class initializes. Static initializers run in textual
 * order: the first block holders, then the old-id aliases, then more blocks, then block items
 * whose suppliers read their block holders. The ash gourd stems find the gourd, each other and the
 * seeds through resource keys built here rather than through holders. Calling the empty init()
 * loads the class and so queues all of these registrations.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class FoodBlocks {

    /**
     * Light is 3 only when the bed's AGE is 3 and 0 at any other age; the lambda reads AGE from
     * each block state, so AGE must be a property of this block's states or getValue fails.
     */
    public static final DeferredHolder<Block, TruffleBlock> TRUFFLE_BED =
        ModBlocks.BLOCKS.register("culture_de_truffe", () -> new TruffleBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .strength(0.6F)
                .randomTicks()
                .sound(SoundType.ROOTED_DIRT)
                .lightLevel(state -> state.getValue(TruffleBlock.AGE) == 3 ? 3 : 0)
        ));
    /**
     * Emits light equal to its AGE, so AGE 2 gives level 2; light levels run from 0 to 15, so
     * AGE's range must stay inside that span. No collision and instant breaking make it
     * walk-through, and pistons destroy it instead of moving it.
     */
    public static final DeferredHolder<Block, EdibleMossBlock> EDIBLE_MOSS =
        ModBlocks.BLOCKS.register("mousse_comestible", () -> new EdibleMossBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_CYAN)
                .noCollission()
                .instabreak()
                .randomTicks()
                .sound(SoundType.MOSS_CARPET)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> state.getValue(EdibleMossBlock.AGE))
        ));
    /**
     * Glows at level 6 only at AGE 3; like the moss it has no collision, breaks instantly and is
     * destroyed by pistons.
     */
    public static final DeferredHolder<Block, BasaltRootBlock> BASALT_ROOT_CROP =
        ModBlocks.BLOCKS.register("culture_de_racine_de_basalte", () -> new BasaltRootBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .noCollission()
                .instabreak()
                .randomTicks()
                .sound(SoundType.HANGING_ROOTS)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> state.getValue(BasaltRootBlock.AGE) == 3 ? 6 : 0)
        ));
    /**
     * These keys are plain ids, so the stem blocks can name the gourd and each other without their
     * instances existing yet; each path must stay equal to the matching register name below, since
     * renaming only one side leaves a key that resolves to nothing.
     */
    public static final ResourceKey<Block> ASH_GOURD_KEY = blockKey("courge_de_cendre");
    public static final ResourceKey<Block> ASH_GOURD_STEM_KEY = blockKey("tige_de_courge_de_cendre");
    public static final ResourceKey<Block> ATTACHED_ASH_GOURD_STEM_KEY = blockKey("tige_attachee_de_courge_de_cendre");
    /**
     * An item key, not a block key; it resolves only if an item is registered under this exact
     * path.
     */
    public static final ResourceKey<Item> ASH_GOURD_SEEDS_KEY =
        ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("sydaza", "graines_de_courge_de_cendre"));
    /**
     * Fixed light 6 in every state; a single strength value sets both hardness and blast
     * resistance to 1.0.
     */
    public static final DeferredHolder<Block, Block> ASH_GOURD =
        ModBlocks.BLOCKS.register("courge_de_cendre", () -> new Block(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .instrument(NoteBlockInstrument.DIDGERIDOO)
                .strength(1.0F)
                .sound(SoundType.WOOD)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> 6)
        ));
    /**
     * Takes the gourd key, the attached-stem key and the seeds key in that order, which differs
     * from the attached stem's order below, so each call's arguments must follow its own
     * constructor's parameters.
     */
    public static final DeferredHolder<Block, AshGourdStemBlock> ASH_GOURD_STEM =
        ModBlocks.BLOCKS.register("tige_de_courge_de_cendre", () -> new AshGourdStemBlock(
            ASH_GOURD_KEY,
            ATTACHED_ASH_GOURD_STEM_KEY,
            ASH_GOURD_SEEDS_KEY,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .noCollission()
                .randomTicks()
                .instabreak()
                .sound(SoundType.HARD_CROP)
                .pushReaction(PushReaction.DESTROY)
        ));
    /**
     * Unlike the growing stem it has no randomTicks, so it receives no random ticks.
     */
    public static final DeferredHolder<Block, AttachedAshGourdStemBlock> ATTACHED_ASH_GOURD_STEM =
        ModBlocks.BLOCKS.register("tige_attachee_de_courge_de_cendre", () -> new AttachedAshGourdStemBlock(
            ASH_GOURD_STEM_KEY,
            ASH_GOURD_KEY,
            ASH_GOURD_SEEDS_KEY,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .noCollission()
                .instabreak()
                .sound(SoundType.WOOD)
                .pushReaction(PushReaction.DESTROY)
        ));
    /**
     * Both saplings share UndergroundSaplingBlock and differ only by the Kind passed at
     * construction; each emits a fixed light of 5.
     */
    public static final DeferredHolder<Block, UndergroundSaplingBlock> GLOWCAP_SAPLING =
        ModBlocks.BLOCKS.register("pousse_d_arbre_champignon", () -> new UndergroundSaplingBlock(
            UndergroundSaplingBlock.Kind.GLOWCAP,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_CYAN)
                .noCollission()
                .randomTicks()
                .instabreak()
                .sound(SoundType.FUNGUS)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> 5)
        ));
    public static final DeferredHolder<Block, UndergroundSaplingBlock> WILLOW_SAPLING =
        ModBlocks.BLOCKS.register("pousse_de_saule_de_braise", () -> new UndergroundSaplingBlock(
            UndergroundSaplingBlock.Kind.EMBER_WILLOW,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .noCollission()
                .randomTicks()
                .instabreak()
                .sound(SoundType.GRASS)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> 5)
        ));
    public static final DeferredHolder<Block, Block> GLOWCAP_CAP =
        ModBlocks.BLOCKS.register("chapeau_d_arbre_champignon", () -> new Block(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_CYAN)
                .instrument(NoteBlockInstrument.BASS)
                .strength(0.2F)
                .sound(SoundType.WART_BLOCK)
                .lightLevel(state -> 10)
        ));
    /**
     * RotatedPillarBlock gives the log an axis property, so it can lie along any of the three
     * axes.
     */
    public static final DeferredHolder<Block, RotatedPillarBlock> WILLOW_LOG =
        ModBlocks.BLOCKS.register("bois_de_saule_de_braise", () -> new RotatedPillarBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .instrument(NoteBlockInstrument.BASS)
                .strength(2.0F)
                .sound(SoundType.NETHER_WOOD)
        ));
    /**
     * Cannot host mob spawns, does not suffocate or block vision and does not conduct redstone;
     * noOcclusion lets the faces of neighboring blocks render behind it.
     */
    public static final DeferredHolder<Block, EmberLeavesBlock> WILLOW_LEAVES =
        ModBlocks.BLOCKS.register("feuilles_de_saule_de_braise", () -> new EmberLeavesBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .strength(0.2F)
                .randomTicks()
                .sound(SoundType.AZALEA_LEAVES)
                .noOcclusion()
                .isValidSpawn((state, level, pos, type) -> false)
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos) -> false)
                .isRedstoneConductor((state, level, pos) -> false)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> 9)
        ));

    // Map former ids onto their current names so existing worlds keep their blocks and items.
    static {
        // Each pair maps the old id (first) onto the current one (second), both in the sydaza
        // namespace; the second id must be a registered name for old entries to resolve.
        alias("planches_de_saule_de_braise", "planches_calcinees");
        alias("escalier_de_saule_de_braise", "escalier_planches_calcinees");
        alias("dalle_de_saule_de_braise", "dalle_planches_calcinees");
    }

    public static final DeferredHolder<Block, FermentingBarrelBlock> BARREL =
        ModBlocks.BLOCKS.register("tonneau_de_fermentation", () -> new FermentingBarrelBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .instrument(NoteBlockInstrument.BASS)
                .strength(2.5F)
                .sound(SoundType.WOOD)
                .noOcclusion()
        ));
    /**
     * Same see-through, spawn-proof setup as the leaves, but without a push reaction, so pistons
     * move it as a normal block.
     */
    public static final DeferredHolder<Block, AquariumBlock> AQUARIUM =
        ModBlocks.BLOCKS.register("aquarium", () -> new AquariumBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.WATER)
                .strength(0.6F)
                .sound(SoundType.GLASS)
                .noOcclusion()
                .isValidSpawn((state, level, pos, type) -> false)
                .isRedstoneConductor((state, level, pos) -> false)
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos) -> false)
        ));
    /**
     * Hardness 1.5 with blast resistance 6.0, and it drops itself only when mined with the correct
     * tool.
     */
    public static final DeferredHolder<Block, FishPondBlock> FISH_POND =
        ModBlocks.BLOCKS.register("vivier", () -> new FishPondBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .requiresCorrectToolForDrops()
                .strength(1.5F, 6.0F)
                .sound(SoundType.STONE)
                .noOcclusion()
        ));
    /**
     * Item ids reuse the block ids, which is why alias() applies each mapping to both registers.
     * Nine blocks get a block item here; the truffle bed, edible moss, basalt root crop and both
     * stems get none from this class.
     */
    public static final DeferredHolder<Item, BlockItem> ASH_GOURD_ITEM =
        blockItem("courge_de_cendre", ASH_GOURD);
    public static final DeferredHolder<Item, BlockItem> GLOWCAP_SAPLING_ITEM =
        blockItem("pousse_d_arbre_champignon", GLOWCAP_SAPLING);
    public static final DeferredHolder<Item, BlockItem> WILLOW_SAPLING_ITEM =
        blockItem("pousse_de_saule_de_braise", WILLOW_SAPLING);
    public static final DeferredHolder<Item, BlockItem> GLOWCAP_CAP_ITEM =
        blockItem("chapeau_d_arbre_champignon", GLOWCAP_CAP);
    public static final DeferredHolder<Item, BlockItem> WILLOW_LOG_ITEM =
        blockItem("bois_de_saule_de_braise", WILLOW_LOG);
    public static final DeferredHolder<Item, BlockItem> WILLOW_LEAVES_ITEM =
        blockItem("feuilles_de_saule_de_braise", WILLOW_LEAVES);
    public static final DeferredHolder<Item, BlockItem> BARREL_ITEM =
        blockItem("tonneau_de_fermentation", BARREL);
    public static final DeferredHolder<Item, BlockItem> AQUARIUM_ITEM =
        blockItem("aquarium", AQUARIUM);
    public static final DeferredHolder<Item, BlockItem> FISH_POND_ITEM =
        blockItem("vivier", FISH_POND);

    private FoodBlocks() {
    }

    /**
     * Has no body; calling it forces class initialization, which runs the static initializers
     * above and queues the registrations, and that must happen before the registers fire.
     */
    public static void init() {
    }

    /**
     * This builds an id in the sydaza namespace without registering it; the path must match a
     * register call for the key to resolve.
     */
    private static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", path));
    }

    /**
     * Adds the same old-to-new mapping to both the block and item registers, because the renamed
     * entries share one id across the two.
     */
    private static void alias(String from, String to) {
        ResourceLocation old = ResourceLocation.fromNamespaceAndPath("sydaza", from);
        ResourceLocation now = ResourceLocation.fromNamespaceAndPath("sydaza", to);
        ModBlocks.BLOCKS.addAlias(old, now);
        ModItems.ITEMS.addAlias(old, now);
    }

    /**
     * The supplier captures the holder and calls get() only when the item registry fires, so the
     * block must be registered by then; the block registry fires before the item registry.
     */
    private static DeferredHolder<Item, BlockItem> blockItem(String id, DeferredHolder<Block, ? extends Block> block) {
        return ModItems.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
