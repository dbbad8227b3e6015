/*
 * Maps a faction to one fixed palette of stone, wood, lighting, furniture and wool blocks. Two
 * shared instances are built when the class loads, and `of` hands back one of them. Every accessor
 * branches on `spore()`, so all blocks a caller takes from one instance come from the same side of
 * each Mycilian/Igneen pair. Accessors return either a `Block` or a ready `BlockState` with the
 * needed property already set.
 */
package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.decor.DecorBlocks;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Résout, pour un peuple, les blocs à utiliser : pierre, bois, éclairage,
 * décorations et laine viennent tous de la même famille (mycilienne ou
 * igneenne), jamais d'un mélange.
 */
public final class PeopleStyle {

    /**
     * Both instances are created once at class initialisation, so `FactionStyle.of` runs for each
     * faction at that moment and never again.
     */
    private static final PeopleStyle MYCILIAN = new PeopleStyle(Faction.MYCILIAN);
    private static final PeopleStyle IGNEEN = new PeopleStyle(Faction.IGNEEN);

    public final Faction faction;
    /** Palette « colonie » du même peuple, reprise de FactionStyle. */
    public final FactionStyle colony;

    private PeopleStyle(Faction faction) {
        this.faction = faction;
        this.colony = FactionStyle.of(faction);
    }

    public static PeopleStyle of(Faction faction) {
        // Any value other than MYCILIAN, including null, yields the Igneen style.
        return faction == Faction.MYCILIAN ? MYCILIAN : IGNEEN;
    }

    public boolean spore() {
        return faction == Faction.MYCILIAN;
    }

    /**
     * `stone()` and `wood()` are where the faction picks a whole material set; the public brick
     * and plank accessors only read members of the chosen set.
     */
    private DecorBlocks.StoneSet stone() {
        return spore() ? DecorBlocks.SPORITE_BRICKS : DecorBlocks.BASALT_BRICKS;
    }

    private DecorBlocks.WoodSet wood() {
        return spore() ? DecorBlocks.MUSHROOM_WOOD : DecorBlocks.CHARRED_WOOD;
    }

    // ---- pierre (bloc plein + escalier + dalle + mur) ----
    public Block bricks() { return stone().base().get(); }
    public Block crackedBricks() { return stone().cracked().get(); }
    public Block chiseledBricks() { return stone().chiseled().get(); }
    public Block brickStairs() { return stone().stairs().get(); }
    public Block brickSlab() { return stone().slab().get(); }
    public Block brickWall() { return stone().wall().get(); }

    /** Brique, parfois (1 sur 6) craquelée. */
    public BlockState weatheredBricks(RandomSource random) {
        // `nextInt(6)` returns 0 to 5, so exactly one of six outcomes gives cracked bricks. Each
        // call consumes one random draw, so it shifts every later draw made from the same source.
        Block b = random.nextInt(6) == 0 ? crackedBricks() : bricks();
        return b.defaultBlockState();
    }

    // ---- bois décoratif ----
    public Block planks() { return wood().planks().get(); }
    public Block plankStairs() { return wood().stairs().get(); }
    public Block plankSlab() { return wood().slab().get(); }
    public Block fence() { return wood().fence().get(); }

    // ---- éclairage (torches posées ou murales, lanternes suspendues) ----
    /** Torche posée du peuple. */
    public BlockState torch() {
        return (spore() ? DecorBlocks.SPORE_TORCH : DecorBlocks.EMBER_TORCH).get().defaultBlockState();
    }

    /**
     * `facing` must be a horizontal direction; `setValue` rejects UP or DOWN on HORIZONTAL_FACING
     * with an IllegalArgumentException.
     */
    public BlockState wallTorch(Direction facing) {
        return (spore() ? DecorBlocks.SPORE_WALL_TORCH : DecorBlocks.EMBER_WALL_TORCH).get()
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
    }

    /** Torche éteinte du peuple. */
    public BlockState deadTorch() {
        return (spore() ? DecorBlocks.SPORE_TORCH_OUT : DecorBlocks.EMBER_TORCH_OUT)
                .get().defaultBlockState();
    }

    /**
     * The state is the hanging lantern variant, meant to sit under a block rather than on top of
     * one.
     */
    public BlockState hangingLamp() {
        return (spore() ? DecorBlocks.SPORE_LAMP : DecorBlocks.EMBER_LAMP)
                .get().defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    /**
     * These are vanilla light blocks rather than blocks from DecorBlocks: shroomlight for
     * Mycilians, glowstone otherwise.
     */
    public BlockState lightBlock() {
        return spore() ? Blocks.SHROOMLIGHT.defaultBlockState() : Blocks.GLOWSTONE.defaultBlockState();
    }

    // ---- décorations propres au peuple ----
    /** Étendard du peuple. */
    public Block standard() {
        return (spore() ? DecorBlocks.MYCILIAN_STANDARD : DecorBlocks.IGNEEN_STANDARD).get();
    }
    public Block table() {
        return (spore() ? DecorBlocks.MYCILIAN_TABLE : DecorBlocks.IGNEEN_TABLE).get();
    }
    public Block chair() {
        return (spore() ? DecorBlocks.MYCILIAN_CHAIR : DecorBlocks.IGNEEN_CHAIR).get();
    }
    public Block shelf() {
        return (spore() ? DecorBlocks.MYCILIAN_SHELF : DecorBlocks.IGNEEN_SHELF).get();
    }

    // ---- laine ----
    public Block wool() { return spore() ? Blocks.CYAN_WOOL : Blocks.ORANGE_WOOL; }
    /**
     * This gives the darker companion to `wool()`: blue for Mycilians, black otherwise.
     */
    public Block darkWool() { return spore() ? Blocks.BLUE_WOOL : Blocks.BLACK_WOOL; }
}
