/*
 * Runs a custom creature spawn pass on the server tick. Every 400 ticks, each qualifying overworld
 * player gets one tickPlayer call, which rolls chances in a fixed order, checks per-type
 * population caps around the player and spawns at most one kind. spawn places one mob or a group:
 * findSpot searches a ring around the player for the first member and a small disc around that
 * first spot for the rest, combining the room, floor and underground tests with the per-kind rules
 * in fits. place then applies the server spawn toggles, the NeoForge position-check event and
 * spawn finalization before adding the mob.
 */
package com.sydaza.sydaza.creatures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Periodic spawning of the underground creatures around each underground player
// in the overworld, outside the vanilla spawn cycle. Kinds:
//
// - in the glowing cavern: sporelins, mimic mushrooms and fungal crawlers
//
// - below DEEP_LAVA_Y near lava: lava salamanders, ember beetle groups and at most
//   one slag golem
//
// - elsewhere: at most one giant mole, and deep bats below y 30 in full darkness
@EventBusSubscriber(modid = "sydaza")
public final class DeepSpawner {
    /**
     * With INTERVAL 400 and OFFSET 200, the pass runs on ticks 200, 600, 1000 and so on.
     */
    private static final int INTERVAL = 400;
    private static final int OFFSET = 200;

    private DeepSpawner() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % INTERVAL != OFFSET) {
            return;
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Players are skipped when they are spectators, are outside the overworld, are not
            // underground by isUnderground, or when the doMobSpawning rule is off.
            if (level.dimension() == Level.OVERWORLD
                    && !player.isSpectator()
                    && level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
                    && CreatureSpawnRules.isUnderground(level, player.blockPosition())) {
                tickPlayer(level, player);
            }
        }
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos at = player.blockPosition();
        boolean peaceful = level.getDifficulty() == Difficulty.PEACEFUL;
        RandomSource random = level.random;

        // The cavern branch always returns, so players there never get lava, mole or bat spawns.
        // The else-if chain spawns at most one kind: a sporelin at 1 in 4 while fewer than 2 are
        // within 48 blocks, otherwise a mimic mushroom at 1 in 5 (cap 2), otherwise a fungal
        // crawler at 1 in 4 (cap 3). The two fungal kinds are skipped on peaceful.
        if (CreatureSpawnRules.isGlowingCavern(level, at)) {
            if (random.nextInt(4) == 0
                    && count(level, player, CreatureEntities.SPORELIN.get(), 48) < 2) {
                spawn(level, player, CreatureEntities.SPORELIN.get(), Kind.MYCILIAN, 1);
            } else if (!peaceful
                    && random.nextInt(5) == 0
                    && count(level, player, CreatureEntities.CHAMPIGNON_MIMIQUE.get(), 48) < 2) {
                spawn(level, player, CreatureEntities.CHAMPIGNON_MIMIQUE.get(), Kind.FUNGAL, 1);
            } else if (!peaceful
                    && random.nextInt(4) == 0
                    && count(level, player, CreatureEntities.RAMPANT_FONGIQUE.get(), 48) < 3) {
                spawn(level, player, CreatureEntities.RAMPANT_FONGIQUE.get(), Kind.FUNGAL, 1);
            }
            return;
        }

        // Each lava roll returns after it spawns; if all three miss, control falls through to the
        // mole and bat rolls below. This branch does not check for peaceful.
        if (at.getY() < CreatureSpawnRules.DEEP_LAVA_Y) {
            if (random.nextInt(4) == 0
                    && count(level, player, CreatureEntities.SALAMANDRE_DE_LAVE.get(), 64) < 3) {
                spawn(level, player, CreatureEntities.SALAMANDRE_DE_LAVE.get(), Kind.LAVA, 1);
                return;
            }
            if (random.nextInt(3) == 0
                    && count(level, player, CreatureEntities.SCARABEE_DE_BRAISE.get(), 64) < 5) {
                // A beetle group has 2 + nextInt(2) members, so 2 or 3.
                spawn(level, player, CreatureEntities.SCARABEE_DE_BRAISE.get(), Kind.LAVA, 2 + random.nextInt(2));
                return;
            }
            // A golem needs a 1 in 14 roll and no golem already within 96 blocks.
            if (random.nextInt(14) == 0
                    && count(level, player, CreatureEntities.GOLEM_DE_SCORIES.get(), 96) < 1) {
                spawn(level, player, CreatureEntities.GOLEM_DE_SCORIES.get(), Kind.LAVA_GOLEM, 1);
                return;
            }
        }

        // Mole and bat are exclusive. The bat is tried only when the mole roll or its cap fails,
        // and only below y 30 and not on peaceful.
        if (random.nextInt(10) == 0 && count(level, player, CreatureEntities.TAUPE_GEANTE.get(), 96) < 1) {
            spawn(level, player, CreatureEntities.TAUPE_GEANTE.get(), Kind.MOLE, 1);
        } else if (!peaceful
                && at.getY() < 30
                && random.nextInt(6) == 0
                && count(level, player, CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(), 64) < 3) {
            spawn(level, player, CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(), Kind.BAT, 1);
        }
    }

    /**
     * height is how many stacked cells, from the spot upward, must be free of collision and fluid.
     * hostile chooses whether place checks the server's monster or animal spawning toggle.
     */
    private enum Kind {
        MYCILIAN(1, false),
        FUNGAL(2, true),
        LAVA(1, false),
        LAVA_GOLEM(3, false),
        MOLE(1, false),
        BAT(1, true);

        final int height;
        final boolean hostile;

        Kind(int height, boolean hostile) {
            this.height = height;
            this.hostile = hostile;
        }
    }

    /**
     * Counts entities of the type inside the player's bounding box grown by radius on every axis.
     * The cap area is therefore a box, not a sphere, about 2*radius blocks wide plus the player's
     * own size.
     */
    private static int count(ServerLevel level, ServerPlayer player, EntityType<?> type, double radius) {
        return level.getEntities(type, player.getBoundingBox().inflate(radius), entity -> true).size();
    }

    // relativa a um centroide; bandos
    private static void spawn(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type, Kind kind, int count) {
        // The first member is searched 18 to 32 blocks from the player, and later members within 4
        // blocks of that first spot. If any search fails, the remaining members are not spawned.
        BlockPos first = null;
        for (int i = 0; i < count; i++) {
            BlockPos at = first == null
                    ? findSpot(level, player.blockPosition(), kind, 18, 32)
                    : findSpot(level, first, kind, 0, 4);
            if (at == null) {
                return;
            }
            if (first == null) {
                // The first spot anchors the group even when place declines to spawn a mob there.
                first = at;
            }
            place(level, type, kind, at);
        }
    }

    private static void place(ServerLevel level, EntityType<? extends Mob> type, Kind kind, BlockPos at) {
        MinecraftServer server = level.getServer();
        // Hostile kinds depend on the server's monster toggle and the others on its animal toggle;
        // when the toggle is off, the mob is dropped without creating it.
        if (kind.hostile ? !server.isSpawningMonsters() : !server.isSpawningAnimals()) {
            return;
        }
        Mob mob = type.create(level);
        if (mob == null) {
            return;
        }
        // Centres the mob on the block's x and z, with a random yaw in [0, 360) and zero pitch,
        // before the position event inspects it.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);

        var moveCheck = new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.EVENT, null);
        NeoForge.EVENT_BUS.post(moveCheck);
        var result = moveCheck.getResult();
        // FAIL drops the mob, and DEFAULT falls back to the obstruction check. Any other result
        // skips the obstruction check.
        if (result == MobSpawnEvent.PositionCheck.Result.FAIL
                || (result == MobSpawnEvent.PositionCheck.Result.DEFAULT && !mob.checkSpawnObstruction(level))) {
            return;
        }

        // Finalization uses the local difficulty at the spot and the EVENT spawn type, then the
        // mob is added to the world.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        level.addFreshEntity(mob);
    }

    /**
     * Tries up to 16 random directions at a uniform distance in [minDistance, maxDistance). In
     * each column it scans from 8 above the centre down to 8 below, so the highest valid spot
     * wins. That is at most 16 x 17 = 272 candidates before it returns null.
     */
    private static BlockPos findSpot(ServerLevel level, BlockPos centre, Kind kind, int minDistance, int maxDistance) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double distance = minDistance + level.random.nextDouble() * (maxDistance - minDistance);
            // Flooring keeps negative offsets right: x = -3.4 maps to block -4, where a plain cast
            // would give -3.
            int x = (int) Math.floor(centre.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(centre.getZ() + Math.sin(angle) * distance);
            for (int dy = 8; dy >= -8; dy--) {
                BlockPos pos = new BlockPos(x, centre.getY() + dy, z);
                if (!level.isLoaded(pos) || !roomAt(level, pos, kind.height)) {
                    continue;
                }
                BlockPos below = pos.below();
                // The spot needs a floor with a sturdy top face and must itself pass
                // isUnderground.
                if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                        || !CreatureSpawnRules.isUnderground(level, pos)) {
                    continue;
                }
                if (fits(level, pos, kind)) {
                    return pos;
                }
            }
        }
        return null;
    }

    private static boolean roomAt(ServerLevel level, BlockPos pos, int height) {
        // Height 2 checks pos and the block above it. Any collision shape or any fluid, water
        // included, rejects the spot.
        for (int i = 0; i < height; i++) {
            BlockPos cell = pos.above(i);
            if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()
                    || !level.getFluidState(cell).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static boolean fits(ServerLevel level, BlockPos pos, Kind kind) {
        // Kind-specific rules on top of findSpot's checks. The golem's lava scan reaches 6 blocks
        // sideways instead of 5, moles need only depth below y 40 and distance from colonies, and
        // bats need a block light of 0 at the spot.
        return switch (kind) {
            case MYCILIAN -> CreatureSpawnRules.isGlowingCavern(level, pos);
            case FUNGAL -> CreatureSpawnRules.isGlowingCavern(level, pos)
                    && CreatureSpawnRules.awayFromColonies(level, pos);
            case LAVA -> pos.getY() < CreatureSpawnRules.DEEP_LAVA_Y
                    && CreatureSpawnRules.lavaNearby(level, pos, 5, 2);
            case LAVA_GOLEM -> pos.getY() < CreatureSpawnRules.DEEP_LAVA_Y
                    && CreatureSpawnRules.lavaNearby(level, pos, 6, 2);
            case MOLE -> pos.getY() < 40
                    && CreatureSpawnRules.awayFromColonies(level, pos);
            case BAT -> level.getBrightness(LightLayer.BLOCK, pos) == 0
                    && CreatureSpawnRules.awayFromColonies(level, pos);
        };
    }
}
