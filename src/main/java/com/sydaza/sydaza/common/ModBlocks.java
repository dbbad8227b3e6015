/*
 * Registers every block of the mod into one deferred block register under the "sydaza" namespace:
 * two crops, two soils with their tilled forms, a glowing mushroom and glowing roots, three
 * unbreakable blocks with no drops, then one stair and one slab for each mushroom material. Each
 * holder keeps a factory, and the block and its properties are built only when the register is
 * processed, so call get() on a holder only after that. Static initialisation follows textual
 * order, so the static block adds the stairs and slabs after all the single blocks above it. For
 * any holder to resolve, BLOCKS has to be registered with the mod event bus.
 */
package com.sydaza.sydaza.common;

import com.sydaza.sydaza.colony.ColonyHeartBlock;
import com.sydaza.sydaza.farming.AshSoilBlock;
import com.sydaza.sydaza.farming.DeepWheatCropBlock;
import com.sydaza.sydaza.farming.EmberPepperCropBlock;
import com.sydaza.sydaza.farming.ForgeAltarBlock;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.sydaza.sydaza.farming.LuminousRootsBlock;
import com.sydaza.sydaza.farming.ResonantSoilBlock;
import com.sydaza.sydaza.farming.SporeAltarBlock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All Sydaza blocks: crops, soils, altars and decorative plants, then stairs and slabs
 * for each mushroom block material.
 */
