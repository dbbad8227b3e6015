package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.world.biome.BiomeConfig;
import com.sydaza.sydaza.world.biome.ModBiomes;
import com.sydaza.sydaza.worldgen.GlowingCavernBiome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Fait apparaître périodiquement des miniboss près des joueurs sous terre,
 * selon le biome, les colonies proches et un cooldown par zone. Pose aussi
 * les miniboss des structures.
 */
@EventBusSubscriber(modid = "sydaza")
public final class MiniBossSpawner {
    private MiniBossSpawner() {}

    /**
     * In ticks: one pass every 600 server ticks, every 30 s at 20 ticks per second.
     */
    public static final int INTERVAL = 600;
    /** Cooldown de base par zone, en ticks, divisé par la fréquence configurée. */
    public static final long ZONE_COOLDOWN = 72_000;
    /** Rayon dans lequel un miniboss vivant du même type empêche un nouveau spawn. */
    public static final double TYPE_CLEARANCE = 128;
    /**
     * Entity tags are saved with the entity, so renaming this string leaves existing guards
     * untagged.
     */
    public static final String DORMANT_GUARD_TAG = "sydaza_dormant_guard";
    /** Distance minimale à une colonie. */
    private static final double COLONY_CLEARANCE = 64;
    /** Lumière de bloc maximale au point d'apparition. */
    private static final int MAX_LIGHT = 7;

    private enum Kind {
        /**
         * The ids key the saved cooldowns; renaming one resets that type's cooldowns.
         */
        COLOSSUS("colosse_de_sporite", 36),
        ANVIL("gardien_de_l_enclume", 36),
        MATRIARCH("matriarche_des_ours", 60),
        WORM("ver_des_trefonds", 50);

        final String id;
        final int chance;

        Kind(String id, int chance) {
            this.id = id;
            this.chance = chance;
        }

        EntityType<? extends Mob> type() {
            return switch (this) {
                case COLOSSUS -> BossEntities.SPORITE_COLOSSUS.get();
                case ANVIL -> BossEntities.ANVIL_GUARDIAN.get();
                case MATRIARCH -> BossEntities.BEAR_MATRIARCH.get();
                case WORM -> BossEntities.DEEP_WORM.get();
            };
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % INTERVAL != 0) return;
        double frequency = SydazaConfig.get(SydazaConfig.INSTANCE.miniBossSpawnFrequency);
        if (frequency <= 0) return;
        // Frequencies below 1 are clamped to 1, so the cooldown never exceeds 72 000 ticks.
        // Frequency 2 gives 36 000, and 0.5 still gives 72 000.
        long cooldown = (long) (ZONE_COOLDOWN / Math.max(1.0, frequency));

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Seulement dans l'Overworld.
            if (level.dimension() != Level.OVERWORLD) continue;
            if (level.getDifficulty() == Difficulty.PEACEFUL) continue;
            if (player.isCreative() || player.isSpectator()) continue;
            if (player.getY() > 30) continue; // seulement en profondeur

            // Seulement à l'abri du ciel.
            if (level.canSeeSky(player.blockPosition())) continue;

