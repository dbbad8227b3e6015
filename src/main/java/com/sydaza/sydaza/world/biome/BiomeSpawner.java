package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.creatures.CreatureEntities;
import com.sydaza.sydaza.creatures.CreatureSpawnRules;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Entretient les créatures des biomes autour des joueurs sous terre.
 *
 * <p>Toutes les 20 s, pour chaque joueur de l'Overworld sous le sol, une espèce du biome sous
 * ses pieds peut apparaître, tant que le nombre de ses semblables à proximité reste sous un
 * plafond local. Les hostiles ne viennent pas en Peaceful et restent loin des colonies.
 */
@EventBusSubscriber(modid = "sydaza")
public final class BiomeSpawner {
    private BiomeSpawner() {}

    /** Tous les 400 ticks (20 s), au tick 100 du cycle. */
    private static final int INTERVAL = 400;
    private static final int OFFSET = 100;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // This fires on ticks 100, 500, 900 and so on.
        if (event.getServer().getTickCount() % INTERVAL != OFFSET) return;
        if (!BiomeConfig.INSTANCE.biomeSpawns.get()) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Players in other dimensions and spectators never cause spawns.
            if (level.dimension() != Level.OVERWORLD || player.isSpectator()) continue;
            if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) continue;
            // Seulement pour un joueur sous terre
            if (!CreatureSpawnRules.isUnderground(level, player.blockPosition())) continue;
            tickPlayer(level, player);
        }
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        Holder<Biome> biome = level.getBiome(feet);
        RandomSource random = level.random;
        // Pas d'hostiles en Peaceful
        boolean peaceful = level.getDifficulty() == Difficulty.PEACEFUL;

        // At most one species spawns per player per interval. Each chain stops at the first branch
        // whose roll succeeds and whose local count is under its cap.
        ResourceKey<Biome> igneen = igneenBiome(biome);
        if (igneen != null) {
            // Le golem est tiré d'abord, deux fois plus souvent dans la Fournaise Profonde
            boolean furnace = igneen == ModBiomes.FOURNAISE_PROFONDE;
            // The golem chance is 1 in 10 in the furnace and 1 in 20 elsewhere, with at most one
            // within 64 blocks; it needs three blocks of headroom. The salamander and the beetle
            // each get 1 in 3, and only when the earlier branches fail.
            if (random.nextInt(furnace ? 10 : 20) == 0
                    && count(level, player, CreatureEntities.GOLEM_DE_SCORIES.get(), 64) < 1) {
                spawn(level, player, CreatureEntities.GOLEM_DE_SCORIES.get(), 3, false, igneen, 1);
            } else if (random.nextInt(3) == 0
                    && count(level, player, CreatureEntities.SALAMANDRE_DE_LAVE.get(), 48) < 3) {
                spawn(level, player, CreatureEntities.SALAMANDRE_DE_LAVE.get(), 1, false, igneen, 1);
            } else if (random.nextInt(3) == 0
                    && count(level, player, CreatureEntities.SCARABEE_DE_BRAISE.get(), 48) < 5) {
                // Beetles come in groups of 2 or 3, up to five nearby.
                spawn(level, player, CreatureEntities.SCARABEE_DE_BRAISE.get(), 1, false, igneen, 2 + random.nextInt(2));
            }
        } else if (biome.is(ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS) || biome.is(ModBiomes.MARAIS_SPONGIEUX)) {
            // The key decides which biome the spawn spot must lie in.
            ResourceKey<Biome> key = biome.is(ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS)
                    ? ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS : ModBiomes.MARAIS_SPONGIEUX;
            boolean forest = key == ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS;
            // Le sporelin vient dans les deux biomes ; escargots et rampants seulement en forêt
            if (random.nextInt(4) == 0 && count(level, player, CreatureEntities.SPORELIN.get(), 48) < 2) {
                spawn(level, player, CreatureEntities.SPORELIN.get(), 1, false, key, 1);
            } else if (forest && random.nextInt(2) == 0
                    && count(level, player, CreatureEntities.ESCARGOT_LUMINEUX.get(), 48) < 6) {
                // Snails come 1 to 3 at a time, up to six nearby.
                spawn(level, player, CreatureEntities.ESCARGOT_LUMINEUX.get(), 1, false, key, 1 + random.nextInt(3));
            } else if (forest && !peaceful && random.nextInt(4) == 0
                    && count(level, player, CreatureEntities.RAMPANT_FONGIQUE.get(), 48) < 3) {
                // The crawler is the only spawn here flagged hostile. It alone gets the colony
                // distance check and its type's placement rules.
                spawn(level, player, CreatureEntities.RAMPANT_FONGIQUE.get(), 1, true, key, 1);
            }
        }
    }

    private static final List<ResourceKey<Biome>> IGNEEN_BIOMES = List.of(
            ModBiomes.FOURNAISE_PROFONDE,
            ModBiomes.CHAMPS_DE_BASALTE,
            ModBiomes.DELTA_DE_BRAISE);

    /** La clé du biome igné sous les pieds, {@code null} sinon. */
    @Nullable
    private static ResourceKey<Biome> igneenBiome(Holder<Biome> biome) {
        for (ResourceKey<Biome> key : IGNEEN_BIOMES) {
            if (biome.is(key)) return key;
        }
        return null;
    }

    private static int count(ServerLevel level, ServerPlayer player, EntityType<?> type, double radius) {
        // This counts every entity of the type in the player's box grown by radius on each side,
        // so players standing close together share one cap.
        return level.getEntities(type, player.getBoundingBox().inflate(radius), e -> true).size();
    }

    /**
     * Fait apparaître {@code amount} créatures près du joueur ; les suivantes sont posées autour
     * de la première, à 4 blocs au plus. Pour un hostile, les règles de placement de l'espèce
     * sont aussi consultées.
     */
    private static void spawn(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type,
                              int height, boolean hostile, ResourceKey<Biome> biome, int amount) {
        BlockPos first = null;
        // Placement rules are consulted only for hostiles.
        EntityType<?> rules = hostile ? type : null;
        for (int attempt = 0; attempt < amount; attempt++) {
            // The first creature lands 16 to 30 blocks from the player. The others land within 4
            // blocks of the first and must also be in the biome.
            BlockPos spot = first == null
                    ? findSpot(level, player.blockPosition(), height, hostile, biome, 16, 30, rules)
                    : findSpot(level, first, height, hostile, biome, 0, 4, rules);
            // If a spot fails, the group ends short, and the creatures already placed stay.
            if (spot == null) return;
            if (first == null) first = spot;
            Mob mob = type.create(level);
            if (mob == null) return;
            mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
            level.addFreshEntity(mob);
        }
    }

    /** Point de spawn sûr dans la couronne donnée autour du centre, {@code null} sinon. */
    static BlockPos findSpot(ServerLevel level, BlockPos center, int height, boolean hostile,
                             ResourceKey<Biome> biome, int minDistance, int maxDistance) {
        return findSpot(level, center, height, hostile, biome, minDistance, maxDistance, null);
    }

    /**
     * Point de spawn sûr dans la couronne donnée autour du centre, {@code null} sinon. Tous
     * les essais peuvent rater : le prochain intervalle réessaiera.
     *
     * @param hostileType non nul : les règles de placement de ce type sont aussi consultées.
     */
    static BlockPos findSpot(ServerLevel level, BlockPos center, int height, boolean hostile,
                             ResourceKey<Biome> biome, int minDistance, int maxDistance,
                             @Nullable EntityType<?> hostileType) {
        RandomSource random = level.random;
        // Sixteen random columns, each scanned over 17 heights from 8 above to 8 below the centre:
        // at most 272 positions.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The distance falls in [minDistance, maxDistance).
            double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);
            // floor is used rather than a cast, so negative coordinates round down like block
            // positions.
            int x = (int) Math.floor(center.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(center.getZ() + Math.sin(angle) * distance);
            // De haut en bas, à 8 blocs au plus de l'altitude du centre
            for (int dy = 8; dy >= -8; dy--) {
                BlockPos pos = new BlockPos(x, center.getY() + dy, z);
                // Unloaded positions are skipped before any block is read.
                if (!level.isLoaded(pos) || !roomAt(level, pos, height)) continue;
                BlockState ground = level.getBlockState(pos.below());
                if (!ground.isFaceSturdy(level, pos.below(), Direction.UP)) continue;
                // Magma and bedrock are refused as floors even though their top face is sturdy.
                if (ground.is(Blocks.MAGMA_BLOCK) || ground.is(Blocks.BEDROCK)) continue;
                if (!CreatureSpawnRules.isUnderground(level, pos)) continue;
                // Biome voulu, et loin des colonies pour un hostile
                if (biome != null && !level.getBiome(pos).is(biome)) continue;
                if (hostile && !CreatureSpawnRules.awayFromColonies(level, pos)) continue;
                if (hostileType != null && !SpawnPlacements.checkSpawnRules(
                        hostileType, level, MobSpawnType.EVENT, pos, random)) continue;
                return pos;
            }
        }
        return null;
    }

    /** {@code height} blocs traversables à partir de {@code pos} compris. */
    static boolean roomAt(ServerLevel level, BlockPos pos, int height) {
        // A height of 0 always fits. A fluid blocks the space even where there is no collision.
        for (int i = 0; i < height; i++) {
            BlockPos above = pos.above(i);
            if (!level.getBlockState(above).getCollisionShape(level, above).isEmpty()) return false;
            if (!level.getFluidState(above).isEmpty()) return false;
        }
        return true;
    }

}
