package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.Scene;

import net.minecraft.core.BlockPos;

/** The colony tests' sites, in the band x, z 300000..350000, and the Mycilian villages a scene places there. */
public final class ColonyScene {
    private ColonyScene() {}

    /** The centre of site n of the band: a grid 4000 blocks apart, so that no two sites see each other. */
    public static BlockPos site(int n) {
        return new BlockPos(300500 + 4000 * (n % 12), -30, 300500 + 4000 * (n / 12));
    }

    /** A Mycilian village as the world generator places it at site n (seed 0: a village, not ruins, outside the heartland). */
    public static ColonySavedData.Colony village(Scene scene, int n) {
        return scene.village(Faction.MYCILIAN, site(n));
    }
}
