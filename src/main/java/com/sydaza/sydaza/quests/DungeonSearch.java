package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.world.structure.AncientSanctumFeature;
import com.sydaza.sydaza.world.structure.FinalDungeon;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the Ancient's sanctum for players seeking the final dungeon.
 *
 * <p>A random site 600 to 1000 blocks from the requesting player is picked, its chunks are kept loaded
 * with a ticket, and once they are resident the sanctum is built there if the ground is untouched and the
 * site can be claimed. The work is spread over server ticks; after several failed sites the search gives
 * up and a retry backoff applies.
 */
@EventBusSubscriber(modid = "sydaza")
public final class DungeonSearch {

    private static final int MIN_DISTANCE = 600;
    private static final int MAX_DISTANCE = 1000;
    /**
     * The sanctum origin always sits at this fixed Y, whatever the surface height.
     */
    private static final int DEPTH = -42;
    /**
     * At most six sites per search, including sites dropped for loading too slowly.
     */
    private static final int ATTEMPTS = 6;
    /** Time allowed for a candidate site to load before we move on. */
    private static final long LOAD_TIMEOUT = 1200;
    /** Backoff after a failed search before a new one may start. */
    private static final long RETRY_AFTER = 6000;

    /**
     * The ticket lifetime of 2400 ticks is twice LOAD_TIMEOUT, so it should not lapse while a site
     * is still loading. release removes it explicitly.
     */
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("sydaza_sanctum_search", Comparator.comparingLong(ChunkPos::toLong), 2400);

    /**
     * One search serves the whole server. Later requests join its waiting set instead of starting
     * another.
     */
    @Nullable
    private static Search current;

    private static final class Search {
        final ServerLevel level;
        final BlockPos from;
        /**
         * Repeat requests from one player are notified once, in request order.
         */
        final Set<UUID> waiting = new LinkedHashSet<>();
        int attempt;
        /**
         * Non-null exactly while a region ticket is held for this site's chunk.
         */
        @Nullable BlockPos origin;
        long since;

        Search(ServerLevel level, BlockPos from) {
            this.level = level;
            this.from = from.immutable();
        }
    }

    private DungeonSearch() {}

