/*
 * Declares the boss blocks and the item forms of the two altars as deferred registrations on the
 * shared block and item registers. Each block's properties are built inside a supplier, so nothing
 * is constructed until the registry fires. Light levels are computed from the block states of the
 * altar classes. The static init call loads this class and then initialises the fossil meteorite
 * feature.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Enregistre les blocs liés aux boss : autel de l'Ancien, pointe de sporite, autel météorique et cœur de météorite incrusté. */
public final class BossBlocks {
    private BossBlocks() {
    }

    /**
     * A destroy time of -1 makes the altar unbreakable, and the huge blast resistance lets it
     * survive explosions. Light comes from its state: a SPENT altar gives 4. Otherwise it gives 3,
     * plus 5 for SPORE and 5 for EMBER, so 3, 8 or 13. The ternary binds last, so the sum applies
     * only to the non-spent branch.
     */
    public static final DeferredHolder<Block, AncientAltarBlock> ANCIENT_ALTAR = ModBlocks.BLOCKS.register(
            "autel_de_l_ancien",
            () -> new AncientAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.DEEPSLATE_TILES)
                    .lightLevel(state -> (state.getValue(AncientAltarBlock.SPENT) ? 4
                            : (state.getValue(AncientAltarBlock.SPORE) ? 5 : 0)
                            + (state.getValue(AncientAltarBlock.EMBER) ? 5 : 0) + 3))));

    /**
     * Unlike the ancient altar, it can be mined with the right tool, though slowly. Its light
     * drops from 9 to 2 once SPENT is set.
     */
    public static final DeferredHolder<Block, MeteorAltarBlock> METEOR_ALTAR = ModBlocks.BLOCKS.register(
            "autel_meteorique",
            () -> new MeteorAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()
                    .strength(30.0f, 1200.0f)
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.ANCIENT_DEBRIS)
                    .lightLevel(state -> state.getValue(MeteorAltarBlock.SPENT) ? 2 : 9)));

    /**
     * The spike is unbreakable, drops nothing and has no collision or occlusion, so entities pass
     * through it. It always emits light level 10.
     */
    public static final DeferredHolder<Block, Block> SPORITE_SPIKE = ModBlocks.BLOCKS.register("pointe_de_sporite",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .noCollission()
                    .sound(SoundType.AMETHYST_CLUSTER)
                    .lightLevel(state -> 10)));

    /**
     * Breakable and loot-table driven, with a constant light of 12. Pistons cannot move it.
     */
    public static final DeferredHolder<Block, MeteorHeartBlock> METEOR_HEART_BLOCK = ModBlocks.BLOCKS.register(
            "coeur_de_meteorite_incruste",
            () -> new MeteorHeartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(1.5f, 1200.0f)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.ANCIENT_DEBRIS)
                    .lightLevel(state -> 12)));

    /**
     * ANCIENT_ALTAR.get() runs only inside the supplier, at item registration, after the block
     * registry has been populated.
     */
    public static final DeferredHolder<Item, BlockItem> ANCIENT_ALTAR_ITEM = ModItems.ITEMS.register("autel_de_l_ancien",
            () -> new BlockItem(ANCIENT_ALTAR.get(), new Item.Properties().rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, BlockItem> METEOR_ALTAR_ITEM = ModItems.ITEMS.register("autel_meteorique",
            () -> new BlockItem(METEOR_ALTAR.get(), new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    /**
     * Calling this forces the static holders above to be created before the registers fire.
     */
    static void init() {
        FossilMeteoriteFeature.init();
    }
}
