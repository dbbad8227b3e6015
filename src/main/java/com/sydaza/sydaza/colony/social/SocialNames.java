package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Un nom pour chaque colonie, tiré de la position de son centre parmi
 * {@link #COUNT} noms par faction.
 */
public final class SocialNames {

    /**
     * index() returns values in 0..COUNT-1. Each faction needs a translation for every one of
     * them, 0 to 11. Changing COUNT renames existing colonies, because nothing is saved.
     */
    public static final int COUNT = 12;

    private SocialNames() {}

    /** L'index d'un lieu — déterministe, donc sans rien à sauvegarder. */
    public static int index(BlockPos center) {
        // asLong packs x, y and z into one long. Multiplying by this odd constant spreads them
        // across all bits, and overflow simply wraps.
        long h = center.asLong() * 0x9E3779B97F4A7C15L;
        // Folds high bits into the low ones, which the modulo below leans on most.
        h ^= h >>> 31;
        // floorMod keeps the result in 0..11 even for a negative h. For example, floorMod(-5, 12)
        // is 7, where % would give -5.
        return (int) Math.floorMod(h, (long) COUNT);
    }

    /** Le nom de la colonie d'une faction, tel qu'il s'affiche. */
    public static Component of(Faction faction, BlockPos center) {
        // The key reads like colony_name.sydaza.<faction id>.7. The same center always gives
        // the same name.
        return Component.translatable("colony_name.sydaza." + faction.id + "." + index(center));
    }

    /**
     * Uses the colony's own faction and center, so it matches of(faction, center).
     */
    public static Component of(ColonySavedData.Colony colony) {
        return of(colony.faction, colony.center);
    }
}
