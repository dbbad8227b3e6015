/*
 * Static checks that decide whether a creature may appear at a block position, built from a few
 * shared tests: depth and sky exposure, biome, distance from colony data, and a lava scan. The
 * five-argument predicates have the shape of the vanilla spawn placement predicate. They ignore
 * the entity type and spawn type, and use the random source only where Monster.isDarkEnoughToSpawn
 * takes it. DeepSpawner calls the smaller tests directly. Cheap coordinate tests come first in
 * most chains, so the colony lookup and the lava scan run only when they can still change the
 * result.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.worldgen.GlowingCavernBiome;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Spawn predicates shared by the creatures:
//
// - mycilian creatures spawn underground, not on bedrock.
//
// - fungal monsters spawn underground at or below y 50, in the glowing cavern or
//   in the darkness, away from every colony.
//
// - deep lava creatures spawn underground below DEEP_LAVA_Y with lava nearby.
//
// - underground creatures spawn below y 40 on stone, dirt or gravel.
//
// - dark monsters spawn underground below y 30 in the darkness, away from
//   every colony.
//
// - cave water creatures spawn in water well below the sea level, out of
//   sky light.
public final class CreatureSpawnRules {
    /**
     * Search radius passed to each colony and faction-base lookup in awayFromColonies.
     */
    public static final double COLONY_CLEARANCE = 48.0D;
    /**
     * Shared with DeepSpawner, which uses it to choose its lava branch.
     */
    public static final int DEEP_LAVA_Y = -30;

    private CreatureSpawnRules() {}

    /**
     * All three conditions must hold. With a sea level of 63 the position must be at y 58 or
     * lower, with no direct view of the sky and a sky light level of exactly 0.
     */
    public static boolean isUnderground(LevelReader level, BlockPos pos) {
        return pos.getY() < level.getSeaLevel() - 4
                && !level.canSeeSky(pos)
                && level.getBrightness(LightLayer.SKY, pos) == 0;
    }

    public static boolean isGlowingCavern(LevelReader level, BlockPos pos) {
        return level.getBiome(pos).is(GlowingCavernBiome.KEY);
    }

    /**
     * Reads the colony saved data on every call. The result is true only when the lookup finds no
     * colony and no IGNEEN or MYCILIAN faction base within COLONY_CLEARANCE of pos.
     */
    public static boolean awayFromColonies(ServerLevel level, BlockPos pos) {
        ColonySavedData data = ColonySavedData.get(level);
        return data.nearest(level, pos, COLONY_CLEARANCE) == null
                && data.nearestBaseOf(level, pos, COLONY_CLEARANCE, Faction.IGNEEN) == null
                && data.nearestBaseOf(level, pos, COLONY_CLEARANCE, Faction.MYCILIAN) == null;
    }

    /**
     * Scans a box of (2*radius+1) x (2*radius+1) x (2*height+1) blocks around pos and stops at the
     * first lava fluid. Radius 5 and height 2 cover 11 x 11 x 5 = 605 cells. A negative radius or
     * height scans nothing and returns false.
     */
    public static boolean lavaNearby(LevelReader level, BlockPos pos, int radius, int height) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -height; dy <= height; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (level.getFluidState(cursor).is(FluidTags.LAVA)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean mycilianCreature(
            EntityType<?> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // Only the block directly under the spawn position is checked for bedrock.
        return isUnderground(level, pos) && !level.getBlockState(pos.below()).is(Blocks.BEDROCK);
    }

    public static boolean fungalMonster(
            EntityType<?> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // The cheap rejections run first, so the colony data is read only for positions that
        // already qualify; y 50 itself still passes.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !isUnderground(level, pos)
                || pos.getY() > 50) {
            return false;
        }
        // Inside the glowing cavern the darkness check is skipped, so fungal monsters may spawn
        // there in any light.
        return (isGlowingCavern(level, pos) || Monster.isDarkEnoughToSpawn(level, pos, random))
                && awayFromColonies(level.getLevel(), pos);
    }

    public static boolean nearDeepLava(
            EntityType<?> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // The lava scan, up to 605 cells, runs last and only after the depth and underground tests
        // pass.
        return pos.getY() < DEEP_LAVA_Y
                && isUnderground(level, pos)
                && lavaNearby(level, pos, 5, 2);
    }

    public static boolean undergroundCreature(
            EntityType<?> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        BlockState below = level.getBlockState(pos.below());
        // The bound is strict: y 39 passes and y 40 fails. The floor may be any overworld base
        // stone, any block in the dirt tag, or gravel.
        return pos.getY() < 40
                && isUnderground(level, pos)
                && (below.is(BlockTags.BASE_STONE_OVERWORLD) || below.is(BlockTags.DIRT) || below.is(Blocks.GRAVEL));
    }

    public static boolean darkMonster(
            EntityType<?> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // Peaceful difficulty rejects at once; y 29 passes and y 30 does not.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && pos.getY() < 30
                && isUnderground(level, pos)
                && Monster.isDarkEnoughToSpawn(level, pos, random)
                && awayFromColonies(level.getLevel(), pos);
    }

    public static boolean caveWater(
            EntityType<?> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // With a sea level of 63 the position must be at y 43 or lower, and the block there must
        // be water. The sky tests match isUnderground, without its sea-level term.
        return pos.getY() <= level.getSeaLevel() - 20
                && level.getBlockState(pos).is(Blocks.WATER)
                && !level.canSeeSky(pos)
                && level.getBrightness(LightLayer.SKY, pos) == 0;
    }
}
