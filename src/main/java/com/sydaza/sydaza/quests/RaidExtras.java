/*
 * Picks and runs the extra raid kinds (deep worm, meteors, cave spiders, mutiny) for a colony,
 * plus raid champions and the damage ranking, as static hooks keyed on the raid kind. chooseKind
 * settles the kind, size sets wave counts and the time limit, and createRaider, afterSpawn,
 * waveLeaders and raiseMutiny supply the mobs. afterWave and tick add meteor impacts, cobwebs,
 * warnings and mutineer retargeting, and onEnd clears the webs again. Per-raid state lives in the
 * record's extra compound under "warned", "webs", "damage", "names" and "champion". addDamage
 * fills the "damage" and "names" entries while a victim is still listed in raid.raiders, and
 * finish reads them back to rank players and reward the top one.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.bosses.BossEntities;
import com.sydaza.sydaza.bosses.DeepWormEntity;
import com.sydaza.sydaza.bosses.MeteorCores;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Extra raid kinds: the deep worm, meteors, cave spiders and mutiny, plus raid champions
 * and the end-of-raid damage ranking.
 */
public final class RaidExtras {
    /**
     * Holds only static members and is never instantiated.
     */
    private RaidExtras() {
    }

    /**
     * Entity tag that marks a colonist who has turned on the players: raiseMutiny sets it,
     * isMutineer reads it, mutineers skips anyone carrying it, and pacify removes it.
     */
    public static final String MUTINEER_TAG = "sydaza_mutineer";
    /** Persistent-data key for the champion's name, shown on the trophy. */
    private static final String CHAMPION_NAME = "sydaza_champion_name";
    /** Persistent-data key for the ordinal of the champion's faction. */
    private static final String CHAMPION_VILLAGE = "sydaza_champion_village";

    /** When set, every raid uses this kind. */
    @Nullable
    public static ColonyRaid.Kind forceNext;

    /**
     * Which raid tonight.
     *
     * <p>Army raids fall back to undead or beasts when they are blocked for this colony. Low
     * morale can turn the raid into a mutiny if there are enough colonists to rise. Otherwise
     * a non-army raid may be swapped for one of the extra kinds: the deep worm needs a grown
     * colony with won raids behind it, meteors need one won raid, and cave spiders are what
     * remains.
     */
    public static ColonyRaid.Kind chooseKind(ServerLevel level, ColonySavedData.Colony colony, ColonyRaid.Kind wanted) {
        // An override returns before every other check, so it also bypasses the army block and the
        // mutiny roll; nothing in this class clears it.
        if (forceNext != null) {
            return forceNext;
        }
        RandomSource random = level.random;
        ColonyRaid.Kind kind = wanted;
        // When army raids are blocked, army is reset to false, so the fallback undead or beasts
        // raid can still be swapped for an extra kind below.
        boolean army = kind == ColonyRaid.Kind.IGNEEN_ARMY || kind == ColonyRaid.Kind.MYCILIAN_WARBAND;
        if (army && Bridges.armyRaidsBlocked(level, colony)) {
            kind = random.nextBoolean() ? ColonyRaid.Kind.UNDEAD : ColonyRaid.Kind.BEASTS;
            army = false;
        }
        // Only morale in [0, 0.2) can start a mutiny, so a negative value never does; the check
        // also needs at least two eligible colonists and wins half the time, even over an army
        // raid.
        double morale = Bridges.morale(colony);
        if (morale >= 0 && morale < 0.2 && random.nextFloat() < 0.5F
                && mutineers(level, colony).size() >= 2) {
            return ColonyRaid.Kind.MUTINY;
        }
        // One roll of 0-99 serves all three branches. For a colony at level 3 with two won raids,
        // 0-24 gives the worm, 25-59 meteors and 60-99 spiders. With no won raid, the result is
        // always spiders.
        if (!army && random.nextFloat() < 0.4F) {
            int pick = random.nextInt(100);
            if (colony.level >= 3 && colony.raidsWon >= 2 && pick < 25) {
                return ColonyRaid.Kind.DEEP_WORM;
            }
            if (colony.raidsWon >= 1 && pick < 60) {
                return ColonyRaid.Kind.METEORS;
            }
            return ColonyRaid.Kind.CAVE_SPIDERS;
        }
        return kind;
    }

