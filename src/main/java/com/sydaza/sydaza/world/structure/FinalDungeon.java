package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.bosses.AncientAltarBlock;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.common.ModBlocks;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Locates the altar of the Ancient's sanctum for the final quest.
 *
 * <p>When no sanctum is known nearby, a search runs in the background: a random spot at some distance
 * is held loaded, checked for built or player-placed blocks, and the sanctum is built there if it is
 * untouched. The players who asked are told once it exists.
 */
@EventBusSubscriber(modid = "sydaza")
public final class FinalDungeon {

    /** How far known sanctums are looked for. */
    private static final double KNOWN_RANGE = 8000.0D;

    /** Distance of a new sanctum from the search origin, in blocks; the angle is random. */
    private static final int MIN_DISTANCE = 600;
    private static final int MAX_DISTANCE = 1000;

    /** Y level of a new sanctum. */
    private static final int DEPTH = -42;

    /** Chunk radius held loaded around a candidate while it is checked and built. */
    private static final int SITE_REACH = 2;

    /** Candidates tried before the search gives up. */
    private static final int MAX_ATTEMPTS = 6;
    /** Ticks a candidate may wait for its chunks to be loaded. */
    private static final long ATTEMPT_TIMEOUT = 20 * 120;
    /** Ticks before a level where the search failed may be searched again. */
    private static final long RETRY_COOLDOWN = 20 * 600;
    /**
     * Step runs only on game times that are multiples of this. Timeouts are measured in game time,
     * so they do not depend on it.
     */
    private static final int CHECK_EVERY = 20;

    /**
     * Tickets of this type expire after 2600 ticks, 200 more than ATTEMPT_TIMEOUT, so a
     * candidate's chunks stay requested for its whole wait. Removal must pass the same type,
     * chunk, radius and value.
     */
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("sydaza_sanctum_site", Comparator.comparingLong(ChunkPos::toLong), 20 * 130);

    private static final TagKey<net.minecraft.world.level.block.Block> DORMANT_ORES =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", "minerais_endormis"));
    private static final TagKey<net.minecraft.world.level.block.Block> MOD_ORES =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", "minerais_du_mod"));
    private static final TagKey<net.minecraft.world.level.block.Block> BIOME_SOILS =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", "sol_des_biomes"));

    /**
     * Only one search exists at a time across all levels, and every access to it goes through the
     * class lock.
     */
    @Nullable
    private static Search search;
    /** Level that exhausted its attempts, and game time until which no new search starts there. */
    @Nullable
    private static ServerLevel failedLevel;
    private static long retryAfter;

    /**
     * A running search: its origin, the players to tell, the attempt count, and the current
     * candidate with the game time it was picked.
     */
    private static final class Search {
        final ServerLevel level;
        final BlockPos from;
        final Set<UUID> waiting = new HashSet<>();
        int attempts;

        @Nullable
        BlockPos candidate;
        long candidateSince;

        Search(ServerLevel level, BlockPos from) {
            this.level = level;
            this.from = from.immutable();
        }
    }

    private FinalDungeon() {
    }

    /** Altar of a sanctum found at its chosen spot. */
    public static BlockPos altarOf(BlockPos sanctum) {
        return sanctum.offset(AncientSanctumFeature.ALTAR);
    }

    /** Altar of the nearest sanctum whose altar is not yet finished, within {@link #KNOWN_RANGE}. */
    @Nullable
    public static BlockPos nearestKnown(ServerLevel level, BlockPos from) {
        return nearestUsable(level, from, KNOWN_RANGE);
    }

    /**
     * Altar of the nearest registered sanctum whose altar is not yet finished, within the given
     * horizontal range.
     */
    @Nullable
    public static BlockPos nearestUsable(ServerLevel level, BlockPos from, double range) {
        var sanctums = WorldStructures.get(level).all(level, "sanctuaire_de_l_ancien");
        BlockPos best = null;
        // This starts at the squared range, so only sanctums within range count. Distance is
        // horizontal only, and ties go to the later sanctum.
        double bestD = range * range;
        for (BlockPos p : sanctums) {
            double dx = p.getX() - from.getX();
            double dz = p.getZ() - from.getZ();
            double d = dx * dx + dz * dz;
            // Finished altars are skipped, so once every nearby sanctum is finished a new search
            // can be requested.
            if (d <= bestD && !AncientAltarBlock.isFinishedAt(level, altarOf(p))) {
                bestD = d;
                best = p;
            }
        }
        // Registered positions are sanctum origins, and the altar is what gets returned.
        return best == null ? null : altarOf(best);
    }

