package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.colony.ColonySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** The quest tests' village sites, in the band x, z 500000..550000, where a scene places its villages. */
final class Villages {
    private Villages() {}

    /** The centre of site n (sites are 3000 blocks apart, so no two see each other; seed 0 draws a village, not ruins). */
    static BlockPos site(int n) {
        return new BlockPos(510_000 + 3_000 * n, -30, 510_000);
    }

    /** The cave floor around a village (the world generator digs the village into one): stone out to 28 blocks. */
    static void ground(Scene scene, ColonySavedData.Colony colony) {
        for (int dx = -28; dx <= 28; dx++) {
            for (int dz = -28; dz <= 28; dz++) {
                BlockPos floor = colony.center.offset(dx, -1, dz);
                if (dx * dx + dz * dz > 15 * 15 && scene.level.getBlockState(floor).isAir()) {
                    scene.level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
                }
            }
        }
    }
}