    // --- size -------------------------------------------------------------

    /** Meteor wave count and wave size per colony tier. */
    private static final int[] METEOR_WAVES = {2, 2, 3, 3, 4};
    /**
     * Both tables are indexed by tier, so tier 4 means four waves of five meteors each.
     */
    private static final int[] METEOR_SIZE = {2, 3, 3, 4, 5};

    /** Tier of the colony (levels run 1-5, the tables 0-4). Everything below scales off this. */
    private static int tier(ColonySavedData.Colony colony) {
        // Clamps to 0-4: level 1 gives tier 0, level 7 is capped at 5 and gives tier 4, and level
        // 0 or below gives tier 0.
        return Math.max(0, Math.min(5, colony.level) - 1);
    }

    // Adjusts wave count and wave size for the extra kinds, then sets the raid's time limit.
    public static void size(ColonyRaid.Kind kind, ColonySavedData.RaidRecord raid, ServerLevel level,
            ColonySavedData.Colony colony) {
        int tier = tier(colony);
        // Every kind leaves with ticksLeft = 9000 + 3000 per wave, so three waves give 18000
        // ticks. Because the limit is set after the switch, it follows the wave count just chosen.
        switch (kind) {
            case DEEP_WORM -> {
                raid.waves = 2;
                // Tier 0 gets two per wave and tier 4 gets five.
                raid.perWave = Math.max(2, tier + 1);
            }
            case METEORS -> {
                raid.waves = METEOR_WAVES[tier];
                raid.perWave = METEOR_SIZE[tier];
            }
            // Keeps the wave count but trims each wave to 80 percent, with a floor of three: 6
            // becomes round(4.8) = 5, and 3 stays 3.
            case CAVE_SPIDERS -> raid.perWave = Math.max(3, (int) Math.round(raid.perWave * 0.8));
            case MUTINY -> {
                raid.waves = 1;
                // A single wave of a third of the eligible colonists, clamped to 2-4: nine
                // eligible give 3, and two eligible give 0, raised to 2.
                raid.perWave = Math.min(4, Math.max(2, mutineers(level, colony).size() / 3));
            }
            // Other kinds keep the wave settings already in the record and only get the time limit
            // below.
            default -> {
            }
        }
        // a base allowance plus time per wave
        raid.ticksLeft = 9000 + 3000L * raid.waves;
    }

    // --- message ----------------------------------------------------------

    public static String startMessage(ColonyRaid.Kind kind) {
        // Returns a translation key; every kind without its own entry shares the generic colony
        // attack message.
        return switch (kind) {
            case DEEP_WORM -> "message.sydaza.raid_worm";
            case METEORS -> "message.sydaza.raid_meteors";
            case CAVE_SPIDERS -> "message.sydaza.raid_spiders";
            case MUTINY -> "message.sydaza.raid_mutiny";
            default -> "message.sydaza.colony_attack";
        };
    }

    // --- raiders ----------------------------------------------------------

    /** A raider of the given kind, or null for kinds that do not bring their own mobs. */
    @Nullable
    public static Mob createRaider(ServerLevel level, ColonyRaid.Kind kind, int strength) {
        // The roll only matters for the worm and spider kinds, which use 65 percent silverfish or
        // cave spiders and 35 percent zombies or spiders. The mob comes back unpositioned and not
        // yet added to the level.
        int roll = level.random.nextInt(100);
        EntityType<? extends Mob> type = switch (kind) {
            case DEEP_WORM -> roll < 65 ? EntityType.SILVERFISH : EntityType.ZOMBIE;
            case METEORS -> EntityType.MAGMA_CUBE;
            case CAVE_SPIDERS -> roll < 65 ? EntityType.CAVE_SPIDER : EntityType.SPIDER;
            default -> null;
        };
        // Returns null for every kind not listed, and also when create yields null.
        return type == null ? null : type.create(level);
    }

    /** Meteor raiders become small magma cubes named as meteor shards. */
    public static void afterSpawn(Mob mob, ColonyRaid.Kind kind, RandomSource random) {
        if (kind == ColonyRaid.Kind.METEORS && mob instanceof MagmaCube cube) {
            // Size 1 or 2, with health reset to match the new size.
            cube.setSize(1 + random.nextInt(2), true);
            cube.setCustomName(Component.translatable("raid.sydaza.meteor_shard"));
        }
    }