            List<Kind> kinds = new ArrayList<>(List.of(Kind.values()));
            // The shuffle keeps one type from always being tried first. Combined with the break
            // below, at most one boss appears per player per pass.
            Collections.shuffle(kinds, new Random(level.random.nextLong()));
            for (Kind kind : kinds) {
                // Dans le biome propre au type, la valeur de chance est divisée par deux.
                int chance = atHome(level, player.blockPosition(), kind) ? Math.max(1, kind.chance / 2) : kind.chance;
                // The roll comes first, so biome and colony lookups run only for types that pass
                // it.
                if (!SydazaConfig.roll(level.random, chance, frequency)) continue;
                if (!suits(level, player, kind)) continue;
                MiniBossSpawnData data = MiniBossSpawnData.get(level);
                long now = level.getGameTime();
                if (data.onCooldown(kind.id, player.blockPosition(), now, cooldown)) continue;
                // The box grows by 128 on every side, so it covers a cube around the player, not a
                // sphere.
                if (!level.getEntities(kind.type(), player.getBoundingBox().inflate(TYPE_CLEARANCE),
                        Entity::isAlive).isEmpty()) continue;
                Mob boss = trySpawn(level, player, kind, data, now, cooldown);
                if (boss != null) {
                    // Le cooldown couvre la zone du joueur et celle du boss.
                    data.record(kind.id, player.blockPosition(), now);
                    data.record(kind.id, boss.blockPosition(), now);
                    break;
                }
            }
        }
    }

    private static boolean suits(ServerLevel level, ServerPlayer player, Kind kind) {
        BlockPos player_pos = player.blockPosition();
        ColonySavedData colonies = ColonySavedData.get(level);
        return switch (kind) {
            case COLOSSUS -> level.getBiome(player_pos).is(GlowingCavernBiome.KEY)
                    || colonies.nearestLair(level, player_pos, 96) != null
                    || colonies.nearestBaseOf(level, player_pos, 96, Faction.MYCILIAN) != null;
            case ANVIL -> level.getBiome(player_pos).is(ModBiomes.CHAMPS_DE_BASALTE)
                    || colonies.nearestBaseOf(level, player_pos, 96, Faction.IGNEEN) != null
                    || (BiomeConfig.INSTANCE.regionWeight.get() == 0
                    && player.getY() < -30 && lavaNearby(level, player_pos, level.random));
            case MATRIARCH -> true;
            case WORM -> player.getY() < -30;
        };
    }

    /** Vrai si la position est dans le biome propre au type. */
    private static boolean atHome(ServerLevel level, BlockPos pos, Kind kind) {
        return switch (kind) {
            case COLOSSUS -> level.getBiome(pos).is(GlowingCavernBiome.KEY);
            case ANVIL -> level.getBiome(pos).is(ModBiomes.CHAMPS_DE_BASALTE);
            default -> false;
        };
    }

    /** Au moins deux blocs de lave parmi 48 positions tirées autour du centre. */
    private static boolean lavaNearby(ServerLevel level, BlockPos center, RandomSource random) {
        int found = 0;
        for (int i = 0; i < 48 && found < 2; i++) {
            // Offsets span -12..12 on X and Z and -6..2 on Y. The loop stops as soon as two lava
            // blocks are found.
            BlockPos pos = center.offset(random.nextInt(25) - 12, random.nextInt(9) - 6, random.nextInt(25) - 12);
            if (level.getFluidState(pos).is(Fluids.LAVA)) found++;
        }
        return found >= 2;
    }

    /** Un point aléatoire dans l'anneau autour du joueur : sol praticable et
        sombre, colonie assez loin, cooldown libre. Vingt tirages au plus. */
    @Nullable
    private static Mob trySpawn(ServerLevel level, ServerPlayer player, Kind kind, MiniBossSpawnData data,
                                long now, long cooldown) {
        // A single entity is reused across all attempts and discarded if none succeeds.
        Mob mob = kind.type().create(level);
        if (mob == null) return null;
        ColonySavedData colonies = ColonySavedData.get(level);
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The radius runs from 18 to 30 blocks around the player.
            double ring = 18 + level.random.nextDouble() * 12;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * ring);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * ring);
            if (kind == Kind.WORM) {
                // Le ver apparaît à la hauteur du joueur, sans chercher de sol.
                BlockPos chunk = new BlockPos(x, (int) Math.floor(player.getY()), z);
                if (!level.isLoaded(chunk) || data.onCooldown(kind.id, chunk, now, cooldown)
                        || colonies.nearest(level, chunk, COLONY_CLEARANCE) != null) continue;
                mob.moveTo(x + 0.5, player.getY(), z + 0.5, level.random.nextFloat() * 360, 0);
                return finish(level, mob, kind);
            }
            // Y 0 is enough here because the zone key ignores height.
            if (data.onCooldown(kind.id, new BlockPos(x, 0, z), now, cooldown)) continue;
            // Du haut vers le bas, sur huit blocs de part et d'autre du joueur.
            for (int dy = 8; dy >= -8; dy--) {
                BlockPos pos = new BlockPos(x, (int) Math.floor(player.getY()) + dy, z);
                if (!level.isLoaded(pos)) continue;
                if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) continue;
                if (level.canSeeSky(pos)) continue; // pas à ciel ouvert
                if (level.getBrightness(LightLayer.BLOCK, pos) > MAX_LIGHT) continue;
                mob.moveTo(x + 0.5, pos.getY(), z + 0.5, level.random.nextFloat() * 360, 0);
                // moveTo must come first: the collision and liquid checks use the mob's bounding
                // box at its new position.
                if (!level.noCollision(mob) || level.containsAnyLiquid(mob.getBoundingBox())) continue;
                if (colonies.nearest(level, pos, COLONY_CLEARANCE) != null) continue;
                // Aucun joueur à moins de 14 blocs.
                if (level.getNearestPlayer(mob, 14) != null) continue;
                return finish(level, mob, kind);
            }
        }
        mob.discard();
        return null;
    }

    private static Mob finish(ServerLevel level, Mob mob, Kind kind) {
        // Initialised before it is added to the level, with EVENT as the spawn reason.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        level.addFreshEntity(mob);
        // Le plus souvent, la matriarche arrive avec deux oursons.
        if (mob instanceof BearMatriarchEntity matriarch && level.getRandom().nextInt(3) != 0) {
            matriarch.spawnCubs(level, 2);
        }
        return mob;
    }

    // ================================================================
    //  Placement dans les structures
    // ================================================================

    /**
     * Pose un miniboss persistant dans une structure : un boss prend la
     * position comme foyer ; les autres, sauf les colons corrompus, reçoivent
     * le tag de gardien dormant.
     */
    @Nullable
    public static <T extends Mob> T placeMiniBoss(ServerLevelAccessor level, BlockPos pos, EntityType<T> type) {
        T mob = type.create(level.getLevel());
        if (mob == null) return null;
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        // Persistent, so a structure guard does not despawn when players leave.
        mob.setPersistenceRequired();
        if (mob instanceof AbstractBossEntity boss) {
            boss.setHome(pos);
        } else if (!(mob instanceof CorruptedColonistEntity)) {
            mob.addTag(DORMANT_GUARD_TAG);
        }
        // Passengers created by finalizeSpawn are added along with the mob.
        level.addFreshEntityWithPassengers(mob);
        return mob;
    }

    /** Pose un ver des tréfonds qui garde la zone autour de sa position. */
    @Nullable
    public static DeepWormEntity placeWormGuardian(ServerLevelAccessor level, BlockPos pos, int guardRadius) {
        // Null when the entity cannot be created; the guard zone is set only on success.
        DeepWormEntity worm = placeMiniBoss(level, pos, BossEntities.DEEP_WORM.get());
        if (worm != null) worm.guardHome(pos, guardRadius);
        return worm;
    }
}
