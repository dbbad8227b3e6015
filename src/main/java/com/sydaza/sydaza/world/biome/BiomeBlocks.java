/*
 * Declares four biome blocks on ModBlocks.BLOCKS and one item for each of them on ModItems.ITEMS,
 * all held as deferred holders. Each item supplier calls get() on its block holder, so the items
 * depend on the blocks being registered first. Registration comes from the static field
 * initializers, which run when the class is loaded, and the empty init exists only to trigger that
 * load. The geyser's light and emissive rendering follow its ERUPTING state, while the lily pad
 * gives a fixed light level of 10.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registre des blocs propres aux biomes d'Sydaza (geyser, nenuphar lumineux,
 * terre brulee, champignon calcine) et de leurs items.
 */
public final class BiomeBlocks {
    /**
     * The class is never instantiated. It only holds static registration fields.
     */
    private BiomeBlocks() {}

    /** Geyser : eclaire a 11 en eruption, a 4 sinon (voir {@link GeyserBlock}). */
    public static final DeferredHolder<Block, GeyserBlock> GEYSER =
            ModBlocks.BLOCKS.register("geyser", () -> new GeyserBlock(Block.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.BASALT)
                    .lightLevel(state -> state.getValue(GeyserBlock.ERUPTING) ? 11 : 4)
                    .emissiveRendering((state, level, pos) -> state.getValue(GeyserBlock.ERUPTING))));

    /** Nenuphar luminescent, pose sur l'eau. */
    public static final DeferredHolder<Block, GlowingLilyPadBlock> NENUPHAR_LUMINEUX =
            ModBlocks.BLOCKS.register("nenuphar_lumineux", () -> new GlowingLilyPadBlock(Block.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .instabreak()
                    .sound(SoundType.LILY_PAD)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> 10)));

    /** Terre brulee des ruines carbonisees. */
    public static final DeferredHolder<Block, Block> TERRE_BRULEE =
            ModBlocks.BLOCKS.register("terre_brulee", () -> new Block(Block.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BLACK)
                    .strength(0.6f)
                    .sound(SoundType.ROOTED_DIRT)));

    /** Champignon calcine des ruines. */
    public static final DeferredHolder<Block, Block> CHAMPIGNON_CALCINE =
            ModBlocks.BLOCKS.register("champignon_calcine", () -> new Block(Block.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(0.5f)
                    .sound(SoundType.NETHER_WOOD)));

    /** Items des blocs de biome ; celui du geyser resiste au feu et porte une infobulle. */
    public static final DeferredHolder<Item, BlockItem> GEYSER_ITEM = ModItems.ITEMS.register("geyser",
            () -> new BlockItem(GEYSER.get(), new Item.Properties().fireResistant()) {
                // This does not call the superclass method. It always adds the same two
                // translatable lines, in gray and then dark gray, whatever the stack or flag.
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip,
                                            TooltipFlag flag) {
                    tooltip.add(Component.translatable("tooltip.sydaza.geyser").withStyle(ChatFormatting.GRAY));
                    tooltip.add(Component.translatable("tooltip.sydaza.geyser_silk").withStyle(ChatFormatting.DARK_GRAY));
                }
            });
    /**
     * PlaceOnWaterBlockItem places its block on the water surface the way vanilla lily pads do,
     * instead of against a solid face.
     */
    public static final DeferredHolder<Item, PlaceOnWaterBlockItem> NENUPHAR_LUMINEUX_ITEM =
            ModItems.ITEMS.register("nenuphar_lumineux", () -> new PlaceOnWaterBlockItem(NENUPHAR_LUMINEUX.get(), new Item.Properties()));
    /**
     * A plain block item with default properties, like the burnt mushroom item below.
     */
    public static final DeferredHolder<Item, BlockItem> TERRE_BRULEE_ITEM =
            ModItems.ITEMS.register("terre_brulee", () -> new BlockItem(TERRE_BRULEE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> CHAMPIGNON_CALCINE_ITEM =
            ModItems.ITEMS.register("champignon_calcine", () -> new BlockItem(CHAMPIGNON_CALCINE.get(), new Item.Properties()));

    /** Charge la classe, ce qui enregistre les blocs de biome. */
    static void init() {
    }
}