    // --- bosses -----------------------------------------------------------

    public static List<Mob> waveLeaders(ServerLevel level, ColonySavedData.Colony colony,
            ColonySavedData.RaidRecord raid, ColonyRaid.Kind kind) {
        List<Mob> out = new ArrayList<>();
        // The worm appears only on the first wave of a deep worm raid. If no standing spot is
        // found, no worm is made and the list stays empty.
        if (kind == ColonyRaid.Kind.DEEP_WORM && raid.wave == 1) {
            BlockPos spot = QuestNpcs.standingSpot(level, colony.center, 3, 10, 4, 4, 20);
            DeepWormEntity worm = spot == null ? null : BossEntities.DEEP_WORM.get().create(level);
            if (worm != null) {
                worm.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                        level.random.nextFloat() * 360F, 0);
                worm.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
                // The "mycilian_raider" tag added below lets SPARE_RAIDERS spare the worm from
                // meteor explosions.
                worm.guardHome(colony.center, 24);
                worm.addTag("mycilian_raider");
                worm.setPersistenceRequired();
                // The UUID is listed before the spawn and removed again if addFreshEntity fails,
                // so raid.raiders never keeps an id for a worm that never entered the world.
                raid.raiders.add(worm.getUUID());
                if (level.addFreshEntity(worm)) {
                    out.add(worm);
                    level.playSound(null, spot, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2.0F, 0.5F);
                    level.sendParticles(ParticleTypes.EXPLOSION, spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5,
                            4, 1.0, 0.5, 1.0, 0.0);
                } else {
                    raid.raiders.remove(worm.getUUID());
                }
            }
        }
        // Holds the worm at most, and is empty on every other wave or kind.
        return out;
    }

    // --- mutiny -----------------------------------------------------------

    /** Turns up to one wave's worth of colonists against the players, guards picked last. */
    public static List<Mob> raiseMutiny(ServerLevel level, ColonySavedData.Colony colony,
            ColonySavedData.RaidRecord raid) {
        List<MycilianEntity> pool = mutineers(level, colony);
        // The shuffle is seeded from the level's random. List.sort is stable, so sorting on the
        // GUARD flag puts every non-guard first (false before true) while keeping the shuffled
        // order within each group.
        Collections.shuffle(pool, new Random(level.random.nextLong()));
        pool.sort(Comparator.comparing(e -> e.getRole() == ColonistRole.GUARD));
        List<Mob> out = new ArrayList<>();
        for (MycilianEntity villager : pool) {
            // Stops at perWave; guards are taken only when too few non-guards remain.
            if (out.size() >= raid.perWave) {
                break;
            }
            villager.addTag(MUTINEER_TAG);
            villager.setResting(false);
            villager.setGlowingTag(true);
            // Listing the UUID makes addDamage count hits on this colonist and lets tick retarget
            // them.
            raid.raiders.add(villager.getUUID());
            Player nearest = level.getNearestPlayer(villager, 32);
            // Creative and spectator players are never targeted; with no player within 32 blocks,
            // the colonist rises without a target until tick finds one.
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                villager.setTarget(nearest);
            }
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, villager.getX(), villager.getY() + 2, villager.getZ(),
                    4, 0.3, 0.2, 0.3, 0.0);
            out.add(villager);
        }
        return out;
    }

    /** The pool a mutiny can be raised from. Quest-givers and the leadership stay loyal. */
    private static List<MycilianEntity> mutineers(ServerLevel level, ColonySavedData.Colony colony) {
        // Searches a box 61 wide and 41 tall around the colony center, since a one-block box is
        // inflated by 30, 20 and 30 on each side.
        return level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(30, 20, 30), e -> {
                    // Excludes dead and wild colonists, other factions, elders, mages, quest
                    // givers, reinforcements and anyone already tagged, so repeat calls never pick
                    // the same colonist twice.
                    return e.isAlive() && !e.isWild() && e.getFaction() == colony.faction
                            && e.getRole() != ColonistRole.ELDER && e.getRole() != ColonistRole.MAGE
                            && !QuestNpcs.isQuestNpc(e) && !ColonyRaid.isReinforcement(e)
                            && !e.getTags().contains(MUTINEER_TAG);
                });
    }

    public static boolean isMutineer(Entity entity) {
        return entity.getTags().contains(MUTINEER_TAG);
    }

    /** Back to the fold. */
    public static void pacify(Entity entity) {
        // Only clears the tag, target and glow; removing the entity from raid.raiders is left to
        // the caller, as subdue does.
        entity.removeTag(MUTINEER_TAG);
        if (entity instanceof Mob mob) {
            mob.setTarget(null);
            mob.setGlowingTag(false);
        }
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, entity.getX(), entity.getY() + 1.5, entity.getZ(),
                    6, 0.3, 0.3, 0.3, 0.0);
        }
    }

    /**
     * Hurts a mutineer without killing them; the damage still counts for the ranking.
     */
    public static void subdue(ServerLevel level, LivingEntity mutineer, ServerPlayer player, float damage) {
        // Health never drops below 1, so this never kills. For example, 20 of 20 health hit for 30
        // leaves 1.
        float health = Math.max(1.0F, mutineer.getHealth() - damage);
        mutineer.setHealth(health);
        mutineer.hurtMarked = true;
        level.broadcastEntityEvent(mutineer, (byte) 2);
        // The direction vector runs from the mutineer toward the player, so the knockback pushes
        // the mutineer away from the player.
        mutineer.knockback(0.4, player.getX() - mutineer.getX(), player.getZ() - mutineer.getZ());
        level.playSound(null, mutineer.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS,
                0.8F, 1.0F);
        // The damage is recorded before the surrender check, while the mutineer is still in
        // raid.raiders; after removal, addDamage would ignore it.
        addDamage(level, mutineer, player, damage);
        // Below a quarter health he surrenders and is no longer one of the raiders.
        if (health <= mutineer.getMaxHealth() * 0.25F) {
            pacify(mutineer);
            // The mutineer is removed from whichever colony raid lists them, and the player is
            // credited as a fighter there.
            for (ColonySavedData.Colony colony : ColonySavedData.get(level).all(level)) {
                if (colony.raid != null && colony.raid.raiders.remove(mutineer.getUUID())) {
                    colony.raid.fighters.add(player.getUUID());
                    ColonySavedData.get(level).setDirty();
                }
            }
            player.displayClientMessage(Component.translatable("raid.sydaza.mutineer_surrenders",
                    mutineer.getDisplayName()).withStyle(ChatFormatting.GREEN), true);
        }
    }

    // --- bookkeeping ------------------------------------------------------

    /** After a wave spawns: meteor impacts and a possible crater core, or cobwebs for spiders. */
    public static void afterWave(ServerLevel level, ColonySavedData.Colony colony,
            ColonySavedData.RaidRecord raid, ColonyRaid.Kind kind, List<Mob> wave) {
        if (kind == ColonyRaid.Kind.METEORS) {
            // some of the wave come down where they are already standing
            int impacts = Math.min(wave.size(), 2 + tier(colony) / 2);
            // Strength grows from 0.8 at tier 0 to 1.2 at tier 4.
            float power = 0.8F + 0.1F * tier(colony);
            for (int i = 0; i < impacts; i++) {
                // Strikes land on the first mobs in wave order, at their own block positions.
                impact(level, wave.get(i).blockPosition(), power);
            }
            // Clearing the flag lets tick send one warning before the next wave.
            raid.extra.putBoolean("warned", false);
            // A crater core can come only on the final wave, needs a non-empty wave, and is rolled
            // at 33 percent beneath the first mob.
            if (raid.wave == raid.waves && !wave.isEmpty() && level.random.nextFloat() < 0.33F) {
                MeteorCores.rollCraterCore(level, wave.get(0).blockPosition().below(), level.random);
            }
            return;
        }
        if (kind == ColonyRaid.Kind.CAVE_SPIDERS) {
            // Reads the stored web positions as a list of longs, so webs from earlier waves are
            // kept and added to.
            ListTag webs = raid.extra.getList("webs", 4);
            // Makes 4 + strength/2 attempts (strength 5 gives 6). A missing spot or an occupied
            // block just skips that attempt.
            for (int i = 0; i < 4 + raid.strength / 2; i++) {
                BlockPos spot = QuestNpcs.standingSpot(level, colony.center, 3, 18, 4, 4, 6);
                if (spot != null) {
                    BlockPos web = level.random.nextBoolean() ? spot : spot.above();
                    if (level.getBlockState(web).isAir()) {
                        level.setBlockAndUpdate(web, Blocks.COBWEB.defaultBlockState());
                        // Only webs placed here are recorded, so onEnd never removes cobwebs that
                        // were already in the world.
                        webs.add(LongTag.valueOf(web.asLong()));
                    }
                }
            }
            raid.extra.put("webs", webs);
        }
    }

    /** Explosion rules that leave tagged raiders unharmed and unmoved. */
    private static final ExplosionDamageCalculator SPARE_RAIDERS = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            // Any entity tagged as a raider takes no damage from these explosions.
            return !entity.getTags().contains("mycilian_raider");
        }

        @Override
        public float getKnockbackMultiplier(Entity entity) {
            // Tagged raiders are not pushed; everyone else gets full knockback.
            return entity.getTags().contains("mycilian_raider") ? 0.0F : 1.0F;
        }
    };

    /**
     * Sends lava particles and an explosion that starts no fire and, with interaction NONE, breaks
     * no blocks. It then makes three tries to light fire within two blocks horizontally, at the
     * impact's own height.
     */
    private static void impact(ServerLevel level, BlockPos at, float power) {
        level.sendParticles(ParticleTypes.LAVA, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                20, 1.0, 0.5, 1.0, 0.1);
        level.explode(null, null, SPARE_RAIDERS, at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5,
                power, false, Level.ExplosionInteraction.NONE);
        for (int i = 0; i < 3; i++) {
            BlockPos fire = at.offset(level.random.nextInt(5) - 2, 0, level.random.nextInt(5) - 2);
            // only where vanilla could place fire, and away from anything flammable
            if (level.getBlockState(fire).isAir() && BaseFireBlock.canBePlacedAt(level, fire, Direction.UP)
                    && !nearFlammable(level, fire)) {
                level.setBlockAndUpdate(fire, BaseFireBlock.getState(level, fire));
            }
        }
    }

    /** Is anything flammable around this spot? */
    private static boolean nearFlammable(ServerLevel level, BlockPos pos) {
        // Scans a 5 by 4 by 5 box, from one block below to two above, for 100 positions, and stops
        // at the first flammable block.
        for (BlockPos around : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, 2, 2))) {
            BlockState state = level.getBlockState(around);
            if (!state.isAir() && state.isFlammable(level, around, Direction.UP)) {
                return true;
            }
        }
        return false;
    }

    /** Live upkeep - retarget mutineers, warn before the meteors fall. */
    public static void tick(ServerLevel level, ColonySavedData.Colony colony,
            ColonySavedData.RaidRecord raid, ColonyRaid.Kind kind) {
        // Mutineers who have surrendered are no longer in raid.raiders, so they are never
        // retargeted; only loaded, living colonists without a player target are given one.
        if (kind == ColonyRaid.Kind.MUTINY) {
            for (UUID id : raid.raiders) {
                Entity entity = level.getEntity(id);
                if (entity instanceof MycilianEntity villager) {
                    if (villager.isAlive() && !(villager.getTarget() instanceof Player)) {
                        // The reach is 24 blocks here, shorter than the 32 used when the mutiny is
                        // raised.
                        Player nearest = level.getNearestPlayer(villager, 24);
                        if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                            villager.setTarget(nearest);
                        }
                    }
                }
            }
        } else if (kind == ColonyRaid.Kind.METEORS && raid.nextWaveIn > 0 && raid.nextWaveIn <= 80
                && !raid.extra.getBoolean("warned")) {
            raid.extra.putBoolean("warned", true);
            for (ServerPlayer player : level.players()) {
                // 10000 is 100 squared, so only players within 100 blocks of the center are
                // warned.
                if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= 10000) {
                    player.displayClientMessage(Component.translatable("raid.sydaza.meteor_warning")
                            .withStyle(ChatFormatting.GOLD), true);
                    level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE,
                            1.0F, 0.5F);
                }
            }
            for (int i = 0; i < 8; i++) {
                // Eight flame bursts appear within 12 blocks of the center horizontally, 8 blocks
                // above it.
                level.sendParticles(ParticleTypes.FLAME, colony.center.getX() + level.random.nextInt(25) - 12,
                        colony.center.getY() + 8, colony.center.getZ() + level.random.nextInt(25) - 12, 6, 0.2, 1.5, 0.2, 0.05);
            }
        }
    }

    public static void onEnd(ServerLevel level, ColonySavedData.RaidRecord raid) {
        // Removes only the recorded webs that are still cobwebs in loaded chunks; positions in
        // unloaded chunks are skipped, and the list is dropped either way.
        for (Tag tag : raid.extra.getList("webs", 4)) {
            BlockPos pos = BlockPos.of(((LongTag) tag).getAsLong());
            if (level.isLoaded(pos) && level.getBlockState(pos).is(Blocks.COBWEB)) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
        }
        raid.extra.remove("webs");
    }

    /** Champion health and damage scaling per colony tier. */
    private static final double[] CHAMPION_HEALTH = {1.0, 1.0, 1.25, 1.5, 2.0};
    /**
     * Indexed by tier and passed to EliteNames.toughen as its health and damage arguments.
     */
    private static final double[] CHAMPION_DAMAGE = {0.25, 0.25, 0.3, 0.4, 0.5};

    // --- captains ---------------------------------------------------------

    /**
     * Turns a raider into a named, toughened champion whose death drops a {@link TrophyItem trophy}.
     */
    public static void makeChampion(Mob mob, ColonySavedData.Colony colony,
            ColonySavedData.RaidRecord raid, RandomSource random) {
        String villageName = EliteNames.randomName(random);
        // The epithet index (0-15) is stored together with the name, so onChampionDeath can
        // rebuild the same full name later.
        int epithet = random.nextInt(16);
        Component full = EliteNames.fullName(villageName, epithet);
        int tier = tier(colony);
        EliteNames.toughen(mob, Component.translatable("raid.sydaza.champion_named", full),
                CHAMPION_HEALTH[tier], CHAMPION_DAMAGE[tier], random);
        if (mob instanceof MagmaCube cube) {
            // a cube grows instead, then is healed to its new maximum
            cube.setSize(3, true);
            mob.setHealth(mob.getMaxHealth());
        }
        mob.addTag("sydaza_raid_captain");
        // Stored in persistent data so the name and faction survive until death; onChampionDeath
        // treats the name key as its marker.
        mob.getPersistentData().putString(CHAMPION_NAME, villageName);
        mob.getPersistentData().putInt(CHAMPION_NAME + "_epithet", epithet);
        mob.getPersistentData().putInt(CHAMPION_VILLAGE, colony.faction.ordinal());
        // Also kept in the raid record, separate from the mob.
        raid.extra.putString("champion", villageName);
        raid.extra.putInt("champion_epithet", epithet);
    }

    /** Drops the champion's trophy and announces the kill to nearby players. */
    public static void onChampionDeath(ServerLevel level, LivingEntity dead, @Nullable ServerPlayer killer) {
        CompoundTag data = dead.getPersistentData();
        // Mobs without the stored name are not champions, and nothing happens for them.
        if (!data.contains(CHAMPION_NAME)) {
            return;
        }
        Component name = EliteNames.fullName(data.getString(CHAMPION_NAME), data.getInt(CHAMPION_NAME + "_epithet"));
        // The trophy bears the champion's faction; falls back to Mycilian when the stored ordinal is unknown.
        Faction village = Faction.byOrdinal(data.getInt(CHAMPION_VILLAGE));
        ItemStack trophy = TrophyItem.raidTrophy(name, village != null ? village : Faction.MYCILIAN,
                Quests.today(level));
        dead.spawnAtLocation(trophy);
        // Only a player killer gets the advancement; the trophy drops either way.
        if (killer != null) {
            ModAdvancements.grant(killer, "quetes/trophee_de_raid");
        }
        for (ServerPlayer player : level.players()) {
            // 4096 is 64 squared, so players within 64 blocks see the message.
            if (player.distanceToSqr(dead) <= 4096) {
                player.displayClientMessage(Component.translatable("raid.sydaza.champion_fell", name)
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Records a player's damage against a raider for the end-of-raid ranking. */
    public static void addDamage(ServerLevel level, LivingEntity victim, ServerPlayer player, float amount) {
        // Credits the first colony whose active raid lists the victim. A victim in no raid records
        // nothing.
        for (ColonySavedData.Colony colony : ColonySavedData.get(level).all(level)) {
            ColonySavedData.RaidRecord raid = colony.raid;
            if (raid == null || !raid.raiders.contains(victim.getUUID())) {
                continue;
            }
            CompoundTag damage = raid.extra.getCompound("damage");
            String key = player.getUUID().toString();
            // count at most the target's max health per hit
            damage.putFloat(key, damage.getFloat(key) + Math.min(amount, victim.getMaxHealth()));
            raid.extra.put("damage", damage);
            CompoundTag names = raid.extra.getCompound("names");
            // The player's name is stored next to their total so the ranking can show it after
            // they leave.
            names.putString(key, player.getGameProfile().getName());
            raid.extra.put("names", names);
            return;
        }
    }

    /**
     * The ranking, the calendar note, and the reward for the player who dealt the most damage.
     */
    public static void finish(ServerLevel level, ColonySavedData.Colony colony,
            ColonySavedData.RaidRecord raid, boolean repelled) {
        CompoundTag damage = raid.extra.getCompound("damage");
        CompoundTag names = raid.extra.getCompound("names");
        // a won mutiny gets its own message
        if (repelled && ColonyRaid.Kind.values()[Math.max(0, Math.min(ColonyRaid.Kind.values().length - 1, raid.kind))] == ColonyRaid.Kind.MUTINY) {
            broadcast(level, colony, Component.translatable("raid.sydaza.mutiny_won")
                    .withStyle(ChatFormatting.GREEN));
        }
        // With no recorded damage there is no ranking, calendar note, raid count or reward.
        if (damage.isEmpty()) {
            return;
        }
        List<Map.Entry<String, Float>> ranking = new ArrayList<>();
        for (String id : damage.getAllKeys()) {
            ranking.add(Map.entry(id, damage.getFloat(id)));
        }
        // Sorted by damage, highest first, so a 42 ranks above a 17.
        ranking.sort(Comparator.comparing(Map.Entry<String, Float>::getValue).reversed());

        MutableComponent podium = Component.empty();
        // Lists at most the top three, joined by commas, each with place, stored name and rounded
        // damage.
        for (int i = 0; i < Math.min(3, ranking.size()); i++) {
            Map.Entry<String, Float> entry = ranking.get(i);
            if (i > 0) {
                podium.append(Component.literal(", "));
            }
            podium.append(Component.translatable("calendar.sydaza.raid.ranking_line",
                    i + 1, names.getString(entry.getKey()), Math.round(entry.getValue())));
        }
        Calendar.Event event = Calendar.note(CalendarType.RAID)
                .people(colony.faction)
                .title(Component.translatable("calendar.sydaza.raid.ranking_title"))
                .detail(Component.translatable("calendar.sydaza.raid.ranking", podium))
                .at(level, colony.center)
                .record(level);
        for (ServerPlayer player : level.players()) {
            // Fighters are matched by the UUID keys of the damage map.
            boolean fought = damage.contains(player.getUUID().toString());
            // those who fought, or anyone within 100 blocks of the colony
            if (fought || player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= 10000) {
                event.toast(player);
            }
            // The "raids" counter rises only for players who dealt damage, and only when the raid
            // was repelled.
            if (fought && repelled) {
                QuestProfile.increment(player, "raids");
            }
        }
        if (!repelled) {
            return;
        }

        // The top entry exists here because the map is non-empty. The reward goes only to a top
        // player who is online, since getPlayer gives null otherwise.
        ServerPlayer best = level.getServer().getPlayerList().getPlayer(
                UUID.fromString(ranking.get(0).getKey()));
        if (best != null) {
            // Pays 6 + strength coins of the colony's faction, so strength 4 pays 10.
            give(best, Currency.stack(colony.faction, 6 + raid.strength));
            give(best, new ItemStack(Items.EXPERIENCE_BOTTLE, 4));
            ModAdvancements.grant(best, "quetes/meilleur_defenseur");
            best.displayClientMessage(Component.translatable("raid.sydaza.best_defender")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // addItem shrinks the stack by what fits, so whatever is left over is dropped at the
        // player.
        player.addItem(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    private static void broadcast(ServerLevel level, ColonySavedData.Colony colony, Component message) {
        for (ServerPlayer player : level.players()) {
            // Shows the message in the action bar of every player within 100 blocks of the center.
            if (player.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) <= 10000) {
                player.displayClientMessage(message, true);
            }
        }
    }
}
