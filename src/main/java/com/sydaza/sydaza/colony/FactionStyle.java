package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.farming.DeepWheatCropBlock;
import com.sydaza.sydaza.farming.EmberPepperCropBlock;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dictionnaire stylistique d'une faction : palette, recettes de toit, cultures et lumières.
 */
public final class FactionStyle {
    /** Toit de bâtiment courant et ses demi-éléments, dans la teinte de la faction. */
    public record Roof(Block full, Block stair, Block slab) {}

    /** Rôle stylistique d'un bâtiment. */
    public enum Part {
        GUARD,
        SMITH,
        MERCHANT,
        ELDER,
        STORAGE,
        COOK,
        MINER,
        APOTHECARY
    }

    private static final FactionStyle MYCILIAN = new FactionStyle(Faction.MYCILIAN);
    private static final FactionStyle IGNEEN = new FactionStyle(Faction.IGNEEN);

    private final Faction faction;

    private FactionStyle(Faction faction) {
        this.faction = faction;
    }

    /**
     * Any value other than MYCILIAN, null included, yields the igneen style.
     */
    public static FactionStyle of(Faction faction) {
        return faction == Faction.MYCILIAN ? MYCILIAN : IGNEEN;
    }

    private boolean spore() {
        return faction == Faction.MYCILIAN;
    }

    /** Sol : une touche de matériau d'accent pour casser l'uniformité. */
    public BlockState floor(RandomSource r) {
        // Mycilian floors get packed mud 1 time in 10, igneen floors get blackstone 1 time in 7,
        // so plain floors stay dominant.
        if (spore()) {
            return r.nextInt(10) == 9 ? Blocks.PACKED_MUD.defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState();
        }
        return r.nextInt(7) == 0 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState();
    }

    /** Briques de mur et leur demi-bloc. */
    public Block brick() {
        return spore() ? Blocks.MUD_BRICKS : Blocks.POLISHED_BLACKSTONE_BRICKS;
    }

    public Block brickSlab() {
        return spore() ? Blocks.MUD_BRICK_SLAB : Blocks.POLISHED_BLACKSTONE_BRICK_SLAB;
    }

    /** Chemin entre les bâtiments. */
    public Block path() {
        return spore() ? Blocks.PACKED_MUD : Blocks.POLISHED_BLACKSTONE;
    }

    /** Reconnaît le sol de la faction. */
    public boolean isFloor(BlockState state) {
        // For mycilians only moss matches. For igneens both basalt and its blackstone accent
        // match.
        return spore() ? state.is(Blocks.MOSS_BLOCK) : state.is(Blocks.SMOOTH_BASALT) || state.is(Blocks.BLACKSTONE);
    }

    /** Poteaux d'une galerie. */
    public Block post() {
        return spore() ? Blocks.MUSHROOM_STEM : Blocks.POLISHED_BLACKSTONE_BRICKS;
    }

    /** Cœur de mur selon le rôle du bâtiment. */
    public Block wall(Part part) {
        // Smiths and miners use deepslate bricks in both factions. A mycilian COOK falls to the
        // default mud bricks.
        if (spore()) {
            return switch (part) {
                case SMITH, MINER -> Blocks.DEEPSLATE_BRICKS;
                case MERCHANT, ELDER, APOTHECARY -> Blocks.MUSHROOM_STEM;
                default -> Blocks.MUD_BRICKS;
            };
        }
        return switch (part) {
            case SMITH, MINER -> Blocks.DEEPSLATE_BRICKS;
            case MERCHANT, ELDER, APOTHECARY -> Blocks.POLISHED_BLACKSTONE_BRICKS;
            case COOK -> Blocks.NETHER_BRICKS;
            default -> Blocks.BLACKSTONE;
        };
    }

    /** Coins porteurs : les angles donnent du jeu au volume. */
    public Block corner(Part part) {
        if (spore()) {
            return switch (part) {
                case SMITH, MINER -> Blocks.POLISHED_DEEPSLATE;
                case MERCHANT -> Blocks.MUD_BRICKS;
                case ELDER -> Blocks.HONEYCOMB_BLOCK;
                default -> Blocks.MUSHROOM_STEM;
            };
        }
        return switch (part) {
            case SMITH, MINER -> Blocks.POLISHED_DEEPSLATE;
            case MERCHANT -> Blocks.CHISELED_POLISHED_BLACKSTONE;
            case ELDER -> Blocks.GILDED_BLACKSTONE;
            default -> Blocks.POLISHED_BLACKSTONE;
        };
    }