    /** Same as {@link #nearestKnown}. */
    @Nullable
    public static BlockPos nearestFinalDungeon(ServerLevel level, BlockPos from) {
        return nearestKnown(level, from);
    }

    /**
     * Known altar near the position, or null after asking for a background search (Overworld only).
     * Never blocks.
     */
    @Nullable
    public static BlockPos locateFinalDungeon(ServerLevel level, BlockPos from) {
        BlockPos known = nearestKnown(level, from);
        if (known != null) return known;
        // Other dimensions only get null, and no search starts.
        if (level.dimension() == Level.OVERWORLD) request(level, from);
        return null;
    }

    private static synchronized void request(ServerLevel level, BlockPos from) {
        long now = level.getGameTime();
        // A request from another level replaces the running search. One from the same level keeps
        // the first origin and only adds listeners.
        if (search == null || search.level != level) {
            // The cooldown holds only while the remaining wait is at most RETRY_COOLDOWN. If game
            // time has gone backwards, the block lifts instead of lasting longer.
            if (failedLevel == level && now < retryAfter && retryAfter - now <= RETRY_COOLDOWN) return;
            search = new Search(level, from);
            Sydaza.LOGGER.info("[world] looking for a site for the Ancient's sanctum around {}", from);
        }
        // Only players within 8 blocks of this request's position are told when the sanctum is
        // found.
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().closerThan(from, 8.0D)) search.waiting.add(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % CHECK_EVERY != 0L) return;
        step(level);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // This takes the same lock as the static synchronized methods.
        synchronized (FinalDungeon.class) {
            search = null;
            failedLevel = null;
            retryAfter = 0L;
        }
    }

    private static synchronized void step(ServerLevel level) {
        Search s = search;
        if (s == null || s.level != level) return;
        // A sanctum that became known meanwhile, by any means, ends the search as found.
        if (nearestKnown(level, s.from) != null) {
            release(s);
            finish(s, true);
            return;
        }

        if (s.candidate == null) { pick(s); return; }

        // Wait until every chunk around the candidate is loaded.
        ChunkPos dungeon = new ChunkPos(s.candidate);
        for (int cx = dungeon.x - SITE_REACH; cx <= dungeon.x + SITE_REACH; cx++) {
            for (int cz = dungeon.z - SITE_REACH; cz <= dungeon.z + SITE_REACH; cz++) {
                if (level.getChunkSource().getChunkNow(cx, cz) == null) {
                    // This also rejects when game time is below the start; otherwise the
                    // difference stays negative and the wait never ends.
                    if (level.getGameTime() - s.candidateSince > ATTEMPT_TIMEOUT
                            || level.getGameTime() < s.candidateSince) {
                        reject(s);
                    }
                    // Return on the first unloaded chunk; the candidate is checked again on a
                    // later step.
                    return;
                }
            }
        }

        BlockPos origin = s.candidate;
        // The site is claimed only after it passes the check. A refused claim counts as a failed
        // attempt.
        if (untouched(level, origin)
                && ColonySavedData.get(level).claimSite(origin, "sanctuaire_de_l_ancien")) {
            // The sanctum is built while the ticket still holds the chunks, and the ticket is
            // released only afterwards.
            new AncientSanctumFeature(NoneFeatureConfiguration.CODEC).build(level, level.random, origin);
            release(s);
            WorldStructures.get(level).add(level, "sanctuaire_de_l_ancien", origin);
            Sydaza.LOGGER.info("[world] built the Ancient's sanctum at {} for the final quest", origin);
            finish(s, true);
            return;
        }

        reject(s);
    }

    private static void pick(Search s) {
        RandomSource r = s.level.random;
        double angle = r.nextDouble() * Math.PI * 2.0D;
        // Gives 600 to 1000 blocks inclusive, since nextInt(401) returns 0 to 400.
        int distance = MIN_DISTANCE + r.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
        // For example, angle 0 and distance 600 put the candidate 600 blocks east of the origin at
        // Y -42. The cos and sin offsets are rounded to whole blocks.
        BlockPos origin = new BlockPos(s.from.getX() + (int) Math.round(Math.cos(angle) * distance),
                DEPTH, s.from.getZ() + (int) Math.round(Math.sin(angle) * distance));
        ChunkPos dungeon = new ChunkPos(origin);
        s.candidate = origin;
        s.candidateSince = s.level.getGameTime();
        // Radius SITE_REACH matches the 5 by 5 chunk square that step waits for.
        s.level.getChunkSource().addRegionTicket(TICKET, dungeon, SITE_REACH, dungeon);
    }

    /**
     * Does nothing when no candidate is held.
     */
    private static void release(Search s) {
        if (s.candidate != null) {
            ChunkPos dungeon = new ChunkPos(s.candidate);
            s.level.getChunkSource().removeRegionTicket(TICKET, dungeon, SITE_REACH, dungeon);
        }
    }

    /**
     * Every rejected candidate counts. The sixth ends the search and starts the cooldown on this
     * level.
     */
    private static void reject(Search s) {
        release(s);
        s.candidate = null;
        s.attempts++;
        if (s.attempts >= MAX_ATTEMPTS) {
            Sydaza.LOGGER.warn("[world] no site found for the Ancient's sanctum around {} after {} tries",
                    s.from, s.attempts);
            // Hold off new searches on this level for a while.
            failedLevel = s.level;
            retryAfter = s.level.getGameTime() + RETRY_COOLDOWN;
            finish(s, false);
        }
    }

    /**
     * The search is cleared first, on success or failure, so a later request can start a new one.
     */
    private static void finish(Search s, boolean found) {
        search = null;
        if (!found) return;
        // A success lifts any cooldown left from an earlier failure.
        failedLevel = null;
        retryAfter = 0L;
        CalendarType holiday = CalendarType.SANCTUM;
        var revealed = Calendar.note(holiday)
                .detail(Component.translatable("calendar.sydaza.sanctum.revealed")).record(s.level);
        // Players who went offline are skipped; the calendar note is recorded either way.
        for (UUID id : s.waiting) {
            ServerPlayer player = s.level.getServer().getPlayerList().getPlayer(id);
            if (player != null) revealed.toast(player);
        }
    }

    /** True when no built or placed blocks lie around the site. */
    private static boolean untouched(ServerLevel level, BlockPos origin) {
        // The box is 31 by 15 by 32 blocks, from 2 below to 12 above the site, and Z reaches 16
        // blocks past it.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-15, -2, -15), origin.offset(15, 12, 16))) {
            BlockState state = level.getBlockState(p);
            if (state.isAir()) continue;
            // Spawners are allowed; any other block entity marks the site as used.
            if (state.hasBlockEntity() && !state.is(Blocks.SPAWNER)) return false;
            if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL) || state.is(BlockTags.STONE_BRICKS)
                    || state.is(BlockTags.DOORS) || state.is(BlockTags.BEDS) || state.is(Blocks.TORCH)
                    || state.is(Blocks.WALL_TORCH) || state.is(Blocks.GLASS)) return false;
            // Mod blocks other than its naturally generated ones mean something was built here.
            if ("sydaza".equals(net.minecraft.core.registries.BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).getNamespace()) && !naturalOfTheMod(state)) {
                return false;
            }
        }
        return true;
    }

    /** Mod blocks that occur naturally underground: ores, biome soils and natural growths. */
    private static boolean naturalOfTheMod(BlockState state) {
        return state.is(Tags.Blocks.ORES) || state.is(DORMANT_ORES) || state.is(MOD_ORES)
                || state.is(BIOME_SOILS)
                || state.is(ModBlocks.GLOW_CAP.get()) || state.is(ModBlocks.LUMINOUS_ROOTS.get());
    }
}
