/*
 * Runs small colony events other than raids: a resident is kidnapped to a camp, a merchant is
 * ambushed, or miners are walled in by gravel. maybeStart picks eligible colonies, and start
 * builds an event CompoundTag that the kind's starter fills with entity UUIDs, positions and a
 * "left" countdown; the tag is kept in QuestWorldData.events under the colony key. tick advances
 * each stored event through its kind's tick method, which returns "win", "fail" or null, and on an
 * outcome calls end to clean up, report through the calendar and reward players. The remaining
 * public methods recognise event entities by UUID or tag.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.colony.social.SocialHooks;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.NomadEntity;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;
import com.sydaza.sydaza.ui.ToastSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * The smaller colony events besides raids: a resident kidnapped, a merchant
 * ambushed, or miners trapped by a fall of gravel. One at a time per colony,
 * and none while the colony is raided.
 */
public final class RandomEvents {
    /** Event ids, persisted. */
    public static final String KIDNAP = "kidnap";
    /**
     * These ids also build the translation keys event.sydaza.<id>_won, _lost and _title and the
     * calendar title key, so changing one needs matching language entries and breaks events
     * already saved under the old id.
     */
    public static final String MERCHANT = "merchant";
    public static final String COLLAPSE = "collapse";

    /**
     * Tags let protects, onFoeKilled and isEventEntity recognise event entities without a
     * QuestWorldData lookup; end removes CAPTIVE_TAG and MERCHANT_TAG from entities it keeps and
     * discards the others.
     */
    private static final String CAPTIVE_TAG = "sydaza_captive";
    private static final String KIDNAPPER_TAG = "sydaza_kidnapper";
    private static final String MERCHANT_TAG = "sydaza_event_merchant";
    private static final String ATTACKER_TAG = "sydaza_event_attacker";
    private static final String TRAPPED_TAG = "sydaza_trapped_miner";

    /** Roll odds, scaled by the configured event frequency. */
    private static final int CHANCE = 300;

    /**
     * 60 × 60 × 20 = 72000 game ticks. start sets it when an event launches, so the wait runs from
     * the start of an event, and maybeStart skips the colony until the game time reaches it.
     */
    private static final long COOLDOWN = 60L * 60 * 20; // 60 min after an event

    /**
     * In blocks; used both for the friendly-player check in maybeStart and for who sees the
     * collapse bar. near squares it, so 64 is compared as 4096.
     */
    private static final double FRIEND_RANGE = 64;

    /**
     * Collapse progress bars keyed by colony key, kept only in memory: tickCollapse recreates a
     * missing bar on its next call, and removeBar or clearBars must detach the players before a
     * bar is forgotten, or it stays on their screens.
     */
    private static final Map<String, ServerBossEvent> BARS = new HashMap<>();

    /** Roles that can be kidnapped. */
    private static final Set<ColonistRole> TAKEN = Set.of(ColonistRole.FARMER, ColonistRole.MERCHANT,
            ColonistRole.COOK, ColonistRole.MINER, ColonistRole.APOTHECARY, ColonistRole.SMITH);

    private RandomEvents() {
    }

