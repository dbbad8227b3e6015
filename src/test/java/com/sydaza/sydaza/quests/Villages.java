package com.sydaza.sydaza.quests;

import java.util.Optional;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.worldgen.ModFeatures;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** The quest tests' villages, placed as the world generator places them, at sites of the band x, z 500000..550000. */
final class Villages {
    private Villages() {}

    /** The centre of site n (sites are 3000 blocks apart, so no two see each other). */
    static BlockPos site(int n) {
        return new BlockPos(510_000 + 3_000 * n, -30, 510_000);
    }

    /** A village of the people at site n, with its colony and residents; cleared when the scene closes. */
    static ColonySavedData.Colony village(Scene scene, Faction people, int n) {
        BlockPos origin = scene.watch(site(n));
        // Seed 0 draws a village (not ruins).
        (people == Faction.MYCILIAN ? ModFeatures.MYCILIAN_VILLAGE : ModFeatures.IGNEEN_VILLAGE).get()
                .place(new FeaturePlaceContext<>(Optional.empty(), scene.level, scene.level.getChunkSource().getGenerator(),
                        RandomSource.create(0), origin, NoneFeatureConfiguration.INSTANCE));
        return ColonySavedData.get(scene.level).nearest(scene.level, origin, 1);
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

    static MycilianEntity elder(Scene scene, ColonySavedData.Colony colony) {
        return ColonyHeart.residents(scene.level, colony).stream()
                .filter(m -> m.getRole() == ColonistRole.ELDER).findFirst().orElseThrow();
    }
}
