package com.sydaza.sydaza.world.biome;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Fait pousser le vivant des biomes autour des joueurs.
 *
 * <p>À chaque tick de l'Overworld, pour chaque joueur proche d'un biome de pousse, des blocs
 * tirés au hasard dans les chunks et sections autour de lui reçoivent un tick aléatoire, à la
 * cadence du gamerule. Seuls les blocs portant le tag de pousse du biome de leur propre case
 * sont concernés.
 */
@EventBusSubscriber(modid = "sydaza")
public final class BiomeGrowth {
    private BiomeGrowth() {}

    /** Blocs qui poussent dans le Marais Spongieux. */
    public static final TagKey<Block> MARSH_GROWTH = tag("pousse_du_marais");

    /** Blocs qui poussent dans le Delta de Braise et dans le Gouffre de Cristal. */
    public static final TagKey<Block> DELTA_GROWTH = tag("pousse_du_delta");
    public static final TagKey<Block> CHASM_GROWTH = tag("pousse_du_gouffre");

    /** Rayon autour du joueur, en chunks (9x9 chunks). */
    private static final int RADIUS = 4;

    /** Sections de 16 blocs traitées au-dessus et au-dessous de celle du joueur. */
    private static final int SECTIONS = 3;

    /** Intervalle, en ticks, entre deux recherches de biome de pousse pour un joueur. */
    private static final int REFRESH = 40;

    /** Présence d'un biome de pousse près de chaque joueur ; les joueurs partis sont oubliés. */
    private static final Map<ServerPlayer, Boolean> NEAR_BIOME = new WeakHashMap<>();

    private static TagKey<Block> tag(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", name));
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;

        int speed = level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        // A random tick speed of 0 turns this growth off, as it does vanilla random ticking.
        if (speed <= 0 || level.players().isEmpty()) return;

        // La recherche de biome n'est refaite que tous les REFRESH ticks, décalée par joueur
        long time = level.getGameTime();
        // The set is created lazily, so a tick with no player near a growth biome allocates
        // nothing.
        LongOpenHashSet done = null; // chunks déjà traités ce tick, partagés entre joueurs
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            Boolean near = NEAR_BIOME.get(player);
            // A player missing from the map is searched at once. The entity id shifts each
            // player's refresh tick.
            if (near == null || (time + player.getId()) % REFRESH == 0) {
                near = nearGrowthBiome(level, player.blockPosition());
                NEAR_BIOME.put(player, near);
            }
            if (!near) continue;
            if (done == null) done = new LongOpenHashSet();
            tickAround(level, player, speed, done);
        }
    }

    /**
     * Un biome de pousse se trouve-t-il sur une grille de points autour du joueur (64 blocs à
     * l'horizontale, 24 à la verticale) ?
     */
    private static boolean nearGrowthBiome(ServerLevel level, BlockPos center) {
        // 5 x 5 x 3 = 75 biome samples, spaced 32 blocks across and 24 up and down.
        for (int dx = -64; dx <= 64; dx += 32) {
            for (int dz = -64; dz <= 64; dz += 32) {
                for (int dy = -24; dy <= 24; dy += 24) {
                    if (biomeTag(level.getBiome(center.offset(dx, dy, dz))) != null) return true;
                }
            }
        }
        return false;
    }

    private static TagKey<Block> biomeTag(Holder<Biome> biome) {
        if (biome.is(ModBiomes.MARAIS_SPONGIEUX)) return MARSH_GROWTH;
        if (biome.is(ModBiomes.DELTA_DE_BRAISE)) return DELTA_GROWTH;
        if (biome.is(ModBiomes.GOUFFRE_DE_CRISTAL)) return CHASM_GROWTH;
        return null;
    }

    private static void tickAround(ServerLevel level, ServerPlayer player, int speed, LongOpenHashSet done) {
        RandomSource random = level.random;
        ChunkPos centre = player.chunkPosition();
        int playerSection = SectionPos.blockToSectionCoord(player.getBlockY());

        for (int cx = centre.x - RADIUS; cx <= centre.x + RADIUS; cx++) {
            for (int cz = centre.z - RADIUS; cz <= centre.z + RADIUS; cz++) {
                long key = ChunkPos.asLong(cx, cz);
                // The shared set gives chunks in overlapping player areas one round of ticks per
                // tick, not one per player. Chunks that are not ticking are skipped.
                if (!done.add(key) || !level.shouldTickBlocksAt(key)) continue;
                // getChunkNow never loads a chunk, so unloaded ones are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;

                int minX = cx << 4;
                int minZ = cz << 4;
                // Seven sections: the player's own and three on each side, 112 blocks high.
                for (int sy = playerSection - SECTIONS; sy <= playerSection + SECTIONS; sy++) {
                    int index = chunk.getSectionIndexFromSectionY(sy);
                    // Sections above the build height or below the floor have no index and are
                    // skipped.
                    if (index < 0 || index >= chunk.getSectionsCount()) continue;
                    LevelChunkSection section = chunk.getSection(index);
                    if (!section.isRandomlyTickingBlocks()) continue;
                    int minY = SectionPos.sectionToBlockCoord(sy);

                    // As in vanilla, speed is the number of blocks picked per section per tick. A
                    // pick that lands on a block that does not grow is simply lost.
                    for (int i = 0; i < speed; i++) {
                        int x = random.nextInt(16);
                        int y = random.nextInt(16);
                        int z = random.nextInt(16);
                        BlockState state = section.getBlockState(x, y, z);
                        // Test rapide avant ceux des tags et du biome
                        if (!state.isRandomlyTicking()) continue;
                        if (!state.is(MARSH_GROWTH) && !state.is(DELTA_GROWTH) && !state.is(CHASM_GROWTH)) continue;
                        BlockPos pos = new BlockPos(minX + x, minY + y, minZ + z);
                        // The tag must match the biome at the block itself: a marsh plant standing
                        // in the delta never ticks here.
                        TagKey<Block> grows = biomeTag(level.getBiome(pos));
                        if (grows == null || !state.is(grows)) continue;
                        state.randomTick(level, pos, random);
                    }
                }
            }
        }
    }
}
