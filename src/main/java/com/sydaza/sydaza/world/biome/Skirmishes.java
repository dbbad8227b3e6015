/*
 * Runs small fights between Igneen and Mycilian mobs and ends them again, driven entirely by
 * server events. Every 600 ticks each eligible overworld player may roll a chance to start one.
 * start picks a centre, finds two opposing anchors, spawns fighters for each side, pairs their
 * targets and records an Active battle. Two static tables are shared: ACTIVE holds battles by
 * centre for spacing and the count limit, and TRACKED maps each fighter's UUID to its level and
 * end tick so cleanup can discard it later. The end tick is also saved on the entity, so
 * onEntityJoin can drop expired fighters on load or re-register live ones.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.social.Diplomacy;
import com.sydaza.sydaza.creatures.CreatureSpawnRules;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Small skirmishes between Igneen warbands and Mycilian patrols underground: in the burnt ruins
 * and where the two factions' territories meet.
 *
 * <p>Checks run per player: an underground player off cooldown, away from other skirmishes, may
 * trigger one nearby.</p>
 *
 * <p>The fighters are tagged, persistent entities with a saved end tick; after it they are
 * discarded, and any loaded from disk past it are dropped.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class Skirmishes {

    /** Tag marking skirmish fighters. */
    public static final String TAG = "sydaza_skirmish";
    /**
     * Stored in each fighter's persistent data before it joins the world, so the end tick survives
     * saving and is read back in onEntityJoin.
     */
    private static final String END_KEY = "SydazaSkirmishEnd";

    /**
     * Checks fire when tick % 600 == 300, i.e. at ticks 300, 900, 1500 and so on. Since 300 is a
     * multiple of CLEANUP_INTERVAL, cleanup also runs on those ticks, just before the check.
     */
    private static final int CHECK_INTERVAL = 600;
    private static final int CHECK_OFFSET = 300;
    private static final int CLEANUP_INTERVAL = 100;
    /**
     * Battle length in ticks. It is also the grace period for fighters in unloaded chunks, whose
     * entries are forgotten only after end + DURATION.
     */
    private static final int DURATION = 3600;
    /**
     * Minimum horizontal distance a contact point must keep from each of the two sites in
     * onTheWay.
     */
    private static final double COLONY_CLEARANCE = 48.0;
    private static final double CONTACT_SEARCH = 160.0;
    /**
     * Minimum distance between battle centres in one level, compared squared and in three
     * dimensions by nearActive and rejoin.
     */
    private static final double SPACING = 96.0;

    private enum Zone { RUINS, CONTACT }

    /**
     * One battle. end is an absolute game time. fighters may list UUIDs no longer in TRACKED, and
     * cleanup forgets the battle once none of them are.
     */
    private static final class Active {
        final ServerLevel level;
        final BlockPos centre;
        final long end;
        final List<UUID> fighters = new ArrayList<>();

        Active(ServerLevel level, BlockPos centre, long end) {
            this.level = level;
            this.centre = centre;
            this.end = end;
        }
    }

    /**
     * Counted against skirmishMaxActive. Entries are added by start and rejoin and removed by
     * cleanup.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    /** Tracked UUIDs -> own level and end tick, for cleanup of entities in unloaded chunks. */
    private record Tracked(ServerLevel level, long end) {}
    /**
     * Fighter UUID to level and end tick. Cleanup works from this map rather than from ACTIVE, so
     * fighters of forgotten battles are still discarded.
     */
    private static final java.util.Map<UUID, Tracked> TRACKED = new java.util.HashMap<>();

    private Skirmishes() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();

        // Placed before the check condition so cleanup keeps running even when skirmishes are
        // disabled in the config.
        if (tick % CLEANUP_INTERVAL == 0) {
            cleanup();
        }
        if ((tick % CHECK_INTERVAL) != CHECK_OFFSET || !BiomeConfig.INSTANCE.skirmishesEnabled.get()) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            if (level.dimension() != Level.OVERWORLD || player.isSpectator()) continue;
            if (level.getDifficulty() == Difficulty.PEACEFUL
                    || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) continue;
            // return rather than continue: once the cap is reached, no later player in this pass
            // can start a battle.
            if (ACTIVE.size() >= BiomeConfig.INSTANCE.skirmishMaxActive.get()) return;
            // No skirmishes during a truce.
            if (Diplomacy.isTruce(level)) continue;

            long now = level.getGameTime();
            // A player who never had a cooldown reads 0, so the first check passes.
            if (now < cooldownEnd(player)) continue;

            BlockPos at = player.blockPosition();
            if (!CreatureSpawnRules.isUnderground(level, at)) continue;
            if (nearActive(level, at)) continue;

            Zone zone = zoneAt(level, at);
            if (zone == null) continue;
            double chance = zone == Zone.RUINS
                    ? BiomeConfig.INSTANCE.skirmishChanceRuins.get()
                    : BiomeConfig.INSTANCE.skirmishChanceContact.get();
            // nextDouble lies in [0, 1), so a chance of 0 never starts a battle and a chance of 1
            // always tries to.
            if (level.random.nextDouble() >= chance) continue;

            // The cooldown is set only when start succeeds, so a failed attempt lets the same
            // player roll again 600 ticks later.
            if (start(level, player)) {
                setCooldownEnd(player, now + BiomeConfig.INSTANCE.skirmishCooldownTicks.get());
            }
        }
    }

    // --- Per-player cooldown ----------------------------------------------------------------------

    private static final String COOLDOWN_KEY = "SydazaSkirmishCooldown";

    private static long cooldownEnd(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // getLong yields 0 when either the sub-compound or the key is missing.
        return data.getCompound("PlayerPersisted").getLong(COOLDOWN_KEY);
    }

    private static void setCooldownEnd(ServerPlayer player, long endTick) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.putLong(COOLDOWN_KEY, endTick);
        // getCompound returns a new detached tag when the key is absent, so without putting it
        // back the first cooldown would be lost.
        data.put("PlayerPersisted", persisted);
    }

    // --- Zones ------------------------------------------------------------------------------------

    @Nullable
    private static Zone zoneAt(ServerLevel level, BlockPos pos) {
        Holder<Biome> here = level.getBiome(pos);
        // Ruins take precedence, so a ruins position never reaches the more costly contact tests.
        if (here.is(ModBiomes.RUINES_BRULEES)) return Zone.RUINS;

        // Between territories: both factions' biomes found here or in a ring around (three layers).
        boolean mycilian = here.is(ModBiomes.MYCILIAN_BIOMES);
        boolean igneen = here.is(ModBiomes.IGNEEN_BIOMES);
        // Samples eight directions 45 degrees apart at 40 blocks out, at heights -16, 0 and +16,
        // which gives up to 24 lookups. The loop stops early once both factions are found. For
        // example, i = 2 gives angle pi/2, and the casts yield the offset (0, dy*16, 40).
        for (int i = 0; i < 8 && !(mycilian && igneen); i++) {
            double angle = Math.PI * i / 4.0;
            for (int dy = -1; dy <= 1; dy++) {
                Holder<Biome> sample = level.getBiome(pos.offset(
                        (int) (Math.cos(angle) * 40), dy * 16, (int) (Math.sin(angle) * 40)));
                mycilian |= sample.is(ModBiomes.MYCILIAN_BIOMES);
                igneen |= sample.is(ModBiomes.IGNEEN_BIOMES);
            }
        }
        if (mycilian && igneen) return Zone.CONTACT;

        // Otherwise: on the way between a colony and an enemy colony or base.
        ColonySavedData data = ColonySavedData.get(level);
        // Tried both ways round, because between requires a colony of the home faction while the
        // foe may be either a colony or a base.
        if (between(level, data, pos, Faction.MYCILIAN, Faction.IGNEEN)
                || between(level, data, pos, Faction.IGNEEN, Faction.MYCILIAN)) {
            return Zone.CONTACT;
        }
        return null;
    }

    private static boolean between(ServerLevel level, ColonySavedData data, BlockPos pos,
                                   Faction home, Faction foe) {
        // Without a home-faction colony within 160 blocks this direction cannot match.
        ColonySavedData.Colony ours = data.nearest(level, pos, CONTACT_SEARCH, home);
        if (ours == null) return false;
        ColonySavedData.Colony them = data.nearest(level, pos, CONTACT_SEARCH, foe);
        ColonySavedData.Base stronghold = data.nearestBaseOf(level, pos, CONTACT_SEARCH, foe);

        // Either the enemy colony or the enemy base can complete the line; both are optional.
        return (them != null && onTheWay(pos, ours.center, them.center))
                || (stronghold != null && onTheWay(pos, ours.center, stronghold.pos()));
    }

    /** Roughly on the line between two sites at most 260 blocks apart, and not too close to either. */
    private static boolean onTheWay(BlockPos pos, BlockPos ours, BlockPos them) {
        double toUs = Math.sqrt(horizontalDistSqr(pos, ours));
        double toThem = Math.sqrt(horizontalDistSqr(pos, them));
        double between = Math.sqrt(horizontalDistSqr(ours, them));
        return between <= 260.0
                && toUs >= COLONY_CLEARANCE && toThem >= COLONY_CLEARANCE
                && toUs + toThem <= between * 1.3;
    }

    /**
     * Ignores Y, so underground depth does not affect contact zones.
     */
    private static double horizontalDistSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private static boolean nearActive(ServerLevel level, BlockPos pos) {
        double limit = SPACING * SPACING;
        for (Active active : ACTIVE) {
            // distSqr includes Y here, unlike onTheWay, so a battle far above or below still
            // counts if it is within 96 blocks in 3D.
            if (active.level == level && active.centre.distSqr(pos) < limit) return true;
        }
        return false;
    }

    // --- Battles ----------------------------------------------------------------------------------

    private static boolean start(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.random;
        BlockPos at = player.blockPosition();

        // The battle ground: near the player, away from the colonies.
        BlockPos centre = null;
        // Up to six attempts. The first spot that also passes awayFromColonies becomes the centre.
        for (int i = 0; i < 6; i++) {
            BlockPos spot = BiomeSpawner.findSpot(level, at, 3,
                    false, null, 18, 28);
            if (spot != null && CreatureSpawnRules.awayFromColonies(level, spot)) {
                centre = spot;
                break;
            }
        }
        if (centre == null) return false;

        // The Igneen anchor lies 6 blocks along a random heading and the Mycilian anchor 6 blocks
        // opposite, so the sides start about 12 blocks apart. If either anchor is missing, the
        // method aborts before anything is spawned.
        double facing = random.nextDouble() * Math.PI * 2.0;
        BlockPos igFar = BiomeSpawner.findSpot(level,
                centre.offset((int) (Math.cos(facing) * 6), 0, (int) (Math.sin(facing) * 6)),
                3, false, null, 0, 3);
        BlockPos myFar = BiomeSpawner.findSpot(level,
                centre.offset((int) (-Math.cos(facing) * 6), 0, (int) (-Math.sin(facing) * 6)),
                3, false, null, 0, 3);
        if (igFar == null || myFar == null) return false;

        // Two or three per side, plus one on Hard, giving 2 to 4.
        int perSide = 2 + random.nextInt(2) + (level.getDifficulty() == Difficulty.HARD ? 1 : 0);
        Active active = new Active(level, centre, level.getGameTime() + DURATION);
        List<IgneenEntity> igneens = new ArrayList<>();
        List<MycilianEntity> mycilians = new ArrayList<>();

        for (int i = 0; i < perSide; i++) {
            // Only the first slot can hold a champion, with a 1-in-4 roll made separately for each
            // side.
            IgneenEntity ignis = createIgneen(level, random, i == 0 && random.nextInt(4) == 0);
            if (ignis != null && place(level, active, ignis, igFar)) igneens.add(ignis);

            MycilianEntity myci = createMycilian(level, random, i == 0 && random.nextInt(4) == 0);
            // Mycilians get extra setup: they are marked wild, their home is set to where they
            // actually landed, and their raid expiry is set to the battle end.
            if (myci != null && place(level, active, myci, myFar)) {
                myci.setWild(true);
                myci.setHome(myci.blockPosition());
                myci.setRaidExpire(active.end);
                mycilians.add(myci);
            }
        }

        // A battle needs at least one fighter per side. Otherwise the fighters already spawned are
        // discarded, and returning false leaves the player without a cooldown.
        if (igneens.isEmpty() || mycilians.isEmpty()) {
            igneens.forEach(Entity::discard);
            mycilians.forEach(Entity::discard);
            return false;
        }

        // Pair each fighter with an opponent from the other side:
        for (int i = 0; i < igneens.size(); i++) {
            igneens.get(i).setTarget(mycilians.get(i % mycilians.size()));
        }
        for (int i = 0; i < mycilians.size(); i++) {
            mycilians.get(i).setTarget(igneens.get(i % igneens.size()));
        }

        // The battle is registered only after both sides exist, so aborted attempts never count
        // toward the limit.
        ACTIVE.add(active);
        level.playSound(null, centre, SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 0.5f, 1.4f);
        for (ServerPlayer near : level.players()) {
            // Only players within 64 blocks of the centre get the start message, shown on the
            // action bar.
            if (near.distanceToSqr(Vec3.atCenterOf(centre)) < 64.0 * 64.0) {
                near.displayClientMessage(Component.translatable("skirmish.sydaza.start"), true);
            }
        }
        return true;
    }

    @Nullable
    private static IgneenEntity createIgneen(ServerLevel level, RandomSource random, boolean champion) {
        // A champion is always a warsmith. Other Igneens are archers with 40% odds and soldiers
        // otherwise.
        IgneenRole role = champion ? IgneenRole.WARSMITH
                : (random.nextInt(100) < 40 ? IgneenRole.ARCHER : IgneenRole.SOLDIER);
        // create may return null; the caller then skips that slot.
        IgneenEntity ignis = ModEntities.IGNEENS.get(role).get().create(level);
        if (ignis != null && champion) {
            ignis.setCustomName(Component.translatable("skirmish.sydaza.champion_igneen"));
        }
        return ignis;
    }

    @Nullable
    private static MycilianEntity createMycilian(ServerLevel level, RandomSource random, boolean champion) {
        // The ternary binds last, so a champion is always a guard and no random number is drawn
        // for it. Others are guards 60% of the time and mages otherwise.
        ColonistRole role = champion || random.nextInt(100) < 60 ? ColonistRole.GUARD : ColonistRole.MAGE;
        MycilianEntity steward = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN, role).create(level);
        if (steward == null) return null;

        // Health gains 30% of base, or 100% for a champion; a base of 20 becomes 26 or 40. Armor
        // gains a flat 2 or 5.
        modify(steward, Attributes.MAX_HEALTH, "skirmish_health",
                champion ? 1.0 : 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modify(steward, Attributes.ARMOR, "skirmish_armor",
                champion ? 5.0 : 2.0, AttributeModifier.Operation.ADD_VALUE);
        if (champion) {
            // Champions hit harder and resist knockback.
            modify(steward, Attributes.ATTACK_DAMAGE, "skirmish_champion_damage",
                    1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            modify(steward, Attributes.KNOCKBACK_RESISTANCE, "skirmish_champion_knockback",
                    0.7, AttributeModifier.Operation.ADD_VALUE);
            steward.setCustomName(Component.translatable("raid.sydaza.champion"));
        }
        // Applied after the modifiers so the fighter starts at its raised maximum rather than its
        // old health.
        steward.setHealth(steward.getMaxHealth());
        return steward;
    }

    private static void modify(Mob mob, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                               String id, double amount, AttributeModifier.Operation operation) {
        // Mobs lacking the attribute are silently left unchanged.
        net.minecraft.world.entity.ai.attributes.AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.addPermanentModifier(new AttributeModifier(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("sydaza", id),
                    amount, operation));
        }
    }

    /** Positions, finalises, tags, registers. Returns false if the entity did not join the world. */
    private static boolean place(ServerLevel level, Active active, Mob mob, BlockPos anchor) {
        BlockPos spot = BiomeSpawner.findSpot(level, anchor, 3,
                false, null, 0, 3);
        // Falls back to the anchor itself when no spot is found near it.
        if (spot == null) spot = anchor;
        mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0f);
        // Finalised with the EVENT spawn type before joining, at the local difficulty of the
        // chosen spot.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        mob.setPersistenceRequired();
        mob.addTag(TAG);
        // Written before addFreshEntity so the tag and end tick are on the entity from the moment
        // it joins and get saved with it.
        mob.getPersistentData().putLong(END_KEY, active.end);
        if (!level.addFreshEntity(mob)) return false;
        // Recorded only for entities that actually joined, so both tables hold only real fighters.
        active.fighters.add(mob.getUUID());
        TRACKED.put(mob.getUUID(), new Tracked(level, active.end));
        return true;
    }

    // --- Despawn and cleanup ----------------------------------------------------------------------

    private static void cleanup() {
        // An explicit iterator is used so that entries can be removed during traversal.
        Iterator<java.util.Map.Entry<UUID, Tracked>> iterator = TRACKED.entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry<UUID, Tracked> entry = iterator.next();
            Tracked tracked = entry.getValue();
            long now = tracked.level().getGameTime();
            Entity entity = tracked.level().getEntity(entry.getKey());
            // A null result means the entity is not loaded. Its entry is kept for a further
            // DURATION after the end so that a reload within that window is still covered.
            if (entity == null) {
                if (now > tracked.end() + DURATION) iterator.remove();
                continue;
            }
            if (!entity.isAlive()) {
                iterator.remove();
                continue;
            }
            // Past the deadline, a non-Mob is always discarded. A Mob is kept only if it still has
            // a target and a player is within 48 blocks. The test is repeated every 100 ticks
            // until it fails.
            if (now > tracked.end()) {
                // Past the deadline, a fighter that still has a target with a player nearby stays.
                boolean finish = true;
                if (entity instanceof Mob mob) {
                    LivingEntity target = mob.getTarget();
                    finish = target == null || nobodyNear(tracked.level(), entity);
                }
                if (finish) {
                    entity.discard();
                    iterator.remove();
                }
            }
        }
        // Forget battles past their end or without any tracked fighters left.
        ACTIVE.removeIf(active -> active.level.getGameTime() > active.end
                || active.fighters.stream().noneMatch(TRACKED::containsKey));
    }

    private static boolean nobodyNear(ServerLevel level, Entity entity) {
        return level.getNearestPlayer(entity, 48.0) == null;
    }

    /**
     * Fighters loaded back from disk: past their deadline they are cancelled, otherwise they are
     * tracked again and joined to their battle.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Only tagged fighters that were loaded from disk into a server level are handled; fresh
        // spawns from place are ignored here.
        if (!event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)
                || !entity.getTags().contains(TAG)) {
            return;
        }
        // A fighter without the key reads 0 and is therefore cancelled.
        long end = entity.getPersistentData().getLong(END_KEY);
        if (level.getGameTime() > end) {
            // Cancelling the join keeps the expired fighter out of the world.
            event.setCanceled(true);
        } else {
            // putIfAbsent keeps any entry that place or an earlier load already made.
            TRACKED.putIfAbsent(entity.getUUID(), new Tracked(level, end));
            rejoin(level, entity, end);
        }
    }

    /** Adds the fighter to a matching battle nearby, or creates a new battle around it. */
    private static void rejoin(ServerLevel level, Entity fighter, long end) {
        UUID uuid = fighter.getUUID();
        for (Active active : ACTIVE) {
            // Fighters of one battle share the same end tick, so they regroup under one Active.
            // The first fighter to load becomes the centre of a recreated battle.
            if (active.level == level && active.end == end
                    && active.centre.distSqr(fighter.blockPosition()) < SPACING * SPACING) {
                if (!active.fighters.contains(uuid)) active.fighters.add(uuid);
                return;
            }
        }
        Active active = new Active(level, fighter.blockPosition(), end);
        active.fighters.add(uuid);
        // Recreated battles bypass the skirmishMaxActive check but still count toward it for later
        // starts.
        ACTIVE.add(active);
    }

    /** Skirmish fighters drop no loot. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!event.getEntity().getTags().contains(TAG)) return;
        // Cancelling the drops event removes every item drop, including equipment.
        event.setCanceled(true);
    }

    /** Skirmish fighters give a quarter of their experience, at least one point. */
    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        LivingEntity dying = event.getEntity();
        if (dying.getTags().contains(TAG)) {
            // Integer division: 12 becomes 3, 7 becomes 1, and 2 or 0 becomes 0, which is then
            // raised to 1.
            event.setDroppedExperience(Math.max(1, event.getDroppedExperience() / 4));
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Both tables are static and hold ServerLevel references. Clearing them stops a stopped
        // server's levels and battles from carrying into the next server run in the same process.
        ACTIVE.clear();
        TRACKED.clear();
    }
}