public final class ModBlocks {
    /**
     * Every block here registers under the "sydaza" namespace. The factories below run only
     * when this register is processed, not when the class loads.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "sydaza");

    /**
     * The light level rises with crop age: AGE times 2 gives 0 at age 0 and 14 at age 7, the top
     * of the vanilla CropBlock age range. The block's states therefore have to carry
     * CropBlock.AGE. Random ticks drive growth, and PushReaction.DESTROY makes a piston break the
     * crop instead of moving it.
     */
    public static final DeferredHolder<Block, EmberPepperCropBlock> EMBER_PEPPER_CROP = BLOCKS.register(
            "piment_de_braise",
            () -> new EmberPepperCropBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .noCollission()
                    .randomTicks()
                    .instabreak()
                    .sound(SoundType.CROP)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> state.getValue(CropBlock.AGE) * 2))
    );

    /**
     * Uses the same age-to-light formula as the ember pepper, so a ripe plant also gives light 14.
     */
    public static final DeferredHolder<Block, DeepWheatCropBlock> DEEP_WHEAT_CROP = BLOCKS.register(
            "ble_des_trefonds",
            () -> new DeepWheatCropBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission()
                    .randomTicks()
                    .instabreak()
                    .sound(SoundType.CROP)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> state.getValue(CropBlock.AGE) * 2))
    );

    /**
     * A single-argument strength sets hardness and blast resistance to the same value, here 0.6
     * for both.
     */
    public static final DeferredHolder<Block, ResonantSoilBlock> RESONANT_SOIL = BLOCKS.register(
            "terreau_sporal",
            () -> new ResonantSoilBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(0.6f)
                    .sound(SoundType.SCULK))
    );

    /**
     * A plain Block with no behaviour of its own; it copies the untilled soil's colour, strength
     * and sound.
     */
    public static final DeferredHolder<Block, Block> TILLED_RESONANT_SOIL = BLOCKS.register(
            "terreau_sporal_laboure",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(0.6f)
                    .sound(SoundType.SCULK))
    );

    /**
     * Like the resonant soil, hardness and resistance are both 0.6, with a different colour and
     * sound.
     */
    public static final DeferredHolder<Block, AshSoilBlock> ASH_SOIL = BLOCKS.register(
            "cendre_volcanique",
            () -> new AshSoilBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(0.6f)
                    .sound(SoundType.NETHERRACK))
    );

    /**
     * The tilled form is again a plain Block with the same properties as its untilled ash soil.
     */
    public static final DeferredHolder<Block, Block> TILLED_ASH_SOIL = BLOCKS.register(
            "cendre_volcanique_labouree",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(0.6f)
                    .sound(SoundType.NETHERRACK))
    );

    /**
     * Gives a constant light of 13 in every state. noOcclusion keeps the faces of neighbouring
     * blocks from being culled behind it.
     */
    public static final DeferredHolder<Block, GlowCapBlock> GLOW_CAP = BLOCKS.register(
            "champignon_lumineux",
            () -> new GlowCapBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .noCollission()
                    .instabreak()
                    .noOcclusion()
                    .sound(SoundType.FUNGUS)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> 13))
    );

    /**
     * Hardness -1 makes the block unbreakable by mining, and resistance 3,600,000 stops
     * explosions. noLootTable means it drops nothing, and PushReaction.BLOCK stops pistons from
     * moving it.
     */
    public static final DeferredHolder<Block, ColonyHeartBlock> COLONY_HEART = BLOCKS.register(
            "coeur_de_colonie",
            () -> new ColonyHeartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(-1f, 3_600_000f)
                    .noLootTable()
                    .sound(SoundType.AMETHYST)
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(state -> 12))
    );

    /**
     * Light depends on the ACTIVE state: 12 while active, 5 otherwise. This needs SporeAltarBlock
     * to declare ACTIVE in its state definition. It is unbreakable like the colony heart, but no
     * push reaction is set here.
     */
    public static final DeferredHolder<Block, SporeAltarBlock> SPORE_ALTAR = BLOCKS.register(
            "autel_fongique",
            () -> new SporeAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f)
                    .noLootTable()
                    .sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> state.getValue(SporeAltarBlock.ACTIVE) ? 12 : 5))
    );

    /**
     * Same scheme as the spore altar with brighter values: 14 while ACTIVE, 6 otherwise.
     */
    public static final DeferredHolder<Block, ForgeAltarBlock> FORGE_ALTAR = BLOCKS.register(
            "autel_de_forge",
            () -> new ForgeAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NETHER)
                    .strength(-1f, 3_600_000f)
                    .noLootTable()
                    .sound(SoundType.NETHER_BRICKS)
                    .lightLevel(state -> state.getValue(ForgeAltarBlock.ACTIVE) ? 14 : 6))
    );

    /**
     * Gives a constant light of 11 and breaks at once; like the glow cap it has no collision and
     * no occlusion.
     */
    public static final DeferredHolder<Block, LuminousRootsBlock> LUMINOUS_ROOTS = BLOCKS.register(
            "racines_luminescentes",
            () -> new LuminousRootsBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .noCollission()
                    .instabreak()
                    .noOcclusion()
                    .sound(SoundType.HANGING_ROOTS)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> 11))
    );

    // ---- Mushroom stairs and slabs ----
    // Both copy the properties of their mushroom block; ids are "escalier_" / "dalle_" plus the material.

    /** Identifiers of the mushroom block materials, matched by index to their base blocks. */
    public static final String[] MUSHROOM_MATERIALS = {
            "pied_champignon", "champignon_brun", "champignon_rouge"
    };

    /**
     * Both maps are keyed by material id. LinkedHashMap keeps the order of MUSHROOM_MATERIALS when
     * the maps are iterated.
     */
    public static final Map<String, DeferredHolder<Block, StairBlock>> MUSHROOM_STAIRS = new LinkedHashMap<>();
    public static final Map<String, DeferredHolder<Block, SlabBlock>> MUSHROOM_SLABS = new LinkedHashMap<>();

    static {
        // This array is matched to MUSHROOM_MATERIALS by index, so both must keep the same length
        // and order. A longer material array would throw ArrayIndexOutOfBoundsException during
        // class initialisation.
        Block[] woods = {Blocks.MUSHROOM_STEM, Blocks.BROWN_MUSHROOM_BLOCK, Blocks.RED_MUSHROOM_BLOCK};
        for (int i = 0; i < MUSHROOM_MATERIALS.length; i++) {
            // Copying into a local gives the lambdas an effectively final value; the loop index i
            // cannot be captured. Example: at i = 1 the base block is BROWN_MUSHROOM_BLOCK, and
            // the ids are "escalier_champignon_brun" and "dalle_champignon_brun".
            Block wood = woods[i];
            // The stair takes the base block's default state as well as a full copy of its
            // properties.
            MUSHROOM_STAIRS.put(MUSHROOM_MATERIALS[i], BLOCKS.register(
                    "escalier_" + MUSHROOM_MATERIALS[i],
                    () -> new StairBlock(wood.defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(wood))));
            MUSHROOM_SLABS.put(MUSHROOM_MATERIALS[i], BLOCKS.register(
                    "dalle_" + MUSHROOM_MATERIALS[i],
                    () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(wood))));
        }
    }

    private ModBlocks() { }
}
