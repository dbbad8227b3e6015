package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.bosses.AbstractBossEntity;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarHooks;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.colony.social.SocialHooks;
import com.sydaza.sydaza.colony.social.SocialNames;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.common.config.RaidSettings;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.RaidChoicePayload;
import com.sydaza.sydaza.quests.QuestNpcs;
import com.sydaza.sydaza.quests.RaidExtras;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;
import com.sydaza.sydaza.ui.ToastSender;
import com.sydaza.sydaza.worldgen.WarCamps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.MobSplitEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Raids on colonies: waves of monsters or enemy warbands spawn inside the walls and fight the
 * colony's guards.
 *
 * <p>Raiders are tagged {@code mycilian_raider} and made persistent. A raid is won when its last
 * wave is cleared and lost when time runs out or no defenders remain. Between waves, players
 * standing with the colony may pick one of three choices for the next wave.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class ColonyRaid {
    /** Marks an enemy picked to lead a wave. */
    public static final String CAPTAIN_TAG = "sydaza_raid_captain";
    /** Guards summoned mid-raid by the "call for reinforcements" choice; they despawn with the raid. */
    public static final String REINFORCEMENT_TAG = "sydaza_reinforcement";

    /** Players within this range see the boss bar and raid messages. */
    private static final double SHOW_BAR_RANGE = 100;
    /** Players within this range share the victory rewards even without having fought. */
    private static final double CREDIT_RANGE = 64;
    private static final int MAX_STRENGTH = 12;

    /** Raid cadence. One tick step = 10 server ticks, keeps the per-colony work cheap. */
    private static final int TICK_STEP = 10;
    /** Ticks a raider may stay unseen before it is no longer counted. */
    private static final int LOST_AFTER = 30 * 20;
    /** Consecutive failed spawn attempts before a raid is abandoned rather than stalled forever. */
    private static final int MAX_FAILED_SPAWNS = 3;

    /**
     * The ordinal of each kind is stored in the raid record. Reordering or removing constants
     * changes what saved raids mean, so add new kinds at the end. kindOf maps an out-of-range
     * ordinal to UNDEAD.
     */
    public enum Kind {
        /** Undead — zombies and skeletons. The fallback kind. */
        UNDEAD,
        /** Wild beasts — spiders, cave spiders and witches. */
        BEASTS,
        /** Pillagers, vindicators and the odd evoker. */
        ILLAGERS,
        /** An Igneen assault force — raiders, archers, soldiers and the odd warsmith. */
        IGNEEN_ARMY,
        /** A Mycilian warband of guards and mages. */
        MYCILIAN_WARBAND,
        /** The Deep Worm. */
        DEEP_WORM,
        /** A meteor shower. */
        METEORS,
        /** A swarm of cave spiders. */
        CAVE_SPIDERS,
        /** Mutinous guards, raised by {@link RaidExtras#raiseMutiny} rather than spawned. */
        MUTINY
    }

    /**
     * Runtime raid state kept only in memory. It is rebuilt empty when needed; the record in
     * ColonySavedData holds everything saved.
     */
    private static final class Active {
        final ServerLevel level;
        final ColonySavedData.Colony colony;
        /**
         * Progress is shown over ten notches.
         */
        final ServerBossEvent bar = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10);
        final Map<UUID, Integer> missing = new HashMap<>();
        final Map<UUID, BlockPos> lastSeen = new HashMap<>();
        /**
         * Elites still allowed in the current wave.
         */
        int elitesLeft;

        Active(ServerLevel level, ColonySavedData.Colony colony) {
            this.level = level;
            this.colony = colony;
        }
    }

    /**
     * One entry per colony with a running raid. Removed when the raid ends or the server stops.
     */
    private static final Map<ColonySavedData.Colony, Active> ACTIVE = new HashMap<>();

    private ColonyRaid() {
    }

    /**
     * This tests the saved record, so it also holds before any Active exists.
     */
    public static boolean isActive(ColonySavedData.Colony colony) {
        return colony.raid != null;
    }

    /** Strength cap by tier, index = level - 1. A hamlet can't field a fortress's armies. */
    private static final int[] STRENGTH_CAP = {1, 2, 4, 7, 12};
    /** Monster-raid waves at that tier. */
    private static final int[] MONSTER_WAVES = {2, 2, 3, 4, 5};
    /** Monster-raid wave size floor at that tier; it grows with raids won. */
    private static final int[] MONSTER_SIZE = {3, 4, 6, 8, 10};
    /** Army raids come in fewer waves than monster raids. */
    private static final int[] ARMY_WAVES = {1, 2, 2, 3, 3};
    private static final int[] ARMY_SIZE = {3, 3, 4, 5, 6};
    /** Per-enemy chance, in %, of a dangerous variant — the toughest class of the faction. */
    private static final int[] ELITE_CHANCE = {0, 0, 10, 15, 20};
    /** At most this many elites per wave. */
    private static final int[] ELITES_PER_WAVE = {0, 0, 1, 1, 2};
    /** From this colony level on, the toughest raider of the final wave is promoted to a champion. */
    private static final int CHAMPION_LEVEL = 3;
    /** Guard training, summed bonuses per tier — applied by {@link #drillGuards}. */
    private static final double[] GUARD_HEALTH = {0, 4, 8, 12, 16};
    private static final double[] GUARD_ARMOR = {0, 2, 4, 6, 8};
    private static final double[] GUARD_DAMAGE = {0, 1, 2, 3, 4};
    private static final String ELITE_TAG = "sydaza_raid_elite";

    /**
     * Colony level clamped to 1..5, then minus one: levels 0 and below give 0, and 7 gives 4.
     */
    private static int tier(ColonySavedData.Colony colony) {
        return Math.max(0, Math.min(5, colony.level) - 1);
    }

    /** A settlement's first ever raid: fewer, smaller waves. */
    private static boolean firstRaid(ColonySavedData.Colony colony) {
        // Lost raids count too, so only a colony never raided gets the first-raid treatment.
        return colony.raidsWon + colony.raidsLost == 0;
    }

    /**
     * Strength of the next raid: victories, tier and game days elapsed, never past the tier's cap,
     * then shifted by the difficulty.
     */
    public static int strengthOf(ServerLevel level, ColonySavedData.Colony colony) {
        // A game day is 24000 ticks.
        long days = level.getGameTime() / 24000;
        int tier = tier(colony);
        // The first raid uses the bare tier. Later raids use wins + tier + one per 20 game days.
        // Example: tier 2, 3 wins, 100 days gives 3 + 2 + 5 = 10, capped to 4.
        int strength = firstRaid(colony)
                ? tier
                : (int) Math.min(STRENGTH_CAP[tier], colony.raidsWon + tier + days / 20L);
        strength = Math.min(strength, STRENGTH_CAP[tier]);
        // The difficulty shift comes after the tier cap, so HARD can exceed the tier cap by one.
        // EASY can take the result down to zero.
        if (level.getDifficulty() == Difficulty.HARD) {
            strength++;
        } else if (level.getDifficulty() == Difficulty.EASY) {
            strength--;
        }
        // For example, tier 4 at cap 12 on HARD gives 13, clamped back to 12.
        return Math.max(0, Math.min(MAX_STRENGTH, strength));
    }

    private static int forDifficulty(ServerLevel level, int perWave) {
        double factor = switch (level.getDifficulty()) {
            case EASY -> 0.75;
            case HARD -> 1.25;
            default -> 1.0;
        };
        // Rounding, with a floor of one: 3 on EASY gives 2.25, so 2. On HARD it gives 3.75, so 4.
        return Math.max(1, (int) Math.round(perWave * factor));
    }

    /** Starts a raid; returns the number of first-wave raiders, zero when nothing could spawn. */
    public static int start(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        // Nothing is scheduled or changed when the raid can't start here.
        if (isActive(colony) || !colony.isIn(level) || level.getDifficulty() == Difficulty.PEACEFUL
                || defenders(level, colony).isEmpty()) {
            return 0;
        }
        int interval = SydazaConfig.INSTANCE.colonyAttackIntervalTicks.get();
        // The next attack lands between interval and 2 * interval - 1 ticks from now. It is set
        // before the kind is chosen, so it stays moved even when the raid is dropped later. The
        // interval must be positive, since Random.nextInt rejects zero.
        colony.nextAttackTick = level.getGameTime() + interval + level.random.nextInt(interval);
        data.setDirty();

        Faction enemy = colony.faction.enemy();
        Kind kind = Kind.UNDEAD;
        // Enemy people only attack when one of their bases lies within reach.
        boolean enemyKnown = data.nearestBaseOf(level, colony.center, 3000.0, enemy) != null
                || (enemy == Faction.MYCILIAN
                ? data.nearestLair(level, colony.center, 3000.0) != null
                : data.nearestBase(level, colony.center, 3000.0, "fortress") != null);
        // Even with an enemy base in reach, armies come only 70% of the time, and not while war
        // camps hold them back.
        boolean known = (boolean) SydazaConfig.INSTANCE.enemyPeopleRaidsEnabled.get()
                && enemyKnown && level.random.nextFloat() < 0.7f
                && !WarCamps.armyHeldBack(level, colony);
        if (known) {
            kind = enemy == Faction.IGNEEN ? Kind.IGNEEN_ARMY : Kind.MYCILIAN_WARBAND;
        }
        if (kind == Kind.UNDEAD) {
            int beastsRoll = level.random.nextInt(100);
            // A roll of 0-29 gives beasts. A roll of 30-54 gives illagers only once a raid has
            // been won, and undead otherwise. Rolls of 55-99 give undead.
            kind = beastsRoll < 30 ? Kind.BEASTS : beastsRoll < 55 && colony.raidsWon > 0 ? Kind.ILLAGERS : Kind.UNDEAD;
        }
        // This is read before chooseKind runs. A forced kind skips the settings check below.
        boolean forced = RaidExtras.forceNext != null;
        kind = RaidExtras.chooseKind(level, colony, kind);
        if (!forced && !RaidSettings.allowed(kind)) {
            // A null fallback aborts the raid, but the next attack time set above is kept.
            kind = RaidSettings.fallback(level.random, colony);
            if (kind == null) {
                return 0;
            }
        }
        // Train the guard for the coming war, then read the newly drilled defenders for the wave.
        drillGuards(level, colony);

        int strength = strengthOf(level, colony);
        int tier = tier(colony);
        // A first raid has one wave fewer, but at least one. Tier 0 drops from 2 waves to 1.
        int waves = firstRaid(colony) ? Math.max(1, MONSTER_WAVES[tier] - 1) : MONSTER_WAVES[tier];
        // The size grows by one per two wins, up to tier + 1. Example: tier 2 with 10 wins gives 6
        // + min(3, 5) = 9. Never more than 30.
        int perWave = Math.min(30, MONSTER_SIZE[tier] + Math.min(tier + 1, colony.raidsWon / 2));
        if (kind == Kind.IGNEEN_ARMY || kind == Kind.MYCILIAN_WARBAND) {
            int guards = 0;
            for (MycilianEntity d : defenders(level, colony)) {
                // Only guard-like defenders set the army cap.
                if (d.isGuardLike()) {
                    guards++;
                }
            }
            if (firstRaid(colony)) {
                waves = 1;
                perWave = ARMY_SIZE[tier] - 1;
            } else {
                // Only tier 4 with at least 6 wins reaches 4 army waves.
                waves = Math.min(4, ARMY_WAVES[tier]
                        + (tier == 4 && colony.raidsWon >= 6 ? 1 : 0));
                // Example: tier 4 with 9 wins gives 6 + min(2, 3) = 8 before the guard cap.
                perWave = ARMY_SIZE[tier] + Math.min((tier + 1) / 2, colony.raidsWon / 3);
            }
            // Army waves are sized to the guard count: 1 guard allows at most 3 raiders, and never
            // fewer than 2.
            perWave = Math.max(2, Math.min(perWave, guards + 2));
            // Army strength is scaled to two thirds, rounded down: 7 becomes 4 and 1 becomes 0.
            strength = strength * 2 / 3;
        }
        ColonySavedData.RaidRecord raid = new ColonySavedData.RaidRecord();
        raid.kind = kind.ordinal();
        raid.strength = strength;
        raid.waves = waves;
        raid.perWave = perWave;
        // The time limit grows with the waves: 3 waves give 18000 ticks, which is fifteen minutes.
        raid.ticksLeft = 9000 + 3000 * (long) waves;
        // This runs after the base values are filled in and before difficulty and settings
        // scaling.
        RaidExtras.size(kind, raid, level, colony);
        if (kind != Kind.MUTINY) {
            // A mutiny's size is left as RaidExtras set it; difficulty and settings don't scale it.
            raid.perWave = forDifficulty(level, raid.perWave);
            if (kind == Kind.IGNEEN_ARMY || kind == Kind.MYCILIAN_WARBAND) {
                // An army wave keeps at least two raiders after difficulty scaling.
                raid.perWave = Math.max(2, raid.perWave);
            }
            raid.perWave = RaidSettings.scaleWave(raid.perWave);
        }
        colony.raid = raid;
        // The same Active is reused if onLevelTick already created one.
        Active active = ACTIVE.computeIfAbsent(colony, c -> new Active(level, c));
        int spawned = spawnWave(active);
        // With no raider spawned, the record and its runtime state are dropped and no raid starts.
        // The next attack time stays moved.
        if (spawned == 0) {
            ACTIVE.remove(colony);
            active.bar.removeAllPlayers();
            colony.raid = null;
            data.setDirty();
            return 0;
        }
        data.setDirty();
        // Other kinds supply their own opening line through RaidExtras.startMessage.
        String key = switch (kind) {
            case BEASTS -> "message.sydaza.raid_beasts";
            case ILLAGERS -> "message.sydaza.raid_illagers";
            case IGNEEN_ARMY -> "message.sydaza.igneen_raid";
            case MYCILIAN_WARBAND -> "message.sydaza.mycilian_raid";
            default -> RaidExtras.startMessage(kind);
        };
        broadcast(level, colony, Component.translatable(key));
        ToastSender.send(level, colony, ToastSender.Kind.RAID_START);
        return spawned;
    }

    /**
     * The search box is the colony's center block inflated to 61 by 41 by 61 blocks. Wild, dead,
     * foreign, quest and non-resident colonists are not defenders.
     */
    private static List<MycilianEntity> defenders(ServerLevel level, ColonySavedData.Colony colony) {
        List<MycilianEntity> list = level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(30, 20, 30));
        list.removeIf(m -> m.isWild() || !m.isAlive() || m.getFaction() != colony.faction
                || QuestNpcs.isQuestNpc(m) || SocialHooks.notResident(m));
        return list;
    }

    /** The committed raid kind, tolerant of stale ordinals after kinds are added. */
    private static Kind kindOf(ColonySavedData.RaidRecord raid) {
        Kind[] kinds = Kind.values();
        return raid.kind >= 0 && raid.kind < kinds.length ? kinds[raid.kind] : Kind.UNDEAD;
    }

    private static int spawnWave(Active active) {
        ServerLevel level = active.level;
        ColonySavedData.Colony colony = active.colony;
        ColonySavedData.RaidRecord raid = colony.raid;
        // The wave counter advances before spawning and is rolled back below when nothing spawns.
        // A retry then reattempts the same wave instead of skipping it.
        raid.wave++;
        // A zero here makes tickRaid open the choice window once this wave is cleared, rather than
        // counting down.
        raid.nextWaveIn = 0;
        Kind kind = kindOf(raid);

        List<Mob> spawned = new ArrayList<>();
        if (kind == Kind.MUTINY) {
            // A mutiny's wave is raised by RaidExtras rather than spawned around the colony.
            spawned.addAll(RaidExtras.raiseMutiny(active.level, active.colony, raid));
        } else {
            for (Mob leader : RaidExtras.waveLeaders(level, colony, raid, kind)) {
                active.lastSeen.put(leader.getUUID(), leader.blockPosition());
                spawned.add(leader);
            }

            List<MycilianEntity> victims = defenders(level, colony);
            // The elite budget resets every wave. createRaider spends it.
            active.elitesLeft = ELITES_PER_WAVE[tier(colony)];
            // Each attempt counts toward perWave even when it fails, so a crowded colony gets a
            // smaller wave. Each raider targets a random defender.
            for (int i = 0; i < raid.perWave && !victims.isEmpty(); i++) {
                Mob raider = spawnRaider(active, victims.get(level.random.nextInt(victims.size())));
                if (raider != null) {
                    spawned.add(raider);
                }
            }
        }
        if (spawned.isEmpty()) {
            // Rolling back keeps raid.wave equal to the number of waves that actually appeared.
            raid.wave--;
            return 0;
        }
        // waveSize is the denominator of the boss bar's progress.
        raid.waveSize = spawned.size();

        // The toughest raider of the final wave becomes a champion; bosses never, elites only in
        // level 5 colonies, and not on a mutiny.
        if (kind != Kind.MUTINY && raid.wave == raid.waves && colony.level >= CHAMPION_LEVEL && !firstRaid(colony)) {
            boolean elitesMayLead = colony.level >= 5;
            Mob champion = null;
            for (Mob raider : spawned) {
                if (raider instanceof AbstractBossEntity
                        || !elitesMayLead && raider.getTags().contains(ELITE_TAG)) {
                    continue;
                }
                // Strictly greater, so on ties the first raider in spawn order is kept.
                if (champion == null || raider.getMaxHealth() > champion.getMaxHealth()) {
                    champion = raider;
                }
            }
            if (champion != null) {
                RaidExtras.makeChampion(champion, colony, raid, level.random);
            }
        }

        RaidExtras.afterWave(level, colony, raid, kind, spawned);
        return spawned.size();
    }

    /** The entity for one wave pick; extension kinds get theirs from RaidExtras first. */
    @Nullable
    private static Mob createRaider(ServerLevel level, Active active, Kind kind, int strength, int tier) {
        Mob extra = RaidExtras.createRaider(level, kind, strength);
        if (extra != null) {
            return extra;
        }
        // The composition roll and the elite roll are independent.
        int roll = level.random.nextInt(100);
        // Elites exist only in army kinds. The per-wave budget caps them even when every roll
        // succeeds.
        boolean elite = (kind == Kind.IGNEEN_ARMY || kind == Kind.MYCILIAN_WARBAND)
                && active.elitesLeft > 0 && level.random.nextInt(100) < ELITE_CHANCE[tier];
        if (elite) {
            active.elitesLeft--;
        }
        if (kind == Kind.IGNEEN_ARMY) {
            // Raider share by tier: 15% at tier 0, 21% at tier 2, 25% from tier 4. The next 25
            // points are archers and the rest soldiers.
            int raider = Math.min(25, 15 + tier * 3);
            IgneenRole role = elite ? IgneenRole.WARSMITH
                    : roll < raider ? IgneenRole.RAIDER : roll < raider + 25 ? IgneenRole.ARCHER : IgneenRole.SOLDIER;
            IgneenEntity e = ModEntities.IGNEENS.get(role).get().create(level);
            if (e != null && elite) {
                e.addTag(ELITE_TAG);
            }
            return e;
        }
        if (kind == Kind.MYCILIAN_WARBAND) {
            // Elites are always guards. Other warriors are mages on a quarter of rolls.
            ColonistRole role = !elite && roll < 25 ? ColonistRole.MAGE : ColonistRole.GUARD;
            MycilianEntity e = ModEntities.colonist(Faction.MYCILIAN, role).create(level);
            if (e != null) {
                // Every warband warrior gets the armor bonus. Elites pass true and so get the full
                // champion set and name.
                harden(e, elite);
                if (elite) {
                    e.addTag(ELITE_TAG);
                }
            }
            return e;
        }
        if (kind == Kind.BEASTS) {
            // Rolls 0-54 give a spider. Rolls 55-84 give a cave spider once strength is at least
            // 1. Rolls 85-99 give a witch from tier 2. Any other case gives a spider.
            return (roll < 55 ? EntityType.SPIDER
                    : roll < 85 ? strength >= 1 ? EntityType.CAVE_SPIDER : EntityType.SPIDER
                    : tier >= 2 ? EntityType.WITCH : EntityType.SPIDER).create(level);
        }
        if (kind == Kind.ILLAGERS) {
            // At tier 3 and up, rolls 0-9 give an evoker and 65-99 a vindicator. The rest are
            // pillagers.
            int vindicator = tier == 0 ? 10 : tier == 1 ? 20 : 35;
            return (tier >= 3 && roll < 10 ? EntityType.EVOKER
                    : roll >= 100 - vindicator ? EntityType.VINDICATOR : EntityType.PILLAGER).create(level);
        }
        // Example at tier 3 with strength 7: rolls 0-11 give a wither skeleton, 12-69 a zombie,
        // 70-74 a skeleton and 75-99 a vindicator.
        return (tier >= 3 && roll < Math.min(20, 5 + strength) ? EntityType.WITHER_SKELETON
                : tier >= 2 && roll >= 75 ? EntityType.VINDICATOR
                : roll < 70 ? EntityType.ZOMBIE : EntityType.SKELETON).create(level);
    }

    /** Hardens a warband warrior: extra armor, and for champions more health, damage and knockback resistance. */
    public static void harden(MycilianEntity warrior, boolean champion) {
        // This adds two thirds of base health for a champion: a base of 30 gains 20. Non-champions
        // still get this modifier with amount zero.
        modify(warrior, Attributes.MAX_HEALTH, "warband_health",
                champion ? 2.0 / 3.0 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modify(warrior, Attributes.ARMOR, "warband_armor", champion ? 4 : 1,
                AttributeModifier.Operation.ADD_VALUE);
        if (champion) {
            modify(warrior, Attributes.ATTACK_DAMAGE, "warband_champion_damage", 4,
                    AttributeModifier.Operation.ADD_VALUE);
            modify(warrior, Attributes.KNOCKBACK_RESISTANCE, "warband_champion_knockback", 0.7,
                    AttributeModifier.Operation.ADD_VALUE);
            warrior.setCustomName(Component.translatable("raid.sydaza.champion"));
        }
        // Health is refilled after the modifiers, so the raised maximum starts full.
        warrior.setHealth(warrior.getMaxHealth());
    }

    /**
     * Re-trains the colony's guards for the tier it has reached: applies, replaces or strips the
     * three drill modifiers on every guard near the colony. Called from {@link #start} before every
     * raid.
     */
    public static void drillGuards(ServerLevel level, ColonySavedData.Colony colony) {
        // Drill range is wider than the defender box and ignores residency, so any nearby guard of
        // the faction is drilled.
        int tier = tier(colony);
        for (MycilianEntity guard : level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(40, 20, 40),
                m -> m.isAlive() && !m.isWild() && m.isGuardLike()
                        && m.getFaction() == colony.faction)) {
            drill(guard, tier);
        }
    }

    /**
     * Sets the three drill modifiers for the tier and keeps current health consistent with the new
     * maximum.
     */
    private static void drill(MycilianEntity guard, int tier) {
        // Example: a guard at 20 maximum drilled up to 28 is healed by 8. If a lower tier shrinks
        // the maximum, health is clamped instead.
        float healthBefore = guard.getMaxHealth();
        drillModifier(guard, Attributes.MAX_HEALTH, "colony_drill_health", GUARD_HEALTH[tier]);
        drillModifier(guard, Attributes.ARMOR, "colony_drill_armor", GUARD_ARMOR[tier]);
        drillModifier(guard, Attributes.ATTACK_DAMAGE, "colony_drill_damage", GUARD_DAMAGE[tier]);
        float healthAfter = guard.getMaxHealth();
        // Heal the health the drill granted; clamp when the maximum dropped.
        if (healthAfter > healthBefore) {
            guard.heal(healthAfter - healthBefore);
        } else if (guard.getHealth() > healthAfter) {
            guard.setHealth(healthAfter);
        }
    }

    /**
     * A zero or negative amount removes the modifier; otherwise it is set to exactly the amount.
     */
    private static void drillModifier(Mob mob, Holder<Attribute> attribute,
                                      String id, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("sydaza", id);
        AttributeModifier current = instance.getModifier(key);
        if (amount <= 0) { // tier zero carries no drill: strip any modifier an earlier tier left behind
            if (current != null) {
                instance.removeModifier(key);
            }
        } else if (current == null || Math.abs(current.amount() - amount) > 1.0E-4) {
            instance.addOrReplacePermanentModifier(
                    new AttributeModifier(key, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Adds a permanent modifier under a fixed id, so each id can be applied once per mob.
     */
    private static void modify(Mob mob, Holder<Attribute> attribute, String id,
                               double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.addPermanentModifier(new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("sydaza", id), amount, operation));
        }
    }

    /** Radius of the colony's walls: 11 for a hamlet, 14 otherwise, 21 once built out. */
    private static int domeRadius(ColonySavedData.Colony colony) {
        // A colony built out to stage 2 or more uses the widest walls, whatever its variant.
        if (colony.built >= 2) {
            return 21;
        }
        return "hamlet".equals(colony.variant) ? 11 : 14;
    }

    /**
     * A standable spot in a ring around {@code center}: air at feet and head over a sturdy,
     * fluid-free floor. Tries the outer ring first and works inward, a few heights above and below
     * the center each time.
     */
    @Nullable
    private static BlockPos standingSpot(ServerLevel level, BlockPos center, int minRing, int maxRing, int attempts) {
        // Heights are tried nearest the center first, alternating above and below.
        int[] dys = {0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5};
        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            for (int ring = maxRing; ring >= minRing; ring--) {
                int x = center.getX() + (int) Math.round(Math.cos(angle) * ring);
                int z = center.getZ() + (int) Math.round(Math.sin(angle) * ring);
                for (int dy : dys) {
                    BlockPos at = new BlockPos(x, center.getY() + dy, z);
                    // All heights share this x and z, so a failed load check skips the rest of the
                    // column and moves to the next ring.
                    if (!level.isLoaded(at) || !level.isLoaded(at.below())) {
                        break; // column not loaded
                    }
                    if (isStandable(level, at)) {
                        return at;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Needs air at feet and head and a sturdy, dry top face below.
     */
    private static boolean isStandable(ServerLevel level, BlockPos at) {
        BlockState feet = level.getBlockState(at);
        BlockState head = level.getBlockState(at.above());
        BlockState below = level.getBlockState(at.below());
        return feet.isAir() && head.isAir() && below.isFaceSturdy(level, at.below(), Direction.UP)
                && below.getFluidState().isEmpty();
    }

    /**
     * Returns null when no spot is found, no entity is created, or the world refuses it.
     */
    @Nullable
    private static Mob spawnRaider(Active active, MycilianEntity victim) {
        ServerLevel level = active.level;
        ColonySavedData.Colony colony = active.colony;
        ColonySavedData.RaidRecord raid = colony.raid;
        int dome = domeRadius(colony);
        // Raiders spawn in a band inside the walls: dome 14 gives rings 12 down to 6, dome 11
        // gives 9 down to 4, and dome 21 gives 19 down to 13. Twelve random angles are tried.
        BlockPos spot = standingSpot(level, colony.center, Math.max(4, dome - 8), dome - 2, 12);
        if (spot == null) {
            return null;
        }
        Mob mob = createRaider(level, active, kindOf(raid), raid.strength, tier(colony));
        if (mob == null) {
            return null;
        }
        // The +0.5 offsets put the mob in the middle of the block.
        mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        RaidExtras.afterSpawn(mob, kindOf(raid), level.random);
        if (mob instanceof MycilianEntity m) {
            // Setting the raider wild keeps Mycilian raiders out of defenders(), which drops wild
            // entities. Without it, a warband would count as the colony's own defenders and could
            // keep a lost raid going.
            m.setWild(true);
            m.setHome(spot);
        }
        // Toughening comes after finalizeSpawn and afterSpawn, so it scales whatever equipment and
        // attributes they set.
        toughen(mob, raid.strength);
        mob.addTag("mycilian_raider");
        mob.setPersistenceRequired();
        mob.setTarget(victim);
        // The UUID is registered before the entity joins the world, and withdrawn below if the
        // world refuses it.
        raid.raiders.add(mob.getUUID());
        if (!level.addFreshEntity(mob)) {
            raid.raiders.remove(mob.getUUID()); // not added to the world: not a live raider
            return null;
        }
        active.lastSeen.put(mob.getUUID(), mob.blockPosition());
        return mob;
    }

    /** Scales raider health and damage with the raid's strength. */
    private static void toughen(Mob mob, int strength) {
        // Strength zero or less leaves the raider unchanged.
        if (strength <= 0) {
            return;
        }
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // Health gains 10% of base per strength point: strength 5 on base 20 gives 30.
            health.addPermanentModifier(new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("sydaza", "raid_health"),
                    0.1 * strength, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            mob.setHealth(mob.getMaxHealth());
        }
        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            // Damage gains 6% of the total per strength point: strength 5 multiplies it by 1.3.
            damage.addPermanentModifier(new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("sydaza", "raid_damage"),
                    0.06 * strength, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Only the raid that lists the dead entity is updated. A killer is credited as a fighter even
     * if far away.
     */
    public static void onRaiderKilled(LivingEntity dead, @Nullable ServerPlayer killer) {
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            ColonySavedData.RaidRecord raid = colony.raid;
            if (raid != null && raid.raiders.remove(dead.getUUID())) {
                if (killer != null) {
                    raid.fighters.add(killer.getUUID());
                }
                data.setDirty();
            }
        }
    }

    /** Deaths mid-assault are counted: residents dying spoils the flawless-victory challenge. */
    public static void onResidentDied(ColonySavedData data, ColonySavedData.Colony colony) {
        if (colony.raid != null) {
            colony.raid.residentDeaths++;
            data.setDirty();
        }
    }

    /**
     * Reinforcements are recognised by tag alone.
     */
    public static boolean isReinforcement(Entity entity) {
        return entity.getTags().contains(REINFORCEMENT_TAG);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Each level ticks this separately, every TICK_STEP ticks.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % TICK_STEP != 0) {
            return;
        }
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            if (colony.raid != null) {
                // After a load, Active is rebuilt empty. Tracking then starts fresh, and lost
                // raiders wait the full LOST_AFTER.
                tickRaid(level, data, ACTIVE.computeIfAbsent(colony, c -> new Active(level, c)));
            }
        }
        // Entries of this level whose raid has been cleared are dropped and their bars hidden.
        ACTIVE.values().removeIf(active -> {
            if (active.level == level && active.colony.raid == null) {
                active.bar.removeAllPlayers();
                return true;
            }
            return false;
        });
    }

    /**
     * Raiders and reinforcements loaded from disk that no running raid claims any more are kept
     * out of the world. Quest NPCs are left alone.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Freshly spawned entities pass; only entities loaded from disk are checked.
        if (!event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        boolean claimsRaider = entity.getTags().contains("mycilian_raider");
        if ((claimsRaider || isReinforcement(entity)) && !QuestNpcs.isQuestNpc(entity)) {
            for (ColonySavedData.Colony c : ColonySavedData.get(level).all(level)) {
                ColonySavedData.RaidRecord raid = c.raid;
                // A raid-tagged entity is checked against raiders, a reinforcement against
                // reinforcements. An entity carrying both tags is checked only as a raider.
                if (raid != null && (claimsRaider ? raid.raiders : raid.reinforcements).contains(entity.getUUID())) {
                    return;
                }
            }
            // Only loaded entities can be discarded by end(). A raider or reinforcement whose
            // chunk was unloaded when its raid stopped is turned away here the next time it loads,
            // because no raid lists its UUID any more.
            event.setCanceled(true);
        }
    }

    /** Raiders that would split on death (slimes, magma cubes) don't. */
    @SubscribeEvent
    public static void onMobSplit(MobSplitEvent event) {
        // Split children would carry no raid tracking, so raiders never split.
        if (event.getParent().getTags().contains("mycilian_raider")) {
            event.setCanceled(true);
        }
    }

    /** A converted raider keeps its raid tags, and its new body takes its place in the raid. */
    @SubscribeEvent
    public static void onConversion(LivingConversionEvent.Post event) {
        LivingEntity old = event.getEntity();
        LivingEntity after = event.getOutcome();
        if (!old.getTags().contains("mycilian_raider") || !(old.level() instanceof ServerLevel level)) {
            return;
        }
        // Tags are copied so the new body still counts as a raider, elite or captain.
        for (String tag : new String[]{"mycilian_raider", ELITE_TAG, CAPTAIN_TAG}) {
            if (old.getTags().contains(tag)) {
                after.addTag(tag);
            }
        }
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            ColonySavedData.RaidRecord raid = colony.raid;
            if (raid != null && raid.raiders.remove(old.getUUID())) {
                // The converted body replaces the old UUID. Otherwise the conversion would look
                // like a kill and could end the wave while the new body still fights.
                raid.raiders.add(after.getUUID());
                Active active = ACTIVE.get(colony);
                if (active != null) {
                    // The new body gets its own tracking entries on the next step.
                    active.lastSeen.remove(old.getUUID());
                    active.missing.remove(old.getUUID());
                }
                data.setDirty();
            }
        }
    }

    /**
     * One raid step: timers, tracking, bar, then the first matching end, wave or choice rule.
     */
    private static void tickRaid(ServerLevel level, ColonySavedData data, Active active) {
        ColonySavedData.Colony colony = active.colony;
        ColonySavedData.RaidRecord raid = colony.raid;
        // Returning here also pauses ticksLeft and elapsed, so a raid in an unloaded area neither
        // times out nor loses its swift bonus.
        if (!level.isPositionEntityTicking(colony.center)) {
            active.bar.removeAllPlayers(); // chunk not loaded: entity bookkeeping would false-end the raid
            return;
        }
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            cancel(level, data, active);
            return;
        }
        raid.ticksLeft -= TICK_STEP;
        raid.elapsed += TICK_STEP;
        data.setDirty();
        trackRaiders(level, active);
        updateBar(level, active);
        RaidExtras.tick(level, colony, raid, kindOf(raid));
        // Defeat by losing every defender is checked before the victory branch. A colony that
        // loses its last defender as the last wave falls still loses.
        if (defenders(level, colony).isEmpty()) {
            finish(level, data, active, false);
        } else if (raid.ticksLeft <= 0) {
            finish(level, data, active, false);
        } else if (!raid.raiders.isEmpty()) {
            // still fighting
        } else if (raid.wave >= raid.waves) {
            // Victory needs the last wave spawned and every tracked raider gone.
            finish(level, data, active, true);
        } else if (raid.nextWaveIn == 0) {
            raid.nextWaveIn = 400; // 20s breather before a choice expires into the next wave
            raid.choicePending = true;
            broadcast(level, colony, Component.translatable("raid.sydaza.wave_cleared"));
            offerChoices(level, colony);
        } else {
            // The countdown moves in TICK_STEP steps, so 20 ticks means two steps.
            raid.nextWaveIn -= TICK_STEP;
            if (raid.nextWaveIn <= 0) {
                raid.choicePending = false; // the choice window closed unanswered
                if (spawnWave(active) > 0) {
                    raid.failedSpawns = 0;
                    broadcast(level, colony, Component.translatable(
                            "raid.sydaza.next_wave", raid.wave, raid.waves));
                    ToastSender.send(level, colony, ToastSender.Kind.RAID_WAVE, raid.wave, raid.waves);
                } else if (++raid.failedSpawns >= MAX_FAILED_SPAWNS) {
                    cancel(level, data, active); // stop retrying forever
                } else {
                    raid.nextWaveIn = 200; // nowhere to spawn: try again in 10s
                    broadcast(level, colony, Component.translatable("raid.sydaza.wave_delayed"));
                }
            }
        }
    }

    /**
     * Prunes raiders that are dead, removed or gone. A raider missing from {@code getEntity} is
     * dropped quickly when it was last seen in an entity-ticking chunk, otherwise only after
     * {@link #LOST_AFTER} ticks of absence.
     */
    private static void trackRaiders(ServerLevel level, Active active) {
        // The iterator allows removal while walking the set.
        Iterator<UUID> it = active.colony.raid.raiders.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            Entity entity = level.getEntity(id);
            if (entity != null) {
                active.missing.remove(id);
                if (entity.isAlive() && !entity.isRemoved()) {
                    active.lastSeen.put(id, entity.blockPosition());
                } else {
                    it.remove();
                    active.lastSeen.remove(id);
                }
                continue;
            }
            int absentFor = active.missing.merge(id, TICK_STEP, Integer::sum);
            BlockPos spot = active.lastSeen.get(id);
            // A raider last seen in an entity-ticking chunk that has been absent for more than two
            // steps (over 20 ticks) has truly gone. Otherwise it may only be sitting in an
            // unloaded chunk, so it is kept until LOST_AFTER (600 ticks). Raiders with no lastSeen
            // entry, as after a restart, always wait the full LOST_AFTER.
            boolean settledLoss = spot != null && level.isPositionEntityTicking(spot) && absentFor > 2 * TICK_STEP;
            if (settledLoss || absentFor > LOST_AFTER) {
                it.remove();
                active.missing.remove(id);
                active.lastSeen.remove(id);
            }
        }
    }

    private static void updateBar(ServerLevel level, Active active) {
        ColonySavedData.Colony colony = active.colony;
        ColonySavedData.RaidRecord raid = colony.raid;
        // Iterating a copy allows removal from the bar's player set during the loop.
        for (ServerPlayer p : new ArrayList<>(active.bar.getPlayers())) {
            if (p.hasDisconnected() || p.serverLevel() != level || !near(p, colony, SHOW_BAR_RANGE)) {
                active.bar.removePlayer(p);
            }
        }
        for (ServerPlayer p : level.players()) {
            if (near(p, colony, SHOW_BAR_RANGE)) {
                active.bar.addPlayer(p);
            }
        }
        active.bar.setName(Component.translatable("raid.sydaza.bar",
                Component.translatable(colony.faction.translationKey()), raid.wave, raid.waves, raid.raiders.size()));
        // Example: 3 of 8 raiders left gives 0.375. The floor of one avoids division by zero.
        active.bar.setProgress(Math.max(0f, Math.min(1f, (float) raid.raiders.size() / Math.max(1, raid.waveSize))));
    }

    private static boolean near(ServerPlayer player, ColonySavedData.Colony colony, double range) {
        // Squared comparison over full 3D distance, so height counts too.
        return player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= range * range;
    }

    /**
     * Shared teardown for every way a raid stops: hides the boss bar, pacifies mutineers, discards
     * the remaining raiders and reinforcements and clears the colony's raid.
     */
    private static void end(ServerLevel level, ColonySavedData data, Active active) {
        ColonySavedData.Colony colony = active.colony;
        ColonySavedData.RaidRecord raid = colony.raid;
        active.bar.removeAllPlayers();
        active.bar.setVisible(false);
        ACTIVE.remove(colony);
        if (raid != null) {
            // Only loaded raiders are handled here. Unloaded ones are refused by onEntityJoin once
            // the record is cleared.
            for (UUID id : raid.raiders) {
                Entity raider = level.getEntity(id);
                if (raider != null && RaidExtras.isMutineer(raider)) {
                    // Mutineers are pacified rather than removed.
                    RaidExtras.pacify(raider);
                } else if (raider != null && raider.isAlive()) {
                    level.sendParticles(ParticleTypes.POOF, raider.getX(), raider.getY() + 1, raider.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
                    raider.discard();
                }
            }
            RaidExtras.onEnd(level, raid);
            for (UUID id : raid.reinforcements) { // summoned soldiers leave with the raid
                Entity reinforcement = level.getEntity(id);
                if (reinforcement != null) {
                    reinforcement.discard();
                }
            }
        }
        // This is cleared only after RaidExtras.onEnd has seen the record.
        colony.raid = null;
        data.setDirty();
    }

    /** Ends the raid with neither victory nor defeat. */
    private static void cancel(ServerLevel level, ColonySavedData data, Active active) {
        ColonySavedData.Colony colony = active.colony;
        end(level, data, active);
        broadcast(level, colony, Component.translatable("raid.sydaza.cancelled"));
        Calendar.finish(level, CalendarHooks.raidKey(colony),
                Component.translatable("calendar.sydaza.raid.cancelled", SocialNames.of(colony)));
    }

    /**
     * Scores and rewards the raid after tearing it down.
     */
    private static void finish(ServerLevel level, ColonySavedData data, Active active, boolean victory) {
        ColonySavedData.Colony colony = active.colony;
        // The record is read before end() clears colony.raid.
        ColonySavedData.RaidRecord raid = colony.raid;
        end(level, data, active);
        if (victory) {
            colony.raidsWon++;
            boolean flawless = raid.residentDeaths == 0;
            // elapsed counts only loaded steps, so 3600 ticks is three minutes of active raid.
            boolean swift = raid.elapsed <= 3600L; // three minutes or less
            if (flawless) {
                colony.flawlessRaids++;
            }
            if (swift) {
                colony.swiftRaids++;
            }
            // Victory growth is 6 + strength: strength 4 gives 10.
            ColonyGrowth.add(level, data, colony, 6 + raid.strength);
            broadcast(level, colony, Component.translatable("raid.sydaza.victory"));
            ToastSender.send(level, colony, ToastSender.Kind.RAID_VICTORY);
            cue(level, colony, true);
            for (ServerPlayer player : level.players()) {
                // Rewards go to players standing with the colony who were close by or fought.
                if (!player.isSpectator() && standsWith(player, colony)
                        && (near(player, colony, CREDIT_RANGE) || raid.fighters.contains(player.getUUID()))) {
                    Quests.raidWon(player, level, data, colony);
                    SkillManager.gainXp(player, SkillCategory.FIGHTER,
                            (int) Math.round((30 + 10 * raid.strength) * raid.rewardMultiplier));
                    ModAdvancements.grant(player, "heros_de_la_colonie");
                    if (flawless) {
                        challengeReward(player, colony, "flawless");
                    }
                    if (swift) {
                        challengeReward(player, colony, "swift");
                    }
                    if (colony.raidsWon >= 5) {
                        ModAdvancements.grant(player, "rempart_inebranlable");
                    }
                    ItemStack reward = Currency.stack(colony.faction,
                            (int) Math.round((2 + raid.strength) * raid.rewardMultiplier));
                    // Coins that don't fit the inventory are dropped at the player.
                    player.addItem(reward);
                    if (!reward.isEmpty()) {
                        player.drop(reward, false);
                    }
                }
            }
        } else {
            // A defeat costs 10 prosperity, never going below zero.
            colony.prosperity = Math.max(0, colony.prosperity - 10);
            colony.raidsLost++;
            broadcast(level, colony, Component.translatable("raid.sydaza.defeat"));
            ToastSender.send(level, colony, ToastSender.Kind.RAID_DEFEAT);
            cue(level, colony, false);
        }
        RaidExtras.finish(level, colony, raid, victory);
        data.setDirty();
    }

    /** Plays victory or defeat sounds to players near the colony. */
    private static void cue(ServerLevel level, ColonySavedData.Colony colony, boolean victory) {
        for (ServerPlayer player : level.players()) {
            if (!near(player, colony, SHOW_BAR_RANGE)) {
                continue;
            }
            if (victory) {
                level.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 0.8f, 0.9f);
                level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK,
                        SoundSource.PLAYERS, 1.0f, 1.2f);
            } else {
                level.playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH,
                        SoundSource.PLAYERS, 0.4f, 1.3f);
                level.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE,
                        SoundSource.PLAYERS, 1.0f, 0.6f);
            }
        }
    }

    /** Reward for a flawless or swift victory. */
    private static void challengeReward(ServerPlayer player, ColonySavedData.Colony colony, String kind) {
        player.getInventory().placeItemBackInInventory(new ItemStack(ModGear.RETURN_POTION.get()));
        player.getInventory().placeItemBackInInventory(Currency.stack(colony.faction, 8));
        SkillManager.gainXp(player, SkillCategory.FIGHTER, 50);
        player.displayClientMessage(Component.translatable("raid.sydaza.challenge_" + kind), true);
    }

    // --- the mid-raid choice ---

    /**
     * A player may choose when not spectating, near the colony and standing with it, and either
     * close by ({@link #CREDIT_RANGE}) or among the raid's fighters.
     */
    private static boolean mayChoose(ServerPlayer player, ColonySavedData.Colony colony) {
        // SHOW_BAR_RANGE is an outer limit even for fighters.
        if (player.isSpectator() || !near(player, colony, SHOW_BAR_RANGE) || !standsWith(player, colony)) {
            return false;
        }
        return near(player, colony, CREDIT_RANGE) || colony.raid.fighters.contains(player.getUUID());
    }

    private static boolean standsWith(ServerPlayer player, ColonySavedData.Colony colony) {
        // A hostile reputation or allegiance to the colony's enemy rules a player out.
        return MycilianReputation.levelOf(MycilianReputation.get(player, colony.faction)) != MycilianReputation.Level.HOSTILE
                && FactionData.allegiance(player) != colony.faction.enemy();
    }

    /** Offers the mid-raid choice to every player who may make it; the first answer wins. */
    private static void offerChoices(ServerLevel level, ColonySavedData.Colony colony) {
        for (ServerPlayer player : level.players()) {
            if (!mayChoose(player, colony)) {
                continue;
            }
            player.displayClientMessage(Component.translatable("raid.sydaza.choice_title")
                    .withStyle(ChatFormatting.GOLD), true);
            PacketDistributor.sendToPlayer(player,
                    new RaidChoicePayload(), new CustomPacketPayload[0]);
        }
    }

    /**
     * Applies a player's pick (1 defend, 2 reinforce, 3 reward); false when there is nothing to
     * answer or the player may not choose.
     */
    public static boolean choose(ServerPlayer player, int option) {
        // Out-of-range options are refused before any state is read.
        if (option < 1 || option > 3) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            ColonySavedData.RaidRecord raid = colony.raid;
            // Only the first colony with an open choice near the player is answered. Clearing
            // choicePending makes later answers fail.
            if (raid == null || !raid.choicePending || !near(player, colony, SHOW_BAR_RANGE)) {
                continue;
            }
            // A denied player gets false without trying other colonies.
            if (!mayChoose(player, colony)) {
                player.displayClientMessage(Component.translatable("raid.sydaza.choice_denied"), true);
                return false;
            }
            raid.choicePending = false;
            switch (option) {
                case 1 -> { // defend: the defenders are healed and regenerate
                    for (MycilianEntity defender : defenders(level, colony)) {
                        defender.setHealth(defender.getMaxHealth());
                        defender.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 0));
                    }
                    raid.nextWaveIn = 600; // 30s until the next wave
                }
                case 2 -> { // reinforce: two guards join, but the next waves are larger
                    for (int i = 0; i < 2; i++) {
                        spawnReinforcement(level, colony, raid);
                    }
                    // This persists for every remaining wave: 5 becomes 6 and 10 becomes 12.
                    raid.perWave = (int) Math.ceil(raid.perWave * 1.2);
                    raid.nextWaveIn = 200; // 10s until the next wave
                }
                default -> { // reward: bigger rewards, the next wave comes almost at once
                    // The multiplier is set, not multiplied, and applies to victory XP and coins.
                    raid.rewardMultiplier = 1.5;
                    // After two steps, about one second, the next wave spawns.
                    raid.nextWaveIn = 20;
                }
            }
            data.setDirty();
            broadcast(level, colony, Component.translatable("raid.sydaza.choice_done_" + option));
            return true;
        }
        return false;
    }

    /** A drilled guard that leaves when the raid ends. */
    private static void spawnReinforcement(ServerLevel level, ColonySavedData.Colony colony, ColonySavedData.RaidRecord raid) {
        // A small ring near the center, 8 attempts. With no spot the guard is skipped, so fewer
        // than two may join.
        BlockPos spot = standingSpot(level, colony.center, 2, 6, 8);
        if (spot == null) {
            return;
        }
        MycilianEntity guard = ModEntities.colonist(colony.faction, ColonistRole.GUARD).create(level);
        if (guard == null) {
            return;
        }
        guard.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360, 0);
        // Reinforcements are homed on the center; raiders are homed on their spawn spot.
        guard.setHome(colony.center);
        guard.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        // Reinforcements get the same drill as residents of this tier.
        drill(guard, tier(colony));
        // 12000 ticks is ten minutes.
        guard.setRaidExpire(level.getGameTime() + 12000);
        guard.addTag(REINFORCEMENT_TAG);
        guard.setPersistenceRequired();
        raid.reinforcements.add(guard.getUUID());
        if (!level.addFreshEntity(guard)) {
            raid.reinforcements.remove(guard.getUUID());
        }
    }

    /** Shows a message to players near the colony. */
    private static void broadcast(ServerLevel level, ColonySavedData.Colony colony, Component message) {
        for (ServerPlayer player : level.players()) {
            if (near(player, colony, SHOW_BAR_RANGE)) {
                player.displayClientMessage(message, true);
            }
        }
    }

    /**
     * Bars are hidden so players don't keep a stale bar.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The static map would otherwise keep bars and levels of a stopped server.
        for (Active active : ACTIVE.values()) {
            active.bar.removeAllPlayers();
        }
        ACTIVE.clear();
    }
}