    /** False when the player is outside the overworld or while the retry backoff runs. */
    public static boolean request(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }
        // Joining a running search skips both the backoff check and any new start position.
        if (current != null) {
            current.waiting.add(player.getUUID());
            return true;
        }
        QuestWorldData data = QuestWorldData.get(level.getServer());
        if (level.getGameTime() < data.dungeonSearchRetry) {
            return false;
        }
        // The ring is centred on the first requester's position; players who join later are
        // ignored for placement.
        current = new Search(level, player.blockPosition());
        current.waiting.add(player.getUUID());
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Search search = current;
        if (search == null) {
            return;
        }
        try {
            step(search);
        } catch (Throwable t) {
            Sydaza.LOGGER.error("[quests] final dungeon search failed", t);
            // Release before fail so the chunk ticket is not left behind.
            release(search);
            fail(search);
        }
    }

    /** One tick of the search: pick a site, wait for its chunks, then try to build. */
    private static void step(Search search) {
        ServerLevel level = search.level;
        if (search.origin == null) {
            // The attempt counter is bumped when a site is picked, so this fails only once six
            // sites have been tried.
            if (search.attempt >= ATTEMPTS) {
                fail(search);
                return;
            }
            search.attempt++;
            double angle = level.random.nextDouble() * Math.PI * 2;
            // nextInt(401) gives a distance of 600..1000 inclusive.
            int distance = MIN_DISTANCE + level.random.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
            // With angle 0 and distance 600, the site is from.x + 600 with z unchanged.
            search.origin = new BlockPos(search.from.getX() + (int) Math.round(Math.cos(angle) * distance),
                    DEPTH, search.from.getZ() + (int) Math.round(Math.sin(angle) * distance));
            search.since = level.getGameTime();
            ChunkPos chunk = new ChunkPos(search.origin);
            // Radius 1 keeps the site's chunk and its neighbours loaded for ready().
            level.getChunkSource().addRegionTicket(TICKET, chunk, 1, chunk);
            return;
        }

        BlockPos origin = search.origin;
        if (!ready(level, origin)) {
            // Timing out counts as a spent attempt. Clearing origin makes the next tick pick a new
            // site.
            if (level.getGameTime() - search.since > LOAD_TIMEOUT) {
                // The site did not load in time; drop it so the next tick picks another.
                release(search);
            }
            return;
        }

        // Build only on untouched ground that the colony data lets us claim.
        boolean built = untouched(level, origin)
                && ColonySavedData.get(level).claimSite(origin, "sanctuaire_de_l_ancien")
                && new AncientSanctumFeature(NoneFeatureConfiguration.CODEC).place(new FeaturePlaceContext(
                Optional.empty(), level, level.getChunkSource().getGenerator(), level.random, origin,
                NoneFeatureConfiguration.INSTANCE));
        // The ticket is released whether or not the build happened.
        release(search);

        if (built) {
            Sydaza.LOGGER.info("[quests] built the Ancient's sanctum at {} for the final quest", origin);
            // Players receive the altar position derived from the origin, not the origin itself.
            succeed(search, FinalDungeon.altarOf(origin));
        }
        // Not built: the next tick tries another site or fails.
    }

    /** The 3x3 chunks around the site must all be loaded. */
    private static boolean ready(ServerLevel level, BlockPos origin) {
        // An arithmetic shift floors negative coordinates too: x = -1 gives chunk -1.
        int cx = origin.getX() >> 4;
        int cz = origin.getZ() >> 4;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                if (!level.getChunkSource().hasChunk(x, z) || level.getChunkSource().getChunkNow(x, z) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void release(Search search) {
        if (search.origin != null) {
            ChunkPos chunk = new ChunkPos(search.origin);
            search.level.getChunkSource().removeRegionTicket(TICKET, chunk, 1, chunk);
            search.origin = null;
        }
    }

    private static void succeed(Search search, BlockPos altar) {
        // Cleared first, so any request after success starts a fresh search.
        current = null;
        for (UUID id : search.waiting) {
            ServerPlayer player = search.level.getServer().getPlayerList().getPlayer(id);
            // Offline players and those no longer seeking the dungeon are skipped; offline players
            // are never told later.
            if (player != null && MainStory.seekingDungeon(player)) {
                QuestProfile.setDungeon(player, altar);
                player.sendSystemMessage(Component.translatable("elder.sydaza.dungeon_found")
                        .withStyle(ChatFormatting.GOLD));
                MainStory.offerCompass(player, player::sendSystemMessage);
            }
        }
    }

    private static void fail(Search search) {
        current = null;
        // The backoff counts in game time from the moment of failure.
        QuestWorldData.get(search.level.getServer()).dungeonSearchRetry = search.level.getGameTime() + RETRY_AFTER;
        for (UUID id : search.waiting) {
            ServerPlayer player = search.level.getServer().getPlayerList().getPlayer(id);
            if (player != null) {
                player.sendSystemMessage(Component.translatable("elder.sydaza.dungeon_unknown"));
            }
        }
    }

    /** True when the area holds no block entities (spawners aside) and no built or mod-placed blocks. */
    private static boolean untouched(ServerLevel level, BlockPos origin) {
        // Spans 31 x 15 x 32 blocks, about 14880 reads in one tick. The z range reaches one block
        // further than x.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-15, -2, -15), origin.offset(15, 12, 16))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // Spawners are allowed because generated dungeons contain them.
            if (state.hasBlockEntity() && !state.is(Blocks.SPAWNER)) {
                return false;
            }
            if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL) || state.is(BlockTags.STONE_BRICKS)
                    || state.is(BlockTags.DOORS) || state.is(BlockTags.BEDS) || state.is(Blocks.TORCH)
                    || state.is(Blocks.WALL_TORCH) || state.is(Blocks.GLASS)
                    || ("sydaza".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace())
                    && !state.is(Tags.Blocks.ORES))) {
                // Building blocks or mod blocks other than ores mean the spot is already used.
                return false;
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Search state is not saved. A running search is dropped, and waiting players get no
        // message.
        current = null;
    }
}