    /**
     * Each colony of the level is checked on its own, so several colonies can start events in one
     * call. A colony is skipped while raided, while it already has an event, when its centre is
     * not entity-ticking, or before its cooldown expires; then a friendly player must be near and
     * the chance roll must pass.
     */
    public static void maybeStart(ServerLevel level) {
        if (!SydazaConfig.on(SydazaConfig.INSTANCE.questEventsEnabled)) {
            return;
        }
        double frequency = SydazaConfig.get(SydazaConfig.INSTANCE.questEventsFrequency);
        // Events live in server-wide QuestWorldData keyed by colony key, while the colonies come
        // from this level's ColonySavedData.
        QuestWorldData world = QuestWorldData.get(level.getServer());
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            String key = VillageQuests.colonyKey(colony);
            if (colony.raid != null || world.events.containsKey(key)
                    || !level.isPositionEntityTicking(colony.center)
                    || level.getGameTime() < world.eventCooldown.getOrDefault(key, 0L)) {
                continue;
            }
            // Only where a player friendly with the colony is nearby.
            if (friendNear(level, colony) == null) {
                continue;
            }
            if (!SydazaConfig.roll(level.random, CHANCE, frequency)) {
                continue;
            }
            // On peaceful only the collapse can start, since the other two spawn hostile mobs;
            // otherwise each of the three kinds has a one-in-three chance.
            List<String> kinds = new ArrayList<>(List.of(COLLAPSE));
            if (level.getDifficulty() != Difficulty.PEACEFUL) {
                kinds.add(KIDNAP);
                kinds.add(MERCHANT);
            }
            // The result is ignored: when the chosen kind finds no place, nothing is stored and no
            // cooldown is set, so the colony can roll again on a later call.
            start(level, colony, kinds.get(level.random.nextInt(kinds.size())));
        }
    }

    /**
     * Returns the first non-spectator player of this level, in the order of level.players(),
     * within FRIEND_RANGE of the colony centre and with reputation of at least 20 with the
     * colony's faction; null when there is none.
     */
    @Nullable
    private static ServerPlayer friendNear(ServerLevel level, ColonySavedData.Colony colony) {
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && near(player, colony.center, FRIEND_RANGE)
                    && MycilianReputation.get(player, colony.faction) >= 20) {
                return player;
            }
        }
        return null;
    }

    /**
     * Measures from the horizontal middle of the block at its bottom face, comparing squared
     * distances to avoid a square root; a range of 48 is tested as 2304.
     */
    private static boolean near(Entity entity, BlockPos pos, double range) {
        return entity.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)
                <= range * range;
    }

    /** Launch one event. May fail if nowhere fits — fine, the odds reroll. */
    public static boolean start(ServerLevel level, ColonySavedData.Colony colony, String kind) {
        // Rechecks that the colony has no event so a direct call cannot replace a running one, and
        // only needs the centre loaded, not entity-ticking as maybeStart requires.
        QuestWorldData world = QuestWorldData.get(level.getServer());
        String key = VillageQuests.colonyKey(colony);
        if (world.events.containsKey(key) || !level.isLoaded(colony.center)) {
            return false;
        }
        // "type", "dim" and "colony" are shared by all kinds; tick uses "dim" to find the level
        // again. Each starter adds its own keys to this same tag before it is stored.
        CompoundTag event = new CompoundTag();
        event.putString("type", kind);
        event.putString("dim", level.dimension().location().toString());
        event.putLong("colony", colony.center.asLong());
        // An unknown kind yields false and stores nothing.
        boolean started = switch (kind) {
            case KIDNAP -> startKidnap(level, colony, event);
            case MERCHANT -> startMerchant(level, colony, event);
            case COLLAPSE -> startCollapse(level, colony, event);
            default -> false;
        };
        // The event and its cooldown are recorded only after a starter reports success.
        if (started) {
            world.events.put(key, event);
            world.eventCooldown.put(key, level.getGameTime() + COOLDOWN);
        }
        return started;
    }

    // ----- Kidnapping --------------------------------------------------

    private static boolean startKidnap(ServerLevel level, ColonySavedData.Colony colony,
                                       CompoundTag event) {
        // Candidates are living, non-wild residents of the colony's faction within 32 blocks
        // horizontally and 16 vertically of the centre, in one of the TAKEN roles, and not quest
        // NPCs, raid reinforcements, resting, or flagged by SocialHooks.notResident.
        List<MycilianEntity> residents = level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(32, 16, 32), candidate -> candidate.isAlive()
                        && !candidate.isWild() && candidate.getFaction() == colony.faction
                        && TAKEN.contains(candidate.getRole())
                        && !QuestNpcs.isQuestNpc(candidate)
                        && !ColonyRaid.isReinforcement(candidate)
                        && !candidate.isResting()
                        && !SocialHooks.notResident(candidate));
        // The camp is chosen first: no point removing a resident if their
        // captors have nowhere to stand.
        BlockPos camp = QuestNpcs.standingSpot(level, colony.center, 30, 45, 10, 6, 30);
        if (residents.isEmpty() || camp == null) {
            return false;
        }
        MycilianEntity victim = residents.get(level.random.nextInt(residents.size()));
        ColonistRole role = victim.getRole();
        // Read before the discard so the announcement can still name the resident's kind.
        Component taken = victim.getType().getDescription();
        QuestNpcs.puff(level, victim, ParticleTypes.POOF);
        // The resident is replaced rather than moved: the original is discarded and a new colonist
        // of the same role appears at the camp with CAPTIVE_TAG, and it is this new entity's UUID
        // that the event tracks.
        victim.discard();
        MycilianEntity captive = QuestNpcs.spawnColonist(level, colony.faction,
                role, camp, CAPTIVE_TAG);
        if (captive == null) {
            return false;
        }
        // The captive is held within 2 blocks of the camp, with slowness at amplifier 3 and
        // resistance at amplifier 1 for 24000 ticks. Freeing in tickKidnap lifts the slowness and
        // the restriction; resistance stays until end handles a win.
        captive.restrictTo(camp, 2);
        captive.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 24000, 3));
        captive.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 24000, 1));
        event.putUUID("captive", captive.getUUID());
        // Stored by ordinal so end can rebuild the role, clamping the number into the enum's
        // range, and queue a respawn of the same role after a loss.
        event.putInt("role", role.ordinal());
        event.putLong("camp", camp.asLong());
        // tick subtracts 20 from "left" on each call that reaches a loaded colony, so 18000 lasts
        // 900 such calls before a timeout.
        event.putLong("left", 18000);

        // The camp gets a campfire.
        BlockPos fire = camp.offset(1, 0, 1);
        // The truce check picks both the campfire and the kidnappers: a truce or a Mycilian colony
        // gets an ordinary campfire, otherwise a soul campfire. The fire is only placed on a
        // standable spot, and its position is stored so end can remove it.
        boolean truce = Bridges.armyRaidsBlocked(level, colony);
        if (QuestNpcs.isStandable(level, fire)) {
            level.setBlockAndUpdate(fire, colony.faction == Faction.MYCILIAN || truce
                    ? Blocks.CAMPFIRE.defaultBlockState()
                    : Blocks.SOUL_CAMPFIRE.defaultBlockState());
            event.putLong("fire", fire.asLong());
        }

        ListTag kidnappers = new ListTag();
        // Integer division: a level 4 or level 5 colony both get 3 + 2 = 5 kidnappers.
        int count = 3 + colony.level / 2;
        for (int i = 0; i < count; i++) {
            // A kidnapper without its own spot stands on the camp itself. Only mobs that actually
            // spawned are listed, so "foes" can hold fewer than count.
            BlockPos at = QuestNpcs.standingSpot(level, camp, 2, 5, 3, 3, 10);
            Mob mob = kidnapper(level, colony.faction.enemy(), truce,
                    at == null ? camp : at, camp, i);
            if (mob != null) {
                kidnappers.add(NbtUtils.createUUID(mob.getUUID()));
            }
        }
        event.put("foes", kidnappers);
        // Phase 0 opens the colony's calendar entry; direction and horizontal distance from the
        // centre guide players to the camp.
        announce(level, colony, KIDNAP, 0, Component.translatable(
                        "event.sydaza.kidnap_start", taken,
                        QuestNpcs.direction(colony.center, camp),
                        QuestNpcs.horizontalDistance(colony.center, camp))
                .withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Builds one kidnapper by index. Under a truce, even indices are pillagers and odd ones
     * vindicators. Against an Igneen enemy, index 0 is a raider, other even indices soldiers, odd
     * ones archers, homed within 10 of the camp. Otherwise a wild Mycilian: mage when index % 3 ==
     * 2, else guard. For five Igneens that gives raider, archer, soldier, archer, soldier. Returns
     * null if the entity cannot be created or added.
     */
    @Nullable
    private static net.minecraft.world.entity.Mob kidnapper(ServerLevel level,
                                                            Faction people,
                                                            boolean truce,
                                                            BlockPos at,
                                                            BlockPos camp,
                                                            int index) {
        // Under a truce the kidnappers are illagers instead of the enemy people.
        net.minecraft.world.entity.Mob mob;
        if (truce) {
            mob = (net.minecraft.world.entity.Mob) (index % 2 == 0 ? EntityType.PILLAGER
                    : EntityType.VINDICATOR).create(level);
        } else if (people == Faction.IGNEEN) {
            IgneenEntity igneen = (IgneenEntity) ((EntityType<?>) ((DeferredHolder<?, ?>) ModEntities.IGNEENS
                    .get(index == 0 ? IgneenRole.RAIDER
                            : index % 2 == 0 ? IgneenRole.SOLDIER : IgneenRole.ARCHER)).get())
                    .create(level);
            if (igneen != null) {
                igneen.setHome(camp, 10);
            }
            mob = igneen;
        } else {
            MycilianEntity warrior = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN,
                    index % 3 == 2 ? ColonistRole.MAGE : ColonistRole.GUARD).create(level);
            if (warrior != null) {
                warrior.setWild(true);
            }
            mob = warrior;
        }
        if (mob == null) {
            return null;
        }
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0);
        // finalizeSpawn runs before the entity is added; Mycilian warriors then get the camp as
        // home and are passed to ColonyRaid.harden.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
                MobSpawnType.EVENT, null);
        if (mob instanceof MycilianEntity warrior) {
            warrior.setHome(camp);
            ColonyRaid.harden(warrior, false);
        }
        mob.addTag("sydaza_quest_mob");
        mob.addTag(KIDNAPPER_TAG);
        // Persistence keeps ordinary despawning from removing kidnappers while the event still
        // lists them.
        mob.setPersistenceRequired();
        // A mob the level refuses returns null and is left out of "foes".
        return level.addFreshEntity(mob) ? mob : null;
    }

    // ----- The Wandering Merchant -------------------------------------

    private static boolean startMerchant(ServerLevel level, ColonySavedData.Colony colony,
                                         CompoundTag event) {
        BlockPos spot = QuestNpcs.standingSpot(level, colony.center, 20, 38, 8, 6, 30);
        if (spot == null) {
            return false;
        }
        NomadEntity nomad = ModEntities.NOMAD.get().create(level);
        if (nomad == null) {
            return false;
        }
        // Every event merchant uses kind 0, the nomad_hunter name and a despawn delay of 48000
        // ticks.
        nomad.setKind(0);
        nomad.setCustomName(Component.translatable("entity.sydaza.nomad_hunter"));
        nomad.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0);
        nomad.setDespawnDelay(48000);
        nomad.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
                MobSpawnType.EVENT, null);
        nomad.addTag(MERCHANT_TAG);
        // The nomad must be in the world before any attacker spawns, because each attacker targets
        // it straight away.
        if (!level.addFreshEntity(nomad)) {
            return false;
        }
        event.putUUID("merchant", nomad.getUUID());
        event.putLong("spot", spot.asLong());
        // 6000 ticks, against 18000 for a kidnapping and 3600 for a collapse.
        event.putLong("left", 6000);
        ListTag attackers = new ListTag();
        int count = 3 + colony.level / 2;
        // Attackers cycle through this array by i % 4. A level 4 colony gets 5: zombie, skeleton,
        // spider, vindicator, zombie; below level 3 the fourth slot is another zombie.
        net.minecraft.world.entity.EntityType<?>[] kinds = {
                net.minecraft.world.entity.EntityType.ZOMBIE,
                net.minecraft.world.entity.EntityType.SKELETON,
                net.minecraft.world.entity.EntityType.SPIDER,
                colony.level >= 3 ? net.minecraft.world.entity.EntityType.VINDICATOR
                        : net.minecraft.world.entity.EntityType.ZOMBIE};
        for (int i = 0; i < count; i++) {
            BlockPos at = QuestNpcs.standingSpot(level, spot, 4, 8, 3, 3, 10);
            if (at == null) {
                continue;
            }
            net.minecraft.world.entity.Mob raider = QuestNpcs.spawnMonster(level,
                    kinds[i % kinds.length], at, ATTACKER_TAG);
            if (raider != null) {
                // tickMerchant later turns back any attacker whose target is missing or dead.
                raider.setTarget(nomad);
                attackers.add(NbtUtils.createUUID(raider.getUUID()));
            }
        }
        // No attacker could spawn: the nomad is removed and the start fails, so a merchant event
        // always begins with at least one foe.
        if (attackers.isEmpty()) {
            nomad.discard();
            return false;
        }
        event.put("foes", attackers);
        announce(level, colony, MERCHANT, 0, Component.translatable(
                        "event.sydaza.merchant_start",
                        QuestNpcs.direction(colony.center, spot),
                        QuestNpcs.horizontalDistance(colony.center, spot))
                .withStyle(ChatFormatting.RED));
        return true;
    }

    // ----- Fall of gravel ----------------------------------------------

    private static boolean startCollapse(ServerLevel level, ColonySavedData.Colony colony,
                                         CompoundTag event) {
        // Near the miner's bed when the colony has one, otherwise near the centre.
        BlockPos near = colony.beds.getOrDefault(ColonistRole.MINER, colony.center);
        // Up to 8 tries to find a roomy spot. The identity comparison holds only when no miner bed
        // was stored and getOrDefault returned colony.center itself; then the search uses the
        // centre's arguments.
        for (int attempt = 0; attempt < 8; attempt++) {
            BlockPos spot = QuestNpcs.standingSpot(level, near,
                    near == colony.center ? 8 : 2, near == colony.center ? 26 : 10, 8, 4, 16);
            if (spot == null || !roomy(level, spot)) {
                continue;
            }
            // A ring of gravel around the spot, three blocks high.
            ListTag gravel = new ListTag();
            // Only the 16 columns on the edge of the 5×5 square pass the check, and three layers
            // give at most 48 gravel. Layers go bottom-up, so gravel just placed gives the block
            // above it a sturdy floor; each block must also be replaceable and free of fluid.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != 2) {
                        continue;
                    }
                    for (int dy = 0; dy <= 2; dy++) {
                        BlockPos pos = spot.offset(dx, dy, dz);
                        if (level.getBlockState(pos).canBeReplaced()
                                && level.getBlockState(pos).getFluidState().isEmpty()
                                && level.getBlockState(pos.below()).isFaceSturdy(level,
                                pos.below(), net.minecraft.core.Direction.UP)) {
                            level.setBlockAndUpdate(pos, Blocks.GRAVEL.defaultBlockState());
                            gravel.add(net.minecraft.nbt.LongTag.valueOf(pos.asLong()));
                        }
                    }
                }
            }
            // A ring of fewer than 10 blocks is undone using the recorded positions, and the loop
            // tries another spot.
            if (gravel.size() < 10) {
                // Too little gravel placed — undo and try elsewhere.
                for (net.minecraft.nbt.Tag pos : gravel) {
                    level.setBlockAndUpdate(BlockPos.of(
                            ((net.minecraft.nbt.LongTag) pos).getAsLong()),
                            Blocks.AIR.defaultBlockState());
                }
                continue;
            }
            ListTag miners = new ListTag();
            // Two miners stand one block west and east of the spot, inside the cleared 3×3 that
            // roomy checked, and are held within 1 block of it.
            for (int i = 0; i < 2; i++) {
                MycilianEntity miner = QuestNpcs.spawnColonist(level, colony.faction,
                        ColonistRole.MINER, spot.offset(i == 0 ? -1 : 1, 0, 0),
                        TRAPPED_TAG);
                if (miner != null) {
                    miner.restrictTo(spot, 1);
                    miners.add(NbtUtils.createUUID(miner.getUUID()));
                }
            }
            event.put("gravel", gravel);
            // "initial" keeps the placed count for the win threshold in tickCollapse; the collapse
            // lasts 3600 ticks.
            event.putInt("initial", gravel.size());
            event.put("miners", miners);
            event.putLong("spot", spot.asLong());
            event.putLong("left", 3600);
            level.playSound(null, spot, SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS,
                    2f, 0.5f);
            level.playSound(null, spot, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, 0.6f, 0.5f);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, spot.getX() + 0.5,
                    spot.getY() + 2D, spot.getZ() + 0.5, 30, 2D, 1D, 2D, 0.01D);
            announce(level, colony, COLLAPSE, 0, Component.translatable(
                            "event.sydaza.collapse_start",
                            QuestNpcs.direction(colony.center, spot),
                            QuestNpcs.horizontalDistance(colony.center, spot))
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        return false;
    }

    /**
     * All nine positions of the 3×3 around the spot need a loaded chunk, air at feet and head
     * height, and a sturdy top face beneath, so the miners fit inside the ring.
     */
    private static boolean roomy(ServerLevel level, BlockPos spot) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = spot.offset(dx, 0, dz);
                if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()
                        || !level.getBlockState(pos.above()).isAir()
                        || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(),
                        net.minecraft.core.Direction.UP)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ----- Ticks and outcomes -----------------------------------------

    public static void tick(MinecraftServer server) {
        QuestWorldData world = QuestWorldData.get(server);
        for (Map.Entry<String, CompoundTag> entry : new ArrayList<>(world.events.entrySet())) {
            String key = entry.getKey();
            CompoundTag event = entry.getValue();
            ColonySavedData.Colony colony = VillageQuests.colonyByKey(server, key);
            ResourceLocation dim = ResourceLocation.tryParse(event.getString("dim"));
            ServerLevel level = dim == null ? null
                    : server.getLevel(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION, dim));
            if (colony == null || level == null) {
                world.events.remove(key);
                removeBar(key);
                continue;
            }
            if (!level.isPositionEntityTicking(colony.center)) {
                removeBar(key);
                continue;
            }
            // The countdown is lowered before the kind's tick so the collapse bar shows the new
            // value. A win on the same call as the timeout still counts, since the timeout applies
            // only when no outcome was returned.
            long left = event.getLong("left") - 20;
            event.putLong("left", left);
            String outcome = switch (event.getString("type")) {
                case KIDNAP -> tickKidnap(level, colony, event);
                case MERCHANT -> tickMerchant(level, event);
                case COLLAPSE -> tickCollapse(level, event, key);
                // An unknown type fails at once.
                default -> "fail";
            };
            if (outcome == null && left <= 0) {
                outcome = "fail";
            }
            if (outcome != null) {
                // Any outcome other than "win" is a loss.
                end(level, colony, event, outcome.equals("win"));
                world.events.remove(key);
                removeBar(key);
            }
        }
    }

    /**
     * Resolves the UUIDs in this level, leaving out entities that are dead or not loaded, so an
     * empty result can also mean the foes are unloaded; callers check that the camp or spot is
     * ticking before trusting it.
     */
    private static List<Entity> alive(ServerLevel level, ListTag ids) {
        List<Entity> out = new ArrayList<>();
        for (net.minecraft.nbt.Tag id : ids) {
            Entity entity = level.getEntity(NbtUtils.loadUUID(id));
            if (entity != null && entity.isAlive()) {
                out.add(entity);
            }
        }
        return out;
    }

    /**
     * Two stages: the captive waits until every captor is dead, then is led home by the nearest
     * player; "win" when near the colony centre, "fail" when lost, null otherwise.
     */
    @Nullable
    private static String tickKidnap(ServerLevel level, ColonySavedData.Colony colony,
                                     CompoundTag event) {
        Entity captive = level.getEntity(event.getUUID("captive"));
        BlockPos camp = BlockPos.of(event.getLong("camp"));
        // Captive not found while the camp is ticking: fail; not found while the camp is not
        // ticking: wait; found but dead: fail.
        if (captive == null || !captive.isAlive()) {
            // Killed, or missing while the camp is loaded: a loss.
            return level.isPositionEntityTicking(camp) || captive != null
                    ? "fail" : null;
        }
        // The UUID resolving to a non-colonist also fails.
        if (!(captive instanceof MycilianEntity colonist)) {
            return "fail";
        }
        if (!event.getBoolean("freed")) {
            if (!level.isPositionEntityTicking(camp)) {
                return null; // the next tick that reaches the camp decides
            }
            // You only free them over the captors' bodies.
            if (!alive(level, event.getList("foes", 11)).isEmpty()) {
                return null;
            }
            // "freed" is saved in the event, so the captor check and the announcement happen once;
            // later calls only lead and check arrival.
            event.putBoolean("freed", true);
            colonist.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            colonist.clearRestriction();
            announce(level, colony, KIDNAP, 1, Component.translatable(
                            "event.sydaza.kidnap_freed")
                    .withStyle(ChatFormatting.GREEN));
            level.playSound(null, colonist.blockPosition(),
                    SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1f, 1f);
        }
        // Once freed, the captive follows the nearest player back home.
        Player leader = level.getNearestPlayer(colonist, 24);
        if (leader != null && !leader.isSpectator()) {
            QuestNpcs.follow(colonist, leader);
        }
        // Arrival is within 14 blocks horizontally and 10 vertically of the centre; 12 blocks away
        // but 11 higher does not win yet.
        if (QuestNpcs.horizontalDistance(colonist.blockPosition(), colony.center) <= 14
                && Math.abs(colonist.getBlockY() - colony.center.getY()) <= 10) {
            return "win";
        }
        return null;
    }

    @Nullable
    private static String tickMerchant(ServerLevel level, CompoundTag event) {
        Entity merchant = level.getEntity(event.getUUID("merchant"));
        BlockPos spot = BlockPos.of(event.getLong("spot"));
        if (merchant == null || !merchant.isAlive()) {
            return level.isPositionEntityTicking(spot) || merchant != null
                    ? "fail" : null;
        }
        List<Entity> foes = alive(level, event.getList("foes", 11));
        if (foes.isEmpty()) {
            // Won once every foe is dead, and only while the spot is loaded.
            return level.isPositionEntityTicking(spot) ? "win" : null;
        }
        // Ambushers without a live target go back for the merchant.
        for (Entity foe : foes) {
            // Only Mob foes with no living target are turned back; one fighting a live player
            // keeps that target.
            if (foe instanceof net.minecraft.world.entity.Mob mob
                    && (mob.getTarget() == null || !mob.getTarget().isAlive())
                    && merchant instanceof LivingEntity living) {
                mob.setTarget(living);
            }
        }
        return null;
    }

    @Nullable
    private static String tickCollapse(ServerLevel level, CompoundTag event, String key) {
        BlockPos spot = BlockPos.of(event.getLong("spot"));
        int remaining = 0;
        for (BlockPos pos : BlockPos.betweenClosed(spot.offset(-2, 0, -2),
                spot.offset(2, 3, 2))) {
            if (level.getBlockState(pos).is(Blocks.GRAVEL)) {
                remaining++;
            }
        }
        // Won once no more than a third of the gravel is left.
        int initial = Math.max(1, event.getInt("initial"));
        ServerBossEvent bar = BARS.computeIfAbsent(key, k -> new ServerBossEvent(
                Component.empty(), BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.PROGRESS));
        int toGo = Math.max(0, remaining - initial / 3);
        bar.setName(Component.translatable("event.sydaza.collapse_bar", toGo,
                event.getLong("left") / 20));
        // The fill is left / 3600, clamped to 0–1, matching the starting countdown; 1800 ticks
        // left shows half.
        bar.setProgress(Math.max(0f, Math.min(1f, event.getLong("left") / 3600f)));
        // Players who changed level or left range are detached, working on a copy because removal
        // changes the bar's set; then everyone in range is added.
        for (ServerPlayer player : new ArrayList<>(bar.getPlayers())) {
            if (player.serverLevel() != level || !near(player, spot, FRIEND_RANGE)) {
                bar.removePlayer(player);
            }
        }
        for (ServerPlayer player : level.players()) {
            if (near(player, spot, FRIEND_RANGE)) {
                bar.addPlayer(player);
            }
        }
        // Ash rises over the collapse every 100 ticks.
        if (level.getGameTime() % 100 == 0) {
            level.sendParticles(ParticleTypes.ASH, spot.getX() + 0.5,
                    spot.getY() + 3D, spot.getZ() + 0.5, 15, 2D, 0.5D, 2D, 0D);
        }
        return remaining <= initial / 3 ? "win" : null;
    }

    /**
     * Detaches players before the bar is forgotten so no screen keeps a stale bar.
     */
    private static void removeBar(String key) {
        ServerBossEvent bar = BARS.remove(key);
        if (bar != null) {
            bar.removeAllPlayers();
        }
    }

    /** Removes every event bar from its players and forgets it. */
    public static void clearBars() {
        for (ServerBossEvent bar : BARS.values()) {
            bar.removeAllPlayers();
        }
        BARS.clear();
    }

    /**
     * Cleans up by kind, announces the result, and on a win grows the colony and rewards players.
     * "where" is the camp for a kidnapping and the spot for the other two kinds.
     */
    private static void end(ServerLevel level, ColonySavedData.Colony colony,
                            CompoundTag event, boolean won) {
        String type = event.getString("type");
        BlockPos where = event.contains("camp")
                ? BlockPos.of(event.getLong("camp"))
                : BlockPos.of(event.getLong("spot"));
        switch (type) {
            case KIDNAP -> {
                Entity captive = level.getEntity(event.getUUID("captive"));
                ColonistRole role = ColonistRole.values()[Math.max(0,
                        Math.min(ColonistRole.values().length - 1, event.getInt("role")))];
                // A win keeps the colonist: its quest, reinforcement and captive tags go, and it
                // gets the colony centre as home, its role's bed, the silo and forge as marks, and
                // loses the resistance effect. A win whose captive cannot be resolved as a
                // colonist takes the loss branch.
                if (won && captive instanceof MycilianEntity colonist) {
                    colonist.removeTag("sydaza_quest_npc");
                    colonist.removeTag("sydaza_reinforcement");
                    colonist.removeTag(CAPTIVE_TAG);
                    colonist.setHome(colony.center);
                    colonist.setMarks(colony.beds.get(role), colony.silo, colony.forge);
                    colonist.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                    QuestNpcs.puff(level, colonist, ParticleTypes.HEART);
                } else {
                    if (captive != null) {
                        captive.discard();
                    }
                    // The resident is lost and respawns after the colony delay.
                    colony.pending.add(new ColonySavedData.Pending(role,
                            level.getGameTime()
                                    + SydazaConfig.INSTANCE.colonyRespawnDelayTicks.get()));
                    ColonySavedData.get(level).setDirty();
                }
                // Remaining kidnappers vanish whatever the outcome. The fire is cleared only if
                // its block is still a campfire or soul campfire in a loaded chunk, so anything
                // else placed there is kept.
                for (Entity foe : alive(level, event.getList("foes", 11))) {
                    QuestNpcs.puff(level, foe, ParticleTypes.POOF);
                    foe.discard();
                }
                if (event.contains("fire")) {
                    BlockPos fire = BlockPos.of(event.getLong("fire"));
                    if (level.isLoaded(fire) && (level.getBlockState(fire).is(Blocks.CAMPFIRE)
                            || level.getBlockState(fire).is(Blocks.SOUL_CAMPFIRE))) {
                        level.setBlockAndUpdate(fire, Blocks.AIR.defaultBlockState());
                    }
                }
            }
            case MERCHANT -> {
                for (Entity foe : alive(level, event.getList("foes", 11))) {
                    QuestNpcs.puff(level, foe, ParticleTypes.POOF);
                    foe.discard();
                }
                Entity merchant = level.getEntity(event.getUUID("merchant"));
                // A merchant still in the world stays there, losing only its event tag.
                if (merchant != null) {
                    merchant.removeTag(MERCHANT_TAG);
                }
            }
            case COLLAPSE -> {
                // Trapped miners are removed in both outcomes, with happy particles on a win.
                for (Entity miner : alive(level, event.getList("miners", 11))) {
                    QuestNpcs.puff(level, miner, won ? ParticleTypes.HAPPY_VILLAGER
                            : ParticleTypes.POOF);
                    miner.discard();
                }
                // Cleared or not, the leftover gravel is removed.
                for (net.minecraft.nbt.Tag pos : event.getList("gravel", 4)) {
                    BlockPos at = BlockPos.of(((net.minecraft.nbt.LongTag) pos).getAsLong());
                    if (level.isLoaded(at) && level.getBlockState(at).is(Blocks.GRAVEL)) {
                        level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
                    }
                }
                if (!won) {
                    // A failed collapse costs 5 prosperity, floored at 0: 3 becomes 0.
                    colony.prosperity = Math.max(0, colony.prosperity - 5);
                    ColonySavedData.get(level).setDirty();
                }
            }
            default -> {
            }
        }
        // Phase 2 closes the calendar entry with the _won or _lost text; a loss stops here without
        // rewards.
        announce(level, colony, type, 2, Component.translatable(
                        "event.sydaza." + type + (won ? "_won" : "_lost"))
                .withStyle(won ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (!won) {
            return;
        }
        ColonySavedData data = ColonySavedData.get(level);
        // The colony grows by 6 once per win, however many players helped.
        ColonyGrowth.add(level, data, colony, 6);
        // Rewarded: players near the event or the colony, and every player in
        // this level who killed one of its foes.
        Set<java.util.UUID> helpers = new java.util.HashSet<>();
        for (net.minecraft.nbt.Tag id : event.getList("helpers", 11)) {
            helpers.add(NbtUtils.loadUUID(id));
        }
        // Each qualifying non-spectator gets a currency stack of 6 to 10 (nextInt(5) gives 0 to
        // 4), 5 reputation, 60 skill XP (miner for a collapse, fighter otherwise), an events
        // count, an advancement and a toast. addItem shrinks the stack by what fits, so only the
        // rest is dropped at the player.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()
                    || !(near(player, where, 48) || near(player, colony.center, 48)
                    || helpers.contains(player.getUUID()))) {
                continue;
            }
            ItemStack emeralds = Currency.stack(colony.faction,
                    6 + level.random.nextInt(5));
            player.addItem(emeralds);
            if (!emeralds.isEmpty()) {
                player.drop(emeralds, false);
            }
            MycilianReputation.add(player, colony.faction, 5);
            SkillManager.gainXp(player, type.equals(COLLAPSE)
                    ? SkillCategory.MINER : SkillCategory.FIGHTER, 60);
            QuestProfile.increment(player, "events");
            ModAdvancements.grant(player, "quetes/sauveteur");
            ToastSender.send(player, ToastSender.Kind.QUEST_SIDE, colony.faction,
                    Component.translatable("toast.sydaza.event"),
                    Component.translatable("event.sydaza." + type + "_title"));
        }
    }

    /**
     * Phase 0 records a new calendar entry under "colony_event:<colony key>", phase 1 updates it,
     * any other phase finishes it; one event per colony keeps one open entry per key. Every phase
     * also toasts players within 96 blocks of the centre.
     */
    private static void announce(ServerLevel level, ColonySavedData.Colony colony,
                                 String type, int phase, Component message) {
        String key = "colony_event:" + VillageQuests.colonyKey(colony);
        Component title = Component.translatable(
                "calendar.sydaza.colony_event." + type);
        switch (phase) {
            case 0 -> com.sydaza.sydaza.calendar.Calendar.event(
                            com.sydaza.sydaza.calendar.CalendarType.COLONY_EVENT)
                    .key(key).people(colony.faction).title(title).detail(message)
                    .at(level, colony.center)
                    .record(level);
            case 1 -> com.sydaza.sydaza.calendar.Calendar.update(
                    level, key, message);
            default -> com.sydaza.sydaza.calendar.Calendar.finish(
                    level, key, message);
        }
        com.sydaza.sydaza.calendar.Calendar.event(
                        com.sydaza.sydaza.calendar.CalendarType.COLONY_EVENT)
                .people(colony.faction).title(title).detail(message)
                .toastNear(level, colony.center, 96);
    }

    /**
     * Records a player who killed a foe of an active event as one of its
     * helpers. Only the event that lists the dead foe is credited.
     */
    public static void onFoeKilled(ServerLevel level, LivingEntity dead,
                                   @Nullable ServerPlayer killer) {
        // Only player kills of entities tagged as kidnappers or attackers are credited.
        if (killer == null || !(dead.getTags().contains(KIDNAPPER_TAG)
                || dead.getTags().contains(ATTACKER_TAG))) {
            return;
        }
        // The first event whose "foes" lists the dead entity gets the killer. A player who kills
        // several foes is appended each time; end reads helpers into a set, so each player is
        // rewarded once.
        for (CompoundTag event : QuestWorldData.get(level.getServer()).events.values()) {
            for (net.minecraft.nbt.Tag id : event.getList("foes", 11)) {
                if (NbtUtils.loadUUID(id).equals(dead.getUUID())) {
                    // getList returns a fresh empty list when "helpers" is absent, so the list is
                    // put back to store it.
                    ListTag helpers = event.getList("helpers", 11);
                    helpers.add(NbtUtils.createUUID(killer.getUUID()));
                    event.put("helpers", helpers);
                    return;
                }
            }
        }
    }

    /** Kidnappers leave the captive alone. */
    public static boolean protects(LivingEntity attacker, @Nullable LivingEntity target) {
        // True only when a kidnapper-tagged attacker targets a captive-tagged entity.
        return target != null && target.getTags().contains(CAPTIVE_TAG)
                && attacker.getTags().contains(KIDNAPPER_TAG);
    }

    /** True while the entity belongs to an active event. */
    public static boolean claimed(net.minecraft.server.MinecraftServer server,
                                   Entity entity) {
        // Matches by UUID across every active event in all dimensions: the captive and merchant
        // fields and the "foes" and "miners" lists. It stops matching once an event is removed
        // from QuestWorldData.
        for (CompoundTag event : QuestWorldData.get(server).events.values()) {
            for (String field : new String[]{"captive", "merchant"}) {
                if (event.hasUUID(field) && event.getUUID(field).equals(entity.getUUID())) {
                    return true;
                }
            }
            for (String list : new String[]{"foes", "miners"}) {
                for (net.minecraft.nbt.Tag id : event.getList(list, 11)) {
                    if (NbtUtils.loadUUID(id).equals(entity.getUUID())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides by tags alone, without QuestWorldData or a server, so it matches any entity still
     * carrying one of the five event tags.
     */
    public static boolean isEventEntity(Entity entity) {
        return entity.getTags().contains(CAPTIVE_TAG)
                || entity.getTags().contains(KIDNAPPER_TAG)
                || entity.getTags().contains(ATTACKER_TAG)
                || entity.getTags().contains(TRAPPED_TAG)
                || entity.getTags().contains(MERCHANT_TAG);
    }
}
