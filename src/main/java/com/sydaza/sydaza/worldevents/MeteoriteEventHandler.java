/*
 * Runs random single meteorite strikes and night-time meteor showers in the overworld, driven by
 * the level's post-tick event. Each overworld tick first drains three static queues (due impacts,
 * staggered shower launches and ash clouds), then rolls whether to start a new event, using timing
 * kept in a per-level saved record so cooldowns survive restarts. A strike picks a surface spot
 * near a player, drops a falling block as a warning and queues the real impact 70 ticks later. The
 * impact carves a crater seeded with ore, scatters fire, records the site, starts ashfall and
 * places rewards.
 */
package com.sydaza.sydaza.worldevents;

import com.sydaza.sydaza.bosses.MeteorCores;
import com.sydaza.sydaza.bosses.MiniBossSpawner;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.sydaza.sydaza.worldgen.StructureGuard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class MeteoriteEventHandler {

    /**
     * Strike sites lie 30 to 80 blocks (inclusive) horizontally from the chosen player, in a
     * random direction.
     */
    private static final int MIN_DISTANCE = 30;
    private static final int MAX_DISTANCE = 80;
    private static final int SPAWN_HEIGHT_ABOVE_TARGET = 60;
    /**
     * The crater is carved at the fixed target after this delay, whatever happens to the falling
     * block spawned 60 blocks above it.
     */
    private static final int IMPACT_DELAY_TICKS = 70;
    /**
     * Half-width of the square whose chunks must be loaded before an impact runs; 9 exceeds both
     * the largest crater radius (6) and the largest fire radius (7).
     */
    private static final int IMPACT_REACH = 9;
    private record WeightedBlock(BlockState state, int weight) {}

    /**
     * Weights 150/30/20 out of 200 give 75% blackstone, 15% basalt and 10% magma per crater block.
     */
    private static final List<WeightedBlock> IMPACT_MIX = List.of(
            new WeightedBlock(Blocks.BLACKSTONE.defaultBlockState(), 150),
            new WeightedBlock(Blocks.BASALT.defaultBlockState(), 30),
            new WeightedBlock(Blocks.MAGMA_BLOCK.defaultBlockState(), 20));
    private static final int IMPACT_MIX_TOTAL_WEIGHT = IMPACT_MIX.stream().mapToInt(WeightedBlock::weight).sum();
    /**
     * Each crater gets 3 + nextInt(3), so 3 to 5 meteoric ores, placed only in blocks within 0.6
     * of the radius from the centre.
     */
    private static final int METEORIC_ORE_MIN = 3;
    private static final int METEORIC_ORE_EXTRA = 2;
    private static final double METEORIC_ORE_CORE = 0.6;

    /**
     * Five in-game days of 24000 ticks, so 120000 ticks must pass between showers.
     */
    private static final long SHOWER_MIN_GAP_TICKS = 24000L * 5;

    /**
     * Chance that an impact also releases magma cubes; shower impacts use the higher value.
     */
    private static final float FRAGMENT_CHANCE = 0.15F;
    private static final float SHOWER_FRAGMENT_CHANCE = 0.35F;
    private static final int SHOWER_MIN_COUNT = 4;
    private static final int SHOWER_MAX_COUNT = 7;
    private static final int SHOWER_LAUNCH_SPACING_TICKS = 40;
    /**
     * Strikes are refused within 48 blocks of colonies, the two faction bases, lairs, or recorded
     * sites of the listed kinds.
     */
    private static final double PROTECTED_DISTANCE = 48.0;
    private static final Set<String> PROTECTED_SURFACE_KINDS = Set.of(
            "prospector_camp", "blacksmith_shrine", "fosse_ciel_ouvert",
            "temple_englouti", "temple_meteorique", "puits_geant", "relais_de_nomades");
    /**
     * 600 ticks with a burst every 10 ticks gives 60 particle bursts per ashfall.
     */
    private static final int ASHFALL_DURATION_TICKS = 600;
    private static final int ASHFALL_PARTICLE_INTERVAL_TICKS = 10;

    /**
     * A guarded impact places a core and, outside peaceful difficulty, a guardian mob instead of
     * rolling for a core.
     */
    private record ScheduledImpact(ServerLevel level, BlockPos target, long dueTick, boolean shower, boolean guarded) {}
    private record ScheduledLaunch(ServerLevel level, UUID player, long dueTick, boolean guarded) {}
    private record ActiveAshfall(ServerLevel level, BlockPos center, int radius, long endTick) {}

    /**
     * These queues live only in memory and are shared by all levels, so each entry carries its
     * level and is skipped when another level ticks.
     */
    private static final List<ScheduledImpact> PENDING_IMPACTS = new ArrayList<>();
    private static final List<ScheduledLaunch> PENDING_SHOWER_LAUNCHES = new ArrayList<>();
    private static final List<ActiveAshfall> ACTIVE_ASHFALLS = new ArrayList<>();

    private MeteoriteEventHandler() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        reset();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        reset();
    }

    /**
     * Only pending shower launches are dropped on logout; impacts already queued for that player
     * still land.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        PENDING_SHOWER_LAUNCHES.removeIf(launch -> launch.player().equals(id));
    }

    private static void reset() {
        PENDING_IMPACTS.clear();
        PENDING_SHOWER_LAUNCHES.clear();
        ACTIVE_ASHFALLS.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            return;
        }
        // Queues are drained before rolling, so launches added by a shower this tick (the first is
        // due now) are processed on the next tick.
        processScheduledImpacts(level);
        processScheduledLaunches(level);
        processAshfalls(level);
        maybeTrigger(level);
    }

    /**
     * Makes two independent rolls: a once-per-night shower roll, then a jittered-interval
     * single-strike roll that is skipped on a tick where a shower started.
     */
    private static void maybeTrigger(ServerLevel level) {
        long now = level.getGameTime();
        MeteorSchedule schedule = MeteorSchedule.get(level);
        RandomSource random = level.random;
        int interval = SydazaConfig.INSTANCE.meteoriteCheckIntervalTicks.get();

        // A stored check more than 1.5 intervals ahead is pulled back; with interval 6000, a next
        // check over 9000 ticks away is replaced by one 3000 to 9000 ticks away.
        if (schedule.nextCheckTick == MeteorSchedule.UNSET || schedule.nextCheckTick > now + interval * 3L / 2) {
            schedule.nextCheckTick = now + jittered(interval, random);
            schedule.setDirty();
        }

        List<ServerPlayer> players = level.players();
        // No rolls happen without players, but an overdue check still fires on the first tick a
        // player is present.
        if (players.isEmpty()) {
            return;
        }

        if (isNight(level)) {
            // Day index of the current night; night spans 13000 to 22999 within a day, so dayTime
            // 37000 gives night 1.
            long night = Math.floorDiv(level.getDayTime(), 24000L);
            if (schedule.lastShowerRollNight != night) {
                // The night is marked before the roll, so a failed roll is not retried until the
                // next night.
                schedule.lastShowerRollNight = night;
                schedule.setDirty();
                boolean gapOk = schedule.lastShowerTick == MeteorSchedule.UNSET
                        || now - schedule.lastShowerTick >= SHOWER_MIN_GAP_TICKS;
                if (gapOk && SydazaConfig.on(SydazaConfig.INSTANCE.meteorShowersEnabled)
                        && random.nextDouble() < SydazaConfig.INSTANCE.meteorShowerTriggerChance.get()) {
                    schedule.lastShowerTick = now;
                    // Setting the strike time too starts the single-meteorite cooldown from the
                    // shower.
                    schedule.lastMeteoriteTick = now;
                    triggerShower(level, players, random);
                    return;
                }
            }
        }

        if (now < schedule.nextCheckTick) {
            return;
        }
        // The next check is rescheduled before the enable, cooldown and chance tests, so a
        // disabled or failed roll still waits a full jittered interval.
        schedule.nextCheckTick = now + jittered(interval, random);
        schedule.setDirty();
        if (!SydazaConfig.on(SydazaConfig.INSTANCE.meteoritesEnabled)) {
            return;
        }
        if (schedule.lastMeteoriteTick != MeteorSchedule.UNSET
                && now - schedule.lastMeteoriteTick < SydazaConfig.INSTANCE.meteoriteMinTicksBetween.get()) {
            return;
        }
        if (random.nextDouble() >= SydazaConfig.INSTANCE.meteoriteTriggerChance.get()) {
            return;
        }
        ServerPlayer player = players.get(random.nextInt(players.size()));
        // The cooldown advances only when a site was found; if all attempts fail, the next check
        // can try again.
        if (triggerNear(player)) {
            schedule.lastMeteoriteTick = now;
        }
    }

    /**
     * Returns between half and one and a half intervals; interval 6000 yields 3000 to 9000 ticks.
     * A negative interval below -1 or of -1 makes nextInt throw.
     */
    private static long jittered(int interval, RandomSource random) {
        return interval / 2 + random.nextInt(interval + 1);
    }

    /**
     * Persisted timing for this handler, stored in the level's data storage under one name;
     * maybeTrigger mutates the fields directly and must call setDirty so they are saved.
     */
    static final class MeteorSchedule extends SavedData {
        /**
         * Sentinel for never-set values; any real tick or night number compares as later.
         */
        static final long UNSET = Long.MIN_VALUE;
        private static final String NAME = "sydaza_meteorites";

        long nextCheckTick = UNSET;
        long lastMeteoriteTick = UNSET;
        long lastShowerTick = UNSET;
        long lastShowerRollNight = UNSET;

        /**
         * Loads the record from disk on first use in a level, or creates one with every field
         * UNSET.
         */
        static MeteorSchedule get(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(MeteorSchedule::new, MeteorSchedule::load, null),
                    NAME);
        }

        /**
         * Missing keys read back as UNSET, matching save, which omits them.
         */
        private static MeteorSchedule load(CompoundTag tag, HolderLookup.Provider registries) {
            MeteorSchedule data = new MeteorSchedule();
            data.nextCheckTick = tag.contains("next_check") ? tag.getLong("next_check") : UNSET;
            data.lastMeteoriteTick = tag.contains("last_meteorite") ? tag.getLong("last_meteorite") : UNSET;
            data.lastShowerTick = tag.contains("last_shower") ? tag.getLong("last_shower") : UNSET;
            data.lastShowerRollNight = tag.contains("last_shower_roll_night")
                    ? tag.getLong("last_shower_roll_night") : UNSET;
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            if (nextCheckTick != UNSET) {
                tag.putLong("next_check", nextCheckTick);
            }
            if (lastMeteoriteTick != UNSET) {
                tag.putLong("last_meteorite", lastMeteoriteTick);
            }
            if (lastShowerTick != UNSET) {
                tag.putLong("last_shower", lastShowerTick);
            }
            if (lastShowerRollNight != UNSET) {
                tag.putLong("last_shower_roll_night", lastShowerRollNight);
            }
            return tag;
        }
    }

    private static boolean isNight(ServerLevel level) {
        // Only the time within the current day matters; 13000 to 22999 is treated as night.
        long t = level.getDayTime() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    private static void triggerShower(ServerLevel level, List<ServerPlayer> players, RandomSource random) {
        // The calendar entry lasts until tick 23000 of the day, at least 1000 ticks: started at
        // 15000 it lasts 8000, at 22500 the floor of 1000 applies.
        Calendar.event(CalendarType.METEOR_SHOWER)
                .detail(Component.translatable("calendar.sydaza.meteor_shower.start"))
                .lasting(Math.max(1000L, 23000L - (level.getDayTime() % 24000L)))
                .record(level)
                .toastAll(players);

        // Between 4 and 7 launches, 40 ticks apart starting now; targets are drawn with
        // replacement, so one player can receive several, and only the last launch is guarded.
        int count = SHOWER_MIN_COUNT + random.nextInt(SHOWER_MAX_COUNT - SHOWER_MIN_COUNT + 1);
        long now = level.getGameTime();
        for (int i = 0; i < count; i++) {
            ServerPlayer target = players.get(random.nextInt(players.size()));
            PENDING_SHOWER_LAUNCHES.add(new ScheduledLaunch(
                    level, target.getUUID(), now + i * (long) SHOWER_LAUNCH_SPACING_TICKS,
                    i == count - 1));
        }
    }

    /**
     * A due launch is removed whether or not it succeeds; if its player is offline, dead or in
     * another level, that meteor, including a guarded one, is not sent.
     */
    private static void processScheduledLaunches(ServerLevel level) {
        Iterator<ScheduledLaunch> it = PENDING_SHOWER_LAUNCHES.iterator();
        while (it.hasNext()) {
            ScheduledLaunch scheduled = it.next();
            if (scheduled.level() != level || level.getGameTime() < scheduled.dueTick()) {
                continue;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(scheduled.player());
            if (player != null && player.isAlive() && player.serverLevel() == level) {
                triggerNear(player, true, scheduled.guarded());
            }
            it.remove();
        }
    }

    /**
     * Single-strike entry point: not part of a shower and without a guarded core.
     */
    public static boolean triggerNear(ServerPlayer player) {
        return triggerNear(player, false, false);
    }

    /**
     * Tries up to 10 random sites and returns false if none qualifies. WORLD_SURFACE gives the
     * first air block above the highest solid column, so target.below() is the topmost block,
     * which must be natural terrain and the site must be unprotected. Example: distance 50 at
     * angle 0 puts the site 50 blocks east of the player.
     */
    public static boolean triggerNear(ServerPlayer player, boolean shower, boolean guarded) {
        ServerLevel level = player.serverLevel();
        RandomSource random = level.random;
        for (int attempt = 0; attempt < 10; attempt++) {
            int distance = MIN_DISTANCE + random.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
            double angle = random.nextDouble() * Math.PI * 2.0;
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos target = new BlockPos(x, y, z);
            if (!StructureGuard.isNaturalTerrain(level.getBlockState(target.below())) || isProtected(level, target)) {
                continue;
            }
            spawnFallingMeteorite(level, target, player, shower, guarded);
            return true;
        }
        return false;
    }
    private static void spawnFallingMeteorite(ServerLevel level, BlockPos target, ServerPlayer warnedPlayer,
            boolean shower, boolean guarded) {
        BlockPos spawnPos = target.above(SPAWN_HEIGHT_ABOVE_TARGET);
        FallingBlockEntity.fall(level, spawnPos, Blocks.BLACKSTONE.defaultBlockState());
        level.sendParticles(ParticleTypes.FLAME, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                20, 0.3, 0.3, 0.3, 0.05);
        // Only the targeted player hears the warning sound.
        warnedPlayer.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.5F, 0.6F);
        PENDING_IMPACTS.add(new ScheduledImpact(level, target, level.getGameTime() + IMPACT_DELAY_TICKS,
                shower, guarded));
    }

    /**
     * Returns true if any of five checks finds something within 48 blocks; recorded sites count
     * only for the listed kinds in this dimension.
     */
    private static boolean isProtected(ServerLevel level, BlockPos target) {
        ColonySavedData colonies = ColonySavedData.get(level);
        return colonies.nearest(target, PROTECTED_DISTANCE) != null
                || colonies.nearestBaseOf(target, PROTECTED_DISTANCE, Faction.IGNEEN) != null
                || colonies.nearestBaseOf(target, PROTECTED_DISTANCE, Faction.MYCILIAN) != null
                || colonies.nearestLair(target, PROTECTED_DISTANCE) != null
                || GiantOreSphereSavedData.get(level).anyWithin(level.dimension(), target,
                        PROTECTED_DISTANCE, PROTECTED_SURFACE_KINDS);
    }

    private static void processScheduledImpacts(ServerLevel level) {
        Iterator<ScheduledImpact> it = PENDING_IMPACTS.iterator();
        while (it.hasNext()) {
            ScheduledImpact scheduled = it.next();
            if (scheduled.level() != level || level.getGameTime() < scheduled.dueTick()) {
                continue;
            }
            // Removed before the chunk check, so an impact whose surrounding chunks are not loaded
            // when due is dropped rather than retried.
            it.remove();
            BlockPos target = scheduled.target();
            if (!level.hasChunksAt(target.offset(-IMPACT_REACH, 0, -IMPACT_REACH),
                    target.offset(IMPACT_REACH, 0, IMPACT_REACH))) {
                continue;
            }
            triggerImpact(level, target);
            rewards(level, scheduled);
        }
    }

    private static void triggerImpact(ServerLevel level, BlockPos target) {
        RandomSource random = level.random;
        // Crater radius is 4 to 6 and the sphere is centred on the surface target, reaching both
        // above and below it.
        int radius = 4 + random.nextInt(3);

        List<BlockPos> inner = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    double distSq = x * x + y * y + z * z;
                    if (distSq > radius * radius) {
                        continue;
                    }
                    double dist = Math.sqrt(distSq) / radius;
                    // Blocks in the outer 30% of the sphere are placed with falling probability.
                    double keep = 1.0 - Mth.clamp((dist - 0.7) / 0.3, 0.0, 1.0);
                    if (random.nextDouble() > keep) {
                        continue;
                    }
                    BlockPos pos = target.offset(x, y, z);
                    // Only blocks that currently count as natural terrain are replaced; the random
                    // roll is consumed before this check either way.
                    if (!canReplace(level, pos)) {
                        continue;
                    }
                    level.setBlock(pos, pickImpactBlock(random), 3);
                    // Only replaced positions near the centre become ore candidates, so a crater
                    // in unsuitable ground may get fewer than 3 ores.
                    if (dist <= METEORIC_ORE_CORE) {
                        inner.add(pos);
                    }
                }
            }
        }

        BlockState meteoricOre = ((DropExperienceBlock) OreBlocks.MINERAI_METEORIQUE.get()).defaultBlockState();
        // Drawn from inner with removal, so no position gets ore twice; the cast fails if the
        // registered block is not a DropExperienceBlock.
        int ores = Math.min(inner.size(), METEORIC_ORE_MIN + random.nextInt(METEORIC_ORE_EXTRA + 1));
        for (int i = 0; i < ores; i++) {
            BlockPos pos = inner.remove(random.nextInt(inner.size()));
            level.setBlock(pos, meteoricOre, 3);
        }

        // Fire is placed after the crater so its spots are found on the new crater surface.
        scatterFire(level, target, radius, random);

        level.playSound(null, target, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.0F, 0.9F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, target.getX() + 0.5, target.getY() + 0.5,
                target.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.LAVA, target.getX() + 0.5, target.getY() + 1.0, target.getZ() + 0.5,
                15, 1.5, 0.5, 1.5, 0.0);

        // Recorded as a "meteorite" site; that kind is not in the protected list, so craters do
        // not block later strikes nearby.
        GiantOreSphereSavedData.get(level).addSphere(level.dimension(), "meteorite", target);
        // Ash covers a square of half-width radius+3, 7 to 9 blocks.
        ACTIVE_ASHFALLS.add(new ActiveAshfall(level, target.immutable(), radius + 3,
                level.getGameTime() + ASHFALL_DURATION_TICKS));
    }

    /**
     * Rewards sit on a standable floor found near the target. Guarded impacts get a core, a
     * guardian within two blocks unless peaceful, and a calendar entry lasting one day announced
     * within 160 blocks; unguarded impacts roll for a core.
     */
    private static void rewards(ServerLevel level, ScheduledImpact impact) {
        RandomSource random = level.random;
        BlockPos crater = craterFloor(level, impact.target());
        boolean peaceful = level.getDifficulty() == Difficulty.PEACEFUL;
        if (impact.guarded()) {
            MeteorCores.placeCore(level, crater);
            if (!peaceful) {
                BlockPos guard = crater.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
                MiniBossSpawner.placeMiniBoss(level, craterFloor(level, guard), ModEntities.CAVE_GUARDIAN.get());
            }
            Calendar.event(CalendarType.METEORITE)
                    .detail(Component.translatable("calendar.sydaza.meteorite.guarded",
                            crater.getX(), crater.getY(), crater.getZ()))
                    .at(level, crater)
                    .lasting(24000L)
                    .record(level)
                    .toastNear(level, crater, 160.0);
        } else {
            MeteorCores.rollCraterCore(level, crater, random);
        }

        // Outside peaceful, 35% of shower impacts spawn 1 to 3 magma cubes and 15% of other
        // impacts spawn 1 to 2, each within two blocks of the crater floor.
        if (!peaceful && random.nextFloat() < (impact.shower() ? SHOWER_FRAGMENT_CHANCE : FRAGMENT_CHANCE)) {
            int count = 1 + random.nextInt(impact.shower() ? 3 : 2);
            for (int i = 0; i < count; i++) {
                MagmaCube slime = EntityType.MAGMA_CUBE.create(level);
                if (slime == null) {
                    continue;
                }
                BlockPos at = craterFloor(level, crater.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2));
                slime.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
                slime.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
                // Overrides the size chosen during finalizeSpawn to the smallest size, with true
                // resetting health to match.
                slime.setSize(1, true);
                level.addFreshEntity(slime);
            }
            level.sendParticles(ParticleTypes.FLAME, crater.getX() + 0.5, crater.getY() + 0.5, crater.getZ() + 0.5,
                    20, 1.0, 0.5, 1.0, 0.02);
        }
    }

    /**
     * Scans from 4 above to 8 below, top down, for the highest air block with air above and a
     * sturdy top face below; falls back to the given position if none matches.
     */
    private static BlockPos craterFloor(ServerLevel level, BlockPos around) {
        for (int y = around.getY() + 4; y >= around.getY() - 8; y--) {
            BlockPos pos = new BlockPos(around.getX(), y, around.getZ());
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP)) {
                return pos;
            }
        }
        return around;
    }

    private static void processAshfalls(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<ActiveAshfall> it = ACTIVE_ASHFALLS.iterator();
        while (it.hasNext()) {
            ActiveAshfall ashfall = it.next();
            if (ashfall.level() != level) {
                continue;
            }
            // Expired clouds are removed before the interval check, so they stop even between
            // bursts.
            if (now >= ashfall.endTick()) {
                it.remove();
                continue;
            }
            // Bursts occur only on game ticks divisible by 10, each spawning 6 ash particles
            // spread over the square and 4 to 8 blocks above the centre.
            if (now % ASHFALL_PARTICLE_INTERVAL_TICKS != 0L) {
                continue;
            }
            RandomSource random = level.random;
            BlockPos center = ashfall.center();
            int radius = ashfall.radius();
            for (int i = 0; i < 6; i++) {
                double x = center.getX() + 0.5 + (random.nextDouble() * 2.0 - 1.0) * radius;
                double z = center.getZ() + 0.5 + (random.nextDouble() * 2.0 - 1.0) * radius;
                double y = center.getY() + 4 + random.nextDouble() * 4.0;
                level.sendParticles(ParticleTypes.ASH, x, y, z, 1, 0.0, -0.05, 0.0, 0.01);
            }
        }
    }

    /**
     * Does nothing when the doFireTick rule is off; otherwise each column in a disc of radius
     * crater+1 has a 25% chance of getting fire.
     */
    private static void scatterFire(ServerLevel level, BlockPos target, int craterRadius, RandomSource random) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOFIRETICK)) {
            return;
        }
        int fireRadius = craterRadius + 1;
        for (int x = -fireRadius; x <= fireRadius; x++) {
            for (int z = -fireRadius; z <= fireRadius; z++) {
                if (x * x + z * z > fireRadius * fireRadius || random.nextDouble() > 0.25) {
                    continue;
                }
                BlockPos firePos = findFireSpot(level, target.getX() + x, target.getY(), target.getZ() + z);
                // Fire is skipped next to anything that could spread it.
                if (firePos == null || nearFlammable(level, firePos)) {
                    continue;
                }
                level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Searches from 3 above to 2 below the base height for the highest air block standing on a
     * sturdy non-air block; returns null if none.
     */
    private static BlockPos findFireSpot(ServerLevel level, int x, int baseY, int z) {
        for (int y = baseY + 3; y >= baseY - 2; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos below = pos.below();
            BlockState belowState = level.getBlockState(below);
            if (level.getBlockState(pos).isAir() && !belowState.isAir()
                    && belowState.isFaceSturdy(level, below, net.minecraft.core.Direction.UP)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Checks the 26 surrounding blocks; a block counts if lava can ignite it or it is flammable on
     * any of its six faces.
     */
    private static boolean nearFlammable(ServerLevel level, BlockPos firePos) {
        for (BlockPos pos : BlockPos.betweenClosed(firePos.offset(-1, -1, -1), firePos.offset(1, 1, 1))) {
            if (pos.equals(firePos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.ignitedByLava()) {
                return true;
            }
            for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                if (state.isFlammable(level, pos, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean canReplace(ServerLevel level, BlockPos pos) {
        return StructureGuard.isNaturalTerrain(level.getBlockState(pos));
    }

    private static BlockState pickImpactBlock(RandomSource random) {
        return pickWeighted(random).state();
    }

    /**
     * Rolls in [0, 200) and walks cumulative weights; roll 170 passes blackstone's bound 150 and
     * falls under basalt's 180, so basalt is chosen. The trailing return is reached only if no
     * bound exceeds the roll, which the positive weights here rule out.
     */
    private static WeightedBlock pickWeighted(RandomSource random) {
        int roll = random.nextInt(IMPACT_MIX_TOTAL_WEIGHT);
        int cumulative = 0;
        for (WeightedBlock entry : IMPACT_MIX) {
            cumulative += entry.weight();
            if (roll < cumulative) {
                return entry;
            }
        }
        return IMPACT_MIX.get(IMPACT_MIX.size() - 1);
    }
}
