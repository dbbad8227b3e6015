package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import java.util.function.Supplier;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Blocs du module minerais : minerais (normaux, profonds et endormis), minerai météorique, bloc
 * de fer stellaire et cristaux d'écho. Chaque bloc a un BlockItem du même identifiant.
 */
public final class OreBlocks {

    private OreBlocks() {}

    // ── Minerais ────────────────────────────────────────────────────────────

    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_DE_SPORITE =
            block("minerai_de_sporite", () -> ore(stone(), 2, 5));
    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_DE_SPORITE_PROFOND =
            block("minerai_de_sporite_profond", () -> ore(deepslate(), 2, 5));

    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_DE_PYRITE_DE_BRAISE =
            block("minerai_de_pyrite_de_braise", () -> ore(stone().lightLevel(s -> 3), 2, 5));
    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_DE_PYRITE_DE_BRAISE_PROFOND =
            block("minerai_de_pyrite_de_braise_profond", () -> ore(deepslate().lightLevel(s -> 3), 2, 5));

    /**
     * Dormant veins: harder to break and richer in experience than the plain ores, as the miner's
     * skill XP for them is (SkillManager).
     */
    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_DE_SPORITE_ENDORMI =
            block("minerai_de_sporite_endormi", () -> ore(deepslate().strength(5.0F, 6.0F), 4, 8));
    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_DE_PYRITE_ENDORMI =
            block("minerai_de_pyrite_endormi", () -> ore(deepslate().strength(5.0F, 6.0F), 4, 8));

    /** Fallen-star ore; worldgen and the meteorite events place it. */
    public static final DeferredHolder<Block, DropExperienceBlock> MINERAI_METEORIQUE =
            block("minerai_meteorique", () -> ore(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops().strength(5.0F, 9.0F).sound(SoundType.GILDED_BLACKSTONE), 3, 7));

    public static final DeferredHolder<Block, Block> BLOC_DE_FER_STELLAIRE =
            block("bloc_de_fer_stellaire", () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));

    // ── Cristaux d'écho ─────────────────────────────────────────────────────

    public static final DeferredHolder<Block, AmethystBlock> BLOC_DE_CRISTAL_D_ECHO =
            block("bloc_de_cristal_d_echo", () -> new AmethystBlock(crystal().requiresCorrectToolForDrops()));

    /** The only budding echo block: it grows buds, then clusters, on its faces. */
    public static final DeferredHolder<Block, EchoBuddingBlock> BLOC_DE_CRISTAL_D_ECHO_BOURGEONNANT =
            block("bloc_de_cristal_d_echo_bourgeonnant", () -> new EchoBuddingBlock(crystal()
                    .randomTicks().requiresCorrectToolForDrops().pushReaction(PushReaction.DESTROY)));

    /** The bud and the grown cluster, with AmethystClusterBlock's FACING and WATERLOGGED. */
    public static final DeferredHolder<Block, AmethystClusterBlock> BOURGEON_DE_CRISTAL_D_ECHO =
            block("bourgeon_de_cristal_d_echo", () -> new AmethystClusterBlock(5.0F, 3.0F, crystal()
                    .sound(SoundType.LARGE_AMETHYST_BUD).noOcclusion().lightLevel(s -> 4)
                    .pushReaction(PushReaction.DESTROY)));
    public static final DeferredHolder<Block, AmethystClusterBlock> AMAS_DE_CRISTAL_D_ECHO =
            block("amas_de_cristal_d_echo", () -> new AmethystClusterBlock(7.0F, 3.0F, crystal()
                    .sound(SoundType.AMETHYST_CLUSTER).noOcclusion().lightLevel(s -> 5)
                    .pushReaction(PushReaction.DESTROY)));

    private static DropExperienceBlock ore(BlockBehaviour.Properties properties, int minXp, int maxXp) {
        return new DropExperienceBlock(UniformInt.of(minXp, maxXp), properties);
    }

    private static BlockBehaviour.Properties stone() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops()
                .strength(3.0F, 3.0F).sound(SoundType.STONE);
    }

    private static BlockBehaviour.Properties deepslate() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops()
                .strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE);
    }

    private static BlockBehaviour.Properties crystal() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(1.5F)
                .sound(SoundType.AMETHYST);
    }

    /**
     * Registers the block and a BlockItem of the same id. The item factory calls block.get() only
     * when items are registered, after the blocks.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(String id, Supplier<B> factory) {
        DeferredHolder<Block, B> block = ModBlocks.BLOCKS.register(id, factory);
        ModItems.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /** Empty on purpose. Calling it loads the class so that every static field above registers. */
    public static void init() {}
}