    /** Remplissages des baies : vitres chez les myciliens, barreaux pour les forges, les mines et les igneens. */
    public Block window(Part part) {
        // Only mycilian buildings other than forges and mines get glass. Everything igneen gets
        // bars.
        return spore() && part != Part.SMITH && part != Part.MINER
                ? Blocks.GLASS_PANE : Blocks.IRON_BARS;
    }

    /**
     * Toit de bâtiment selon son rôle. Les forges et mines prennent l'ardoise ; les autres gardent
     * leur toit de faction, en variante rouge pour la caserne et la cuisine.
     */
    public Roof roof(Part part) {
        // Forges and mines are checked before the faction, so both factions share the deepslate
        // roof and "dark" has no effect there.
        boolean dark = part == Part.GUARD || part == Part.COOK;
        if (part == Part.SMITH || part == Part.MINER) {
            return new Roof(Blocks.DEEPSLATE_TILES, Blocks.DEEPSLATE_TILE_STAIRS, Blocks.DEEPSLATE_TILE_SLAB);
        }
        if (spore()) {
            // Stairs and slabs come from keyed maps, so the keys must match entries registered in
            // ModBlocks.
            return dark
                    ? new Roof(Blocks.RED_MUSHROOM_BLOCK,
                            ModBlocks.MUSHROOM_STAIRS.get("champignon_rouge").get(),
                            ModBlocks.MUSHROOM_SLABS.get("champignon_rouge").get())
                    : new Roof(Blocks.BROWN_MUSHROOM_BLOCK,
                            ModBlocks.MUSHROOM_STAIRS.get("champignon_brun").get(),
                            ModBlocks.MUSHROOM_SLABS.get("champignon_brun").get());
        }
        return dark
                ? new Roof(Blocks.RED_NETHER_BRICKS, Blocks.RED_NETHER_BRICK_STAIRS,
                        Blocks.RED_NETHER_BRICK_SLAB)
                : new Roof(Blocks.BLACKSTONE, Blocks.BLACKSTONE_STAIRS, Blocks.BLACKSTONE_SLAB);
    }

    /** Toit des bâtiments civiques. */
    public Roof civicRoof() {
        // Civic buildings reuse the merchant roof, which is the faction's light roof, never the
        // red variant.
        return roof(Part.MERCHANT);
    }

    public boolean usesGlowCaps() {
        return spore();
    }

    /** Lumière fixe : une lanterne. */
    public BlockState staticLight() {
        return Blocks.LANTERN.defaultBlockState();
    }

    // --- cultures ---

    /** La terre labourée de la faction. */
    public BlockState soil() {
        return spore()
                ? ModBlocks.TILLED_RESONANT_SOIL.get().defaultBlockState()
                : ModBlocks.TILLED_ASH_SOIL.get().defaultBlockState();
    }

    /** Une culture à un stade tiré au hasard (0 à 3) : tous les champs ne poussent pas à l'unisson. */
    public BlockState crop(RandomSource r) {
        // nextInt(4) gives ages 0 to 3 inclusive.
        return cropAt(r.nextInt(4));
    }

    /** La culture de la faction à l'âge donné. */
    public BlockState cropAt(int age) {
        // The age is passed through unchecked, so callers must keep it within the crop's valid
        // stages.
        return spore()
                ? ModBlocks.DEEP_WHEAT_CROP.get().getStateForAge(age)
                : ModBlocks.EMBER_PEPPER_CROP.get().getStateForAge(age);
    }

    /** Le bloc de culture de la faction. */
    public Block cropBlock() {
        return spore() ? ModBlocks.DEEP_WHEAT_CROP.get() : ModBlocks.EMBER_PEPPER_CROP.get();
    }

    /** Lumière de parcelle : un champignon lumineux ou une braise. */
    public BlockState plotLight() {
        return (spore() ? Blocks.SHROOMLIGHT : Blocks.MAGMA_BLOCK).defaultBlockState();
    }
}
