/*
 * Moves trade convoys between colonies and settles their outcome. schedule picks a destination and
 * calls launch, which stores a Caravan in SocialSavedData. tick then advances each caravan in one
 * of two ways. While no player is near, it moves virtually along the straight line between the two
 * colony centers. When a player comes close it is spawned as real mobs, and it returns to the
 * virtual form when they leave. Each Member's health fraction is stored so the same members can be
 * spawned again. Persistent data lives in SocialSavedData, while waypoints, stuck timers and
 * ambusher ids live only in the RUNTIME map. A trip ends in arrive or destroy, and both go through
 * remove.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MapHelper;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.creatures.CreatureEntities;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FoodItems;
import com.sydaza.sydaza.ores.OreItems;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Caravanes — convois marchands entre deux colonies.
 *
 * <p>Un convoi avance virtuellement le long d'une ligne droite entre les deux
 * colonies et ne se matérialise en entités que lorsqu'un joueur est proche.
 * En route, il peut subir des embuscades ; les joueurs qui l'escortent
 * jusqu'à l'arrivée sont récompensés.</p>
 */
public final class Caravans {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Caravans() {}

    /** Tag posé sur chaque membre d'un convoi. */
    public static final String TAG = "sydaza_caravan";

    /** Préfixe du tag portant l'identifiant du convoi. */
    private static final String ID_PREFIX = "sydaza_caravan_id:";

    /** Tag des agresseurs d'embuscade ; ils sont toujours purgés comme orphelins. */
    public static final String AMBUSHER_TAG = "sydaza_caravan_ambusher";

    /** Identifiant de la carte-convoi donnée aux escortes. */
    private static final String MAP_TAG = "sydaza_caravan_map";

    /** Palier des colonies pouvant envoyer un convoi. */
    public static final int MIN_LEVEL = 2;
    /** Distance max de liaison par voie de terre. */
    public static final double MAX_DISTANCE = 600.0;
    /** Distance max de liaison si les deux villes sont alliées. */
    public static final double ALLIED_MAX_DISTANCE = 1200.0;
    /** Les colonies trop proches n'ont rien à s'apporter. */
    private static final double MIN_DISTANCE = 40.0;

    /** Avancement virtuel : blocs par tick. */
    private static final double SPEED = 0.05;
    /** Un joueur à cette distance du tracé matérialise le convoi. */
    private static final double SHOW_RANGE = 64.0;
    /** Sans joueur à cette distance, le convoi matérialisé se dissipe. */
    private static final double HIDE_RANGE = 96.0;
    /** Distance d'escorte exigée à l'arrivée pour la prime. */
    private static final double REWARD_RANGE = 64.0;

    /** Au-delà, aucun nouveau convoi ne part. */
    private static final int MAX_ACTIVE = 8;

    /** Un convoi prépare son départ ~1 minute avant d'avancer. */
    private static final long PREPARE_TICKS = 1200L;

    /** Nombre d'embuscades maximal par convoi et par voyage. */
    private static final int MAX_AMBUSHES = 3;

    /**
     * Id of the transient speed modifier added in configure. The hasModifier check against this id
     * keeps the boost from stacking on a mob that is configured twice.
     */
    private static final ResourceLocation PACK_SPEED = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "caravan_pack_speed");

    /** État d'exécution, jamais sauvegardé. */
    private static final class Runtime {
        /** Dernier bloc vers lequel la tête du convoi a été ordonnée d'avancer. */
        @Nullable BlockPos waypoint;
        /** Meilleure projection atteinte (détection de blocage). */
        double bestProgress;
        /** Début du blocage : tunnel latéral au bout de 10 s. */
        long stuckSince;
        /** Dernier ordre de déplacement. */
        long lastOrder;
        /** Prochain essai de matérialisation (économie de scan terrain). */
        long nextMaterializeTry;
        /** Agresseurs actuellement sur le dos du convoi. */
        final List<UUID> ambushers = new ArrayList<>();
    }

    /**
     * Keyed by caravan id and created lazily in tickCaravan. Entries are dropped in remove and all
     * wiped by forget. A missing entry only means default values.
     */
    private static final Map<UUID, Runtime> RUNTIME = new HashMap<>();

    // -------------------------------------------------------------------------
    // Requêtes
    // -------------------------------------------------------------------------

    /** True pour toute entité née d'un convoi. */
    public static boolean isCaravanEntity(Entity entity) {
        // Only members spawned by spawnMember carry TAG. Ambushers carry AMBUSHER_TAG instead, so
        // this returns false for them.
        return entity.getTags().contains(TAG);
    }

    @Nullable
    private static UUID caravanId(Entity entity) {
        // Only the first tag with the prefix is read. A malformed UUID yields null instead of
        // throwing, so callers treat the entity as belonging to no caravan.
        for (String tag : entity.getTags()) {
            if (tag.startsWith(ID_PREFIX)) {
                try {
                    return UUID.fromString(tag.substring(ID_PREFIX.length()));
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    @Nullable
    private static SocialSavedData.Caravan find(SocialSavedData data, @Nullable UUID id) {
        // A null id (entity without an id tag) short-circuits the linear scan.
        if (id == null) return null;
        for (SocialSavedData.Caravan caravan : data.caravans) {
            if (caravan.id.equals(id)) return caravan;
        }
        return null;
    }

    public static List<SocialSavedData.Caravan> active(ServerLevel level) {
        List<SocialSavedData.Caravan> out = new ArrayList<>();
        // The saved list can hold caravans of several dimensions, so inLevel filters to this
        // level.
        for (SocialSavedData.Caravan caravan : SocialSavedData.get(level).caravans) {
            if (caravan.inLevel(level)) out.add(caravan);
        }
        return out;
    }

    // -------------------------------------------------------------------------
    // Planification
    // -------------------------------------------------------------------------

    static void schedule(ServerLevel level, ColonySavedData colonies,
                         SocialSavedData social, ColonySavedData.Colony origin) {
        // Colonies below MIN_LEVEL, or all colonies when the config switch is off, never schedule
        // anything, and their timer is left untouched.
        if (origin.level < MIN_LEVEL || !SydazaConfig.on(SydazaConfig.INSTANCE.caravansEnabled)) {
            return;
        }
        // The interval is floored at PREPARE_TICKS, so a configured value of 500 becomes 1200.
        // This also keeps the nextInt bound below positive.
        long interval = Math.max(PREPARE_TICKS, SydazaConfig.get(SydazaConfig.INSTANCE.caravanIntervalTicks));
        SocialSavedData.ColonyState state = social.state(origin);
        long now = level.getGameTime();
        // A value of 0 means no timer yet. The first departure is staggered between interval/2 and
        // 1.5·interval from now; for example, with interval 24000 it falls between 12000 and 35999
        // ticks ahead.
        if (state.nextCaravan == 0L) {
            state.nextCaravan = now + interval / 2 + level.random.nextInt((int) interval);
            social.setDirty();
            return;
        }
        if (now < state.nextCaravan) return;

        // Raid en cours, convoi déjà parti ou trop de convois : nouvel essai plus tard.
        if (origin.raid != null || hasCaravanFrom(social, origin) || social.caravans.size() >= MAX_ACTIVE) {
            // Blocked launches are retried in 6000 ticks without picking a destination.
            state.nextCaravan = now + 6000L;
            social.setDirty();
            return;
        }
        ColonySavedData.Colony destination = pickDestination(level, colonies, origin);
        // The next attempt is set before launching. With no destination found it comes a full
        // 24000 ticks later; otherwise it comes after interval plus a random extra below
        // interval/2. Math.max(1, …) keeps the nextInt bound positive.
        state.nextCaravan = now + (destination == null
                ? 24000L
                : interval + level.random.nextInt((int) Math.max(1, interval / 2)));
        social.setDirty();
        if (destination == null) return;
        launch(level, origin, destination);
    }

    private static boolean hasCaravanFrom(SocialSavedData social, ColonySavedData.Colony origin) {
        // Caravans are matched by dimension and start position, because saved caravans keep only
        // positions, not colony objects.
        for (SocialSavedData.Caravan caravan : social.caravans) {
            if (caravan.dimension.equals(origin.dimension) && caravan.from.equals(origin.center)) return true;
        }
        return false;
    }

    /**
     * Destination : l'alliée (4 fois sur 10) si elle se trouve dans la portée
     * alliée, sinon une colonie de la même faction dans la portée standard,
     * tirée parmi les trois plus proches. À défaut, l'alliée si elle est à portée.
     */
    @Nullable
    public static ColonySavedData.Colony pickDestination(ServerLevel level, ColonySavedData colonies,
                                                         ColonySavedData.Colony origin) {
        // The ally is chosen directly only when it is within ALLIED_MAX_DISTANCE and a 40% roll
        // succeeds. Otherwise same-faction colonies are tried first.
        ColonySavedData.Colony ally = Diplomacy.partner(level, origin);
        if (ally != null
                && SocialUtil.horizontalDistance(origin.center, ally.center) <= ALLIED_MAX_DISTANCE
                && level.random.nextFloat() < 0.4f) {
            return ally;
        }
        List<ColonySavedData.Colony> candidates = new ArrayList<>();
        for (ColonySavedData.Colony other : colonies.all(level)) {
            // The identity comparison skips the origin itself. Other factions are excluded even if
            // allied; the ally is handled apart.
            if (other == origin || other.faction != origin.faction) continue;
            double d = SocialUtil.horizontalDistance(origin.center, other.center);
            // Colonies at, say, 30 or 700 blocks are excluded; at 40 and at 600 both still
            // qualify.
            if (d < MIN_DISTANCE || d > MAX_DISTANCE) continue;
            candidates.add(other);
        }
        // The fallback returns an in-range ally without a new 40% roll, so an isolated colony
        // always trades with an ally in reach.
        if (candidates.isEmpty()) {
            return ally != null && SocialUtil.horizontalDistance(origin.center, ally.center) <= ALLIED_MAX_DISTANCE
                    ? ally : null;
        }
        // Candidates are sorted nearest first and one of the first three is drawn uniformly. For
        // colonies at 100, 250, 400 and 550 blocks, the 550 one is never chosen.
        candidates.sort((a, b) -> Integer.compare(
                SocialUtil.horizontalDistance(origin.center, a.center),
                SocialUtil.horizontalDistance(origin.center, b.center)));
        int pool = Math.min(3, candidates.size());
        return candidates.get(level.random.nextInt(pool));
    }

    /** Lance un convoi. L'embuscade n'est pas tirée tout de suite : d'abord une prépa de ~1 min. */
    public static SocialSavedData.Caravan launch(ServerLevel level, ColonySavedData.Colony origin,
                                                 ColonySavedData.Colony destination) {
        SocialSavedData social = SocialSavedData.get(level);

        SocialSavedData.Caravan caravan = new SocialSavedData.Caravan();
        caravan.faction = origin.faction;
        caravan.toFaction = destination.faction;
        caravan.dimension = origin.dimension;
        caravan.from = origin.center;
        caravan.to = destination.center;
        // distSqr includes height, so length is the full 3D distance between the centers;
        // selection and the announcement use horizontal distance. The floor of 1 prevents division
        // by zero in routePoint and in the percentages.
        caravan.length = Math.max(1.0, Math.sqrt(origin.center.distSqr(destination.center)));
        caravan.prepare = PREPARE_TICKS;
        caravan.lastTick = level.getGameTime();
        // The first ambush roll comes one minute after preparation ends, 2400 ticks after launch.
        caravan.nextAmbushCheck = level.getGameTime() + PREPARE_TICKS + 1200L;

        // Composition : 1 chef, 1–2 porteurs, 1–2 gardes, 1 bête de somme.
        int porters = origin.level >= 3 ? 2 : 1;
        int guards = origin.level >= 3 ? 2 : 1;
        caravan.members.add(new SocialSavedData.Member(0));
        for (int i = 0; i < porters; i++) caravan.members.add(new SocialSavedData.Member(1));
        for (int i = 0; i < guards; i++) caravan.members.add(new SocialSavedData.Member(2));
        caravan.members.add(new SocialSavedData.Member(3));

        // The caravan is stored before the announcements are sent.
        social.caravans.add(caravan);
        social.setDirty();

        // The "caravan:" + id key is the one arrive and destroy pass to Calendar.finish, which
        // closes this entry.
        Calendar.event(CalendarType.CARAVAN).key("caravan:" + caravan.id)
                .people(origin.faction)
                .detail(Component.translatable("calendar.sydaza.caravan.departure",
                        SocialNames.of(origin), SocialNames.of(destination),
                        SocialUtil.horizontalDistance(origin.center, destination.center),
                        SocialUtil.direction(origin.center, destination.center)))
                .at(level, origin.center)
                .record(level)
                .toastNear(level, origin.center, HIDE_RANGE);

        // Invitation à rejoindre l'escorte.
        SocialUtil.tellNear(level, origin.center, HIDE_RANGE,
                Component.translatable("caravan.sydaza.join_hint").withStyle(ChatFormatting.GRAY), true);
        return caravan;
    }

    // -------------------------------------------------------------------------
    // Géométrie de la route
    // -------------------------------------------------------------------------

    private static Vec3 routePoint(SocialSavedData.Caravan caravan, double traveled) {
        // Linear interpolation between the bottom centers, clamped to the segment. With length 200
        // and traveled 50 the point is a quarter of the way; any traveled beyond length gives the
        // destination.
        double fraction = Math.max(0.0, Math.min(1.0, traveled / caravan.length));
        Vec3 a = Vec3.atBottomCenterOf(caravan.from);
        Vec3 b = Vec3.atBottomCenterOf(caravan.to);
        return a.add(b.subtract(a).scale(fraction));
    }

    private static BlockPos routeBlock(SocialSavedData.Caravan caravan, double traveled) {
        // BlockPos.containing floors each coordinate of the interpolated point.
        return BlockPos.containing(routePoint(caravan, traveled));
    }

    /** Avancement projeté sur la route pour n'importe quel point. */
    private static double projection(SocialSavedData.Caravan caravan, Vec3 position) {
        Vec3 a = Vec3.atBottomCenterOf(caravan.from);
        // Takes the dot product with the unit direction, clamped to [0, length]. A point 30 blocks
        // along the route and 10 to the side projects to 30.
        Vec3 direction = Vec3.atBottomCenterOf(caravan.to).subtract(a).normalize();
        return Math.max(0.0, Math.min(caravan.length, position.subtract(a).dot(direction)));
    }

    private static boolean playerNear(ServerLevel level, BlockPos pos, double range) {
        for (ServerPlayer player : level.players()) {
            // Spectators neither make a caravan appear nor keep it visible.
            if (player.isSpectator()) continue;
            if (SocialUtil.near(player, pos, range)) return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Boucle
    // -------------------------------------------------------------------------

    static void tick(ServerLevel level) {
        SocialSavedData social = SocialSavedData.get(level);
        // A copy is iterated because arrive and destroy remove caravans from the live list. The
        // contains check skips any caravan already removed during this pass.
        for (SocialSavedData.Caravan caravan : new ArrayList<>(social.caravans)) {
            if (!caravan.inLevel(level) || !social.caravans.contains(caravan)) continue;
            tickCaravan(level, social, caravan);
        }
    }

    private static void tickCaravan(ServerLevel level, SocialSavedData social,
                                    SocialSavedData.Caravan caravan) {
        long now = level.getGameTime();
        // The elapsed time is clamped to [0, 2400]. After a 10000-tick gap the caravan moves at
        // most 2400 × 0.05 = 120 blocks, and a clock set backwards gives 0.
        long dt = Math.max(0, Math.min(2400, now - caravan.lastTick));
        caravan.lastTick = now;
        // The caravan is marked dirty every tick because lastTick changes every tick.
        social.setDirty();

        Runtime runtime = RUNTIME.computeIfAbsent(caravan.id, id -> new Runtime());

        // --- Convoi virtuel : il avance sur le tracé sans entités --------------
        if (!caravan.materialized) {
            // Preparation and movement are exclusive within a tick. Leftover time when prepare
            // goes negative is dropped, and movement starts on the next tick. At 0.05 blocks per
            // tick, a 600-block route takes 12000 ticks of travel.
            if (caravan.prepare > 0) {
                caravan.prepare -= dt;
            } else {
                caravan.progress += SPEED * dt;
            }
            // A true result means the caravan was destroyed and is no longer in the list.
            if (simulatedAmbush(level, social, caravan, now)) return;
            if (caravan.progress >= caravan.length) {
                // A null leader makes arrive skip escort rewards and still credits both colonies.
                arrive(level, social, caravan, null);
                return;
            }
            BlockPos at = routeBlock(caravan, caravan.progress);
            // Spawning needs a player within SHOW_RANGE of the current route point and an
            // entity-ticking chunk. Attempts are spaced 100 ticks apart even when materialize
            // finds no ground.
            if (now >= runtime.nextMaterializeTry && playerNear(level, at, SHOW_RANGE)
                    && level.isPositionEntityTicking(at)) {
                runtime.nextMaterializeTry = now + 100L;
                materialize(level, caravan, runtime);
            }
            return;
        }

        // --- Convoi matérialisé : état lu sur les entités réelles -------------
        List<Mob> alive = new ArrayList<>();
        Mob leader = null;
        for (SocialSavedData.Member member : caravan.members) {
            if (!member.alive() || member.entity == null) continue;
            if (!(level.getEntity(member.entity) instanceof Mob mob) || !mob.isAlive()) continue;
            alive.add(mob);
            member.health = Math.max(0.01f, mob.getHealth() / mob.getMaxHealth());
            // The first carrier found becomes leader, but a kind-0 member later in the list
            // overrides it. So the named leader wins whenever it is alive and loaded.
            if (member.carrier() && (leader == null || member.kind == 0)) leader = mob;
        }

        // Plus de porteur présent sur place : retour à l'état virtuel.
        if (alive.isEmpty() || leader == null) {
            // Entities are not discarded here. Any member entity still in the world afterwards is
            // reported by isOrphan, since the caravan is no longer materialized.
            dematerialize(level, caravan, false);
            return;
        }

        // Personne à proximité : elle se replie, l'état virtuel prend le relais.
        if (!playerNear(level, leader.blockPosition(), HIDE_RANGE)) {
            // A caravan left with no player within HIDE_RANGE is despawned. The wider HIDE_RANGE
            // (96) compared with SHOW_RANGE (64) stops it from flickering at the border.
            dematerialize(level, caravan, true);
            return;
        }

        // Pruning comes before the fighting test, so the death of the last ambusher counts as
        // repelled on this same tick.
        pruneAmbushers(level, caravan, runtime);
        boolean fighting = !runtime.ambushers.isEmpty();
        for (Mob mob : alive) {
            if (mob.getTarget() != null && mob.getTarget().isAlive()) fighting = true;
        }

        // Préparation au départ : elle se charge, elle ne bouge pas.
        if (caravan.prepare > 0) {
            // While preparing, the stuck timer is reset so waiting at the start never triggers
            // slip. Members gather loosely at 6 blocks.
            caravan.prepare -= dt;
            runtime.stuckSince = now;
            gather(level, alive, leader, now, runtime, 6.0);
            return;
        }

        // Escort time is counted only once the caravan has set off, including during fights.
        countEscortTime(level, caravan, leader, dt);

        if (fighting) {
            defend(level, alive, runtime);
            // Resetting the stuck timer here is what keeps combat from counting as a blockage.
            runtime.stuckSince = now; // on ne compte pas le combat comme un blocage
        } else {
            steer(level, caravan, runtime, leader, now);
            gather(level, alive, leader, now, runtime, 3.5);
        }

        // L'avancement suit la progression réelle le long de la route.
        caravan.progress = Math.max(caravan.progress, projection(caravan, leader.position()));

        // The trip ends within 8 blocks of the end by projection, or when the leader is within 12
        // blocks (12² = 144) of the destination center in 3D.
        if (caravan.length - caravan.progress <= 8.0 || leader.distanceToSqr(Vec3.atBottomCenterOf(caravan.to)) < 144.0) {
            arrive(level, social, caravan, leader);
            return;
        }

        // Blocage persistant sans combat : tunnel latéral.
        if (caravan.progress > runtime.bestProgress + 1.0) {
            runtime.bestProgress = caravan.progress;
            runtime.stuckSince = now;
        } else if (!fighting && now - runtime.stuckSince > 200L) {
            slip(level, caravan, runtime, alive);
        }

        // Ambushes are rolled last, so none are spawned on a tick where the caravan arrived or was
        // despawned.
        materializedAmbush(level, caravan, runtime, alive, leader, now);
    }

    /** Ordonne à la tête du convoi de marcher par petits pas vers l'objectif. */
    private static void steer(ServerLevel level, SocialSavedData.Caravan caravan, Runtime runtime,
                              Mob leader, long now) {
        // A new waypoint is chosen when there is none, when the leader is within √6 ≈ 2.4 blocks
        // of it, or when it lies more than 2 blocks behind progress. It is placed 14 blocks ahead:
        // with length 100 and progress 90, next is 100, and the remaining 0 < 6 selects the
        // destination itself.
        if (runtime.waypoint == null
                || leader.distanceToSqr(Vec3.atBottomCenterOf(runtime.waypoint)) < 6.0
                || projection(caravan, Vec3.atBottomCenterOf(runtime.waypoint)) < caravan.progress - 2.0) {
            double next = Math.min(caravan.length, caravan.progress + 14.0);
            BlockPos target = caravan.length - next < 6.0 ? caravan.to : routeBlock(caravan, next);
            // standable may return null. In that case no move order is given this tick, and the
            // check runs again next tick.
            runtime.waypoint = SocialUtil.standable(level, target, 6, 10);
        }
        // The move order is reissued when the path is finished or after 60 ticks, which recovers a
        // leader whose path was cut short.
        if (runtime.waypoint != null
                && (leader.getNavigation().isDone() || now - runtime.lastOrder > 60L)) {
            runtime.lastOrder = now;
            leader.getNavigation().moveTo(
                    runtime.waypoint.getX() + 0.5, runtime.waypoint.getY(), runtime.waypoint.getZ() + 0.5, 0.8);
        }
    }

    /** Resserre le cortège : personne ne doit rester seul derrière. */
    private static void gather(ServerLevel level, List<Mob> alive, Mob leader, long now,
                               Runtime runtime, double spacing) {
        // The leader, and any mob that has a target, are left alone so fighting is not
        // interrupted.
        for (Mob mob : alive) {
            if (mob == leader || mob.getTarget() != null) continue;
            double distance = mob.distanceTo(leader);
            // Members more than 24 blocks behind are teleported next to the leader. Those beyond
            // the spacing walk back when idle, or every 40 ticks because of the now % 40 test.
            if (distance > 24.0) {
                BlockPos spot = SocialUtil.standable(level, leader.blockPosition(), 3, 3);
                if (spot != null) {
                    mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                    mob.getNavigation().stop();
                }
            } else if (distance > spacing && (mob.getNavigation().isDone() || now % 40L == 0)) {
                mob.getNavigation().moveTo(leader, 0.95);
            }
        }
    }

    /** Les gardes sans cible attaquent l'agresseur le plus proche (moins de 24 blocs). */
    private static void defend(ServerLevel level, List<Mob> alive, Runtime runtime) {
        List<LivingEntity> foes = new ArrayList<>();
        for (UUID id : runtime.ambushers) {
            // Only ambushers that are loaded and alive count as foes.
            if (level.getEntity(id) instanceof LivingEntity foe && foe.isAlive()) foes.add(foe);
        }
        for (Mob mob : alive) {
            boolean guard = mob instanceof MycilianEntity colonist && colonist.isGuardLike();
            // Members that are not guards stand still during a fight unless they already have a
            // target of their own.
            if (!guard) {
                // Les non-combattants sans cible s'arrêtent sur place.
                if (mob.getTarget() == null) mob.getNavigation().stop();
                continue;
            }
            if (mob.getTarget() != null && mob.getTarget().isAlive()) continue;
            LivingEntity nearest = null;
            for (LivingEntity foe : foes) {
                if (nearest == null || foe.distanceToSqr(mob) < nearest.distanceToSqr(mob)) nearest = foe;
            }
            // A guard takes the nearest foe only within 24 blocks (576 squared). Farther foes are
            // ignored until they come closer.
            if (nearest != null && nearest.distanceToSqr(mob) < 24 * 24) mob.setTarget(nearest);
        }
    }

    /** Tunnel latéral : le cortège est déplacé un peu plus loin sur la route. */
    private static void slip(ServerLevel level, SocialSavedData.Caravan caravan, Runtime runtime,
                             List<Mob> alive) {
        // The stuck timer resets first, so the next slip can happen no sooner than 200 ticks
        // later. Clearing the waypoint forces steer to pick a new one from the new position.
        runtime.stuckSince = level.getGameTime();
        runtime.waypoint = null;
        BlockPos spot = null;
        // Jumps are tried in the order 16, 24, 32, then 10 blocks, and unloaded candidates are
        // skipped. With progress 50 on a 70-block route, the 16 jump reaches 66, and 70 − 66 = 4 <
        // 6 targets the destination.
        for (double jump : new double[]{16, 24, 32, 10}) {
            double next = Math.min(caravan.length, caravan.progress + jump);
            BlockPos candidate = caravan.length - next < 6.0 ? caravan.to : routeBlock(caravan, next);
            if (!level.isLoaded(candidate)) continue;
            spot = SocialUtil.standable(level, candidate, 6, 12);
            if (spot != null) break;
        }
        Component line = Component.translatable("caravan.sydaza.side_tunnel");
        for (Mob mob : alive) {
            // The puffs appear at each member's old position, before any teleport.
            level.sendParticles(ParticleTypes.POOF, mob.getX(), mob.getY() + 0.8, mob.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
        }
        if (spot == null) {
            // Aucun point praticable : le convoi se dissipe et continue virtuellement.
            tellEscorts(level, caravan, line, true);
            dematerialize(level, caravan, true);
            return;
        }
        // Each member looks for its own spot within 2 blocks so they don't all stack on one block;
        // it falls back to the shared spot.
        for (Mob mob : alive) {
            BlockPos drop = SocialUtil.standable(level, spot, 2, 2);
            mob.teleportTo((drop != null ? drop : spot).getX() + 0.5, (drop != null ? drop : spot).getY(),
                    (drop != null ? drop : spot).getZ() + 0.5);
            mob.getNavigation().stop();
        }
        // bestProgress is synced with the new progress so the stuck timer measures from the
        // landing point.
        caravan.progress = Math.max(caravan.progress, projection(caravan, Vec3.atBottomCenterOf(spot)));
        runtime.bestProgress = caravan.progress;
        tellEscorts(level, caravan, line, true);
    }

    // -------------------------------------------------------------------------
    // Matérialisation
    // -------------------------------------------------------------------------

    /**
     * Fait apparaître le cortège. Près du point de départ tant qu'on est en
     * préparation, sur le tracé une fois le départ donné ; chaque membre est
     * placé sur un bloc praticable autour du point choisi.
     */
    private static void materialize(ServerLevel level, SocialSavedData.Caravan caravan, Runtime runtime) {
        // During preparation, or before one block of progress, the caravan appears near the origin
        // with a random −3..3 offset on X and Z. Otherwise it appears around the current route
        // point, with a wider vertical search.
        BlockPos anchor = caravan.prepare > 0 || caravan.progress < 1
                ? caravan.from : routeBlock(caravan, caravan.progress);
        BlockPos spot = caravan.prepare > 0 || caravan.progress < 1
                ? SocialUtil.standable(level, caravan.from.offset(
                level.random.nextInt(7) - 3, 0, level.random.nextInt(7) - 3), 8, 6)
                : SocialUtil.standable(level, anchor, 8, 14);
        // The caravan stays virtual, and tickCaravan tries again once the 100-tick delay has
        // passed.
        if (spot == null) return; // pas de surface : on réessaiera

        for (SocialSavedData.Member member : caravan.members) {
            // Dead members are not spawned again. A failed spawn leaves entity null, so the
            // materialized loop skips that member.
            if (!member.alive()) continue;
            BlockPos drop = SocialUtil.standable(level, spot, 2, 2);
            Mob mob = spawnMember(level, caravan, member, drop != null ? drop : spot);
            member.entity = mob == null ? null : mob.getUUID();
        }
        // Runtime state starts over for the spawned caravan: the waypoint, the stuck measurement
        // and the ambusher list all restart.
        caravan.materialized = true;
        runtime.waypoint = null;
        runtime.bestProgress = caravan.progress;
        runtime.stuckSince = level.getGameTime();
        runtime.ambushers.clear();
    }

    /** Fait apparaître un membre. Renvoie l'entité créée, ou null en cas d'échec. */
    @Nullable
    private static Mob spawnMember(ServerLevel level, SocialSavedData.Caravan caravan,
                                   SocialSavedData.Member member, BlockPos at) {
        Mob mob;
        String roleKey;
        // Kind 3 is the pack beast, whose species depends on the caravan's faction. The colonist
        // roles are 0 merchant, 2 guard, and cook for porters or any other kind.
        if (member.kind == 3) {
            EntityType<? extends Mob> type = caravan.faction == Faction.MYCILIAN
                    ? CreatureEntities.ESCARGOT_LUMINEUX.get()
                    : CreatureEntities.SCARABEE_DE_BRAISE.get();
            mob = type.create(level);
            roleKey = "entity.sydaza.caravan_pack";
        } else {
            ColonistRole role = switch (member.kind) {
                case 0 -> ColonistRole.MERCHANT;
                case 2 -> ColonistRole.GUARD;
                default -> ColonistRole.COOK;
            };
            mob = ModEntities.colonist(caravan.faction, role).create(level);
            roleKey = switch (member.kind) {
                case 0 -> "entity.sydaza.caravan_leader";
                case 2 -> "entity.sydaza.caravan_guard";
                default -> "entity.sydaza.caravan_porter";
            };
        }
        if (mob == null) return null;
        // The position and a random yaw are set before finalizeSpawn, which may depend on where
        // the mob is.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        // In vanilla AgeableMob an age of 0 means adult, so a caravan member is never spawned as a
        // baby.
        if (mob instanceof AgeableMob ageable) ageable.setAge(0);
        mob.addTag(TAG);
        // The id tag is what caravanId, onInteract, onDeath and isOrphan use to link the entity
        // back to its caravan.
        mob.addTag(ID_PREFIX + caravan.id);
        // Persistence keeps the mob from despawning in the normal way while its caravan is shown.
        mob.setPersistenceRequired();
        mob.setCustomName(Component.translatable(roleKey,
                Component.translatable(caravan.faction.translationKey())));
        mob.setCustomNameVisible(member.kind == 0);
        configure(mob);
        // The stored fraction is applied to max health, capped at 1 and floored at 1 HP. With max
        // 20, a fraction of 0.3 gives 6, and 0.01 gives 1.
        mob.setHealth(Math.max(1.0f, mob.getMaxHealth() * Math.min(1.0f, member.health)));
        // A rejected spawn returns null, so the member is recorded with no entity.
        if (!level.addFreshEntity(mob)) return null;
        return mob;
    }

    /**
     * Donne au membre un comportement de convoi : seuls restent les buts de
     * flottaison, de combat, de regard et de panique. Les bêtes de somme (non
     * Mycilians) reçoivent une vitesse de déplacement minimale de 0.25.
     */
    public static void configure(Mob mob) {
        // Any home restriction is cleared so the caravan can travel freely. Every goal not in the
        // kept list is removed, which stops the mob's own wandering or working. The mage goal is
        // matched by simple class name.
        if (mob instanceof PathfinderMob pathfinder) pathfinder.clearRestriction();
        mob.goalSelector.removeAllGoals(goal -> !(goal instanceof FloatGoal)
                && !(goal instanceof MeleeAttackGoal)
                && !(goal instanceof RangedAttackGoal)
                && !(goal instanceof LookAtPlayerGoal)
                && !(goal instanceof LookAtTradingPlayerGoal)
                && !(goal instanceof RandomLookAroundGoal)
                && !(goal instanceof PanicGoal)
                && !goal.getClass().getSimpleName().equals("MageBoltGoal"));
        // Non-Mycilian mobs with a base speed below 0.25 get the difference added. For example,
        // base 0.1 receives +0.15. The modifier is transient, so it is not saved with the entity.
        if (!(mob instanceof MycilianEntity)) {
            AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null && !speed.hasModifier(PACK_SPEED)) {
                double missing = Math.max(0.0, 0.25 - speed.getBaseValue());
                if (missing > 0.0) {
                    speed.addTransientModifier(new AttributeModifier(PACK_SPEED, missing,
                            AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }
    }

    /**
     * Dissipe le convoi matérialisé et retourne son état à l'état virtuel.
     * Les vivants ont leur vie sauvegardée ; les morts ne réapparaissent pas.
     */
    private static void dematerialize(ServerLevel level, SocialSavedData.Caravan caravan, boolean discard) {
        // Living members have their health saved as a fraction; dead or unloaded ones keep their
        // stored value. The entity reference is cleared either way, so the caravan no longer
        // claims those mobs.
        for (SocialSavedData.Member member : caravan.members) {
            if (member.entity == null) continue;
            Entity entity = level.getEntity(member.entity);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                member.health = Math.max(0.01f, living.getHealth() / living.getMaxHealth());
                if (discard) entity.discard(); // l'entité sera recréée depuis l'état
            }
            member.entity = null;
        }
        Runtime runtime = RUNTIME.get(caravan.id);
        if (runtime != null) {
            // Ambushers are discarded whether or not discard is set, so an unseen caravan never
            // leaves attackers behind.
            for (UUID id : runtime.ambushers) {
                Entity foe = level.getEntity(id);
                if (foe != null) foe.discard();
            }
            runtime.ambushers.clear();
            runtime.waypoint = null;
        }
        caravan.materialized = false;
        SocialSavedData.get(level).setDirty();
    }

    /**
     * Vrai pour une entité à purger : agresseur d'embuscade, ou entité de
     * convoi qui n'est plus un membre vivant d'un convoi matérialisé.
     */
    public static boolean isOrphan(ServerLevel level, Entity entity) {
        // An ambusher is always an orphan, and an entity without TAG never is. A caravan entity is
        // kept only if its caravan exists, is materialized, and lists this exact UUID as a living
        // member's entity.
        if (entity.getTags().contains(AMBUSHER_TAG)) return true;
        if (!isCaravanEntity(entity)) return false;
        SocialSavedData.Caravan caravan = find(SocialSavedData.get(level), caravanId(entity));
        if (caravan == null || !caravan.materialized) return true;
        for (SocialSavedData.Member member : caravan.members) {
            if (entity.getUUID().equals(member.entity) && member.alive()) return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Embuscades
    // -------------------------------------------------------------------------

    private static boolean night(ServerLevel level) {
        // Night here is day time 13000–22999 within each 24000-tick day.
        long t = level.getDayTime() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    /**
     * Convoi non matérialisé : le tirage d'embuscade est virtuel. Les dégâts
     * s'appliquent aux membres vivants ; sans porteur vivant, le convoi est
     * détruit.
     */
    private static boolean simulatedAmbush(ServerLevel level, SocialSavedData social,
                                           SocialSavedData.Caravan caravan, long now) {
        // No roll happens during preparation, and rolls are spaced 1200 ticks apart. On peaceful
        // or at the cap the timer still advances, but nothing happens.
        if (caravan.prepare > 0 || now < caravan.nextAmbushCheck) return false;
        caravan.nextAmbushCheck = now + 1200L;
        if (level.getDifficulty() == Difficulty.PEACEFUL || caravan.ambushes >= MAX_AMBUSHES) return false;

        // The base chance is 6%, plus 4% at night, plus 3% unless the convoy is between peoples or
        // a truce holds. A same-people convoy at night outside a truce faces 13%.
        double chance = 0.06 + (night(level) ? 0.04 : 0.0)
                + (caravan.interPeople() || Diplomacy.isTruce(level) ? 0.0 : 0.03);
        if (level.random.nextDouble() >= chance) return false;

        // Each living member loses 15–50% of max health. Carriers lose half that while a guard
        // lives, so a 0.4 loss becomes 0.2. Health at or below 0.02 snaps to 0, which keeps
        // near-dead members from lingering.
        caravan.ambushes++;
        boolean guarded = caravan.members.stream().anyMatch(m -> m.alive() && m.kind == 2);
        for (SocialSavedData.Member member : caravan.members) {
            if (!member.alive()) continue;
            float loss = 0.15f + level.random.nextFloat() * 0.35f;
            if (guarded && member.carrier()) loss *= 0.5f;
            member.health -= loss;
            if (member.health <= 0.02f) member.health = 0.0f;
        }
        social.setDirty();

        // Returning true tells tickCaravan the caravan is gone and must not be touched again.
        if (!hasCarrier(caravan)) {
            destroy(level, social, caravan);
            return true;
        }
        return false;
    }

    /** Convoi matérialisé : des agresseurs peuvent surgir autour de la tête du convoi. */
    private static void materializedAmbush(ServerLevel level, SocialSavedData.Caravan caravan,
                                           Runtime runtime, List<Mob> alive, Mob leader, long now) {
        // No new wave comes while attackers remain, and checks are spaced 600 ticks apart. The
        // chance is 15%, or 25% at night.
        if (now < caravan.nextAmbushCheck || !runtime.ambushers.isEmpty()) return;
        caravan.nextAmbushCheck = now + 600L;
        if (level.getDifficulty() == Difficulty.PEACEFUL || caravan.ambushes >= MAX_AMBUSHES) return;

        double chance = 0.15 + (night(level) ? 0.10 : 0.0);
        if (level.random.nextDouble() >= chance) return;

        // Warriors of an enemy people appear only on a same-people route outside a truce, 40% of
        // the time. The count is 2–3, plus one when two or more players escort: 2 to 4 attackers.
        boolean warriors = !caravan.interPeople() && !Diplomacy.isTruce(level)
                && level.random.nextFloat() < 0.4f;
        int count = 2 + level.random.nextInt(2) + (caravan.escorts.size() >= 2 ? 1 : 0);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // Attackers are placed on a ring 10–14 blocks from the leader. Spots with no ground
            // are skipped, so fewer than count may appear.
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = 10.0 + level.random.nextDouble() * 4.0;
            BlockPos near = leader.blockPosition().offset(
                    (int) Math.round(Math.cos(angle) * dist), 0, (int) Math.round(Math.sin(angle) * dist));
            BlockPos spot = SocialUtil.standable(level, near, 3, 6);
            if (spot == null) continue;

            Mob foe = createAmbusher(level, caravan, warriors, spot);
            if (foe == null) continue;
            // alive is never empty here, because tickCaravan returns earlier when it is.
            foe.setTarget(alive.get(level.random.nextInt(alive.size())));
            if (level.addFreshEntity(foe)) {
                runtime.ambushers.add(foe.getUUID());
                spawned++;
            }
        }
        // The ambush counts toward MAX_AMBUSHES only if at least one attacker was actually added.
        if (spawned > 0) {
            caravan.ambushes++;
            level.playSound(null, leader.blockPosition(), SoundEvents.BELL_BLOCK,
                    SoundSource.HOSTILE, 1.5f, 0.6f);
            Component line = Component.translatable(warriors
                            ? "caravan.sydaza.ambush_warriors" : "caravan.sydaza.ambush",
                    Component.translatable(caravan.faction.enemy().translationKey())
            ).withStyle(ChatFormatting.RED);
            SocialUtil.tellNear(level, leader.blockPosition(), SHOW_RANGE, line, true);
        }
    }

    @Nullable
    private static Mob createAmbusher(ServerLevel level, SocialSavedData.Caravan caravan,
                                      boolean warriors, BlockPos spot) {
        // roll is 0–99. Warriors against a Mycilian caravan are Igneens, 65% soldiers and 35%
        // archers. Against the other faction they are wild Mycilian guards or mages. Otherwise the
        // split is 40% zombie and 30% skeleton, and the last 30% are spiders, with rolls 70–84
        // below Y 0 giving cave spiders.
        int roll = level.random.nextInt(100);
        Mob foe;
        if (warriors && caravan.faction == Faction.MYCILIAN) {
            IgneenRole role = roll < 65 ? IgneenRole.SOLDIER : IgneenRole.ARCHER;
            foe = ModEntities.IGNEENS.get(role).get().create(level);
        } else if (warriors) {
            MycilianEntity raider = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN,
                    roll < 65 ? ColonistRole.GUARD : ColonistRole.MAGE).create(level);
            if (raider != null) raider.setWild(true);
            foe = raider;
        } else {
            EntityType<? extends Mob> type = roll < 40 ? EntityType.ZOMBIE
                    : roll < 70 ? EntityType.SKELETON
                    : spot.getY() < 0 && roll < 85 ? EntityType.CAVE_SPIDER : EntityType.SPIDER;
            foe = type.create(level);
        }
        if (foe == null) return null;
        foe.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        foe.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        // Mycilian raiders are anchored at their spawn spot and given an expiry 6000 ticks ahead.
        if (foe instanceof MycilianEntity raider) {
            raider.setHome(spot);
            raider.setRaidExpire(level.getGameTime() + 6000L); // expire au bout de 5 minutes
        }
        // The ambusher tag makes isOrphan purge the attacker whenever it is found outside a live
        // fight.
        foe.addTag(AMBUSHER_TAG);
        return foe;
    }

    private static void pruneAmbushers(ServerLevel level, SocialSavedData.Caravan caravan, Runtime runtime) {
        // The early return means the repelled counter only rises when a non-empty list becomes
        // empty. Attackers that unload or despawn count as gone, just like killed ones.
        if (runtime.ambushers.isEmpty()) return;
        Iterator<UUID> iterator = runtime.ambushers.iterator();
        while (iterator.hasNext()) {
            Entity foe = level.getEntity(iterator.next());
            if (foe == null || !foe.isAlive()) iterator.remove();
        }
        if (runtime.ambushers.isEmpty()) {
            caravan.ambushesRepelled++;
            tellEscorts(level, caravan, Component.translatable("caravan.sydaza.ambush_repelled")
                    .withStyle(ChatFormatting.GREEN), true);
        }
    }

    // -------------------------------------------------------------------------
    // Interaction joueur
    // -------------------------------------------------------------------------

    /**
     * Clic droit sur un membre de convoi : rejoindre l'escorte, ou consulter
     * l'état du trajet si on l'escorte déjà.
     *
     * @return {@code true} si l'événement a été consommé
     */
    static boolean onInteract(ServerPlayer player, Entity target) {
        // Only non-caravan entities return false. Every other case consumes the click, including a
        // convoy that no longer exists.
        if (!isCaravanEntity(target)) return false;
        ServerLevel level = player.serverLevel();
        SocialSavedData social = SocialSavedData.get(level);
        SocialSavedData.Caravan caravan = find(social, caravanId(target));
        if (caravan == null) return true; // convoi disparu : silence

        // Players hostile to the caravan's faction are refused and cannot join.
        if (SocialUtil.hostileTo(player, caravan.faction)) {
            player.displayClientMessage(Component.translatable("caravan.sydaza.refuse"), true);
            return true;
        }

        Component destination = SocialNames.of(caravan.toFaction, caravan.to);
        // The remaining distance is truncated to whole blocks. With progress 150 of 400, left is
        // 250 and the status shows 38% (37.5 rounded).
        int left = (int) Math.max(0, caravan.length - caravan.progress);

        // The first click adds the player to the escort and hands over a map. Later clicks only
        // report the preparing or travelling status.
        if (!caravan.escorts.contains(player.getUUID())) {
            caravan.escorts.add(player.getUUID());
            social.setDirty();
            player.sendSystemMessage(Component.translatable("caravan.sydaza.escort_joined",
                    destination, left, SocialUtil.direction(target.blockPosition(), caravan.to)
            ).withStyle(ChatFormatting.GOLD));
            giveMap(player, caravan, destination);
        } else {
            int pct = (int) Math.round(100.0 * caravan.progress / caravan.length);
            Component key = Component.translatable(caravan.prepare > 0
                    ? "caravan.sydaza.status_preparing" : "caravan.sydaza.status",
                    destination, pct, left, caravan.ambushesRepelled);
            player.sendSystemMessage(key);
        }
        if (target instanceof MycilianEntity colonist) colonist.triggerAnim("action", "gesture");
        return true;
    }

    /** Une seule carte par convoi et par joueur. */
    private static void giveMap(ServerPlayer player, SocialSavedData.Caravan caravan, Component destination) {
        String id = caravan.id.toString();
        // Every slot is scanned for a stack whose custom data holds this caravan's id. If one is
        // found, no second map is given.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (tag.getString(MAP_TAG).equals(id)) return;
        }
        ItemStack map = MapHelper.make(player.serverLevel(), caravan.to,
                Component.translatable("map.sydaza.caravan", destination),
                MapDecorationTypes.TARGET_X);
        // The caravan id is written into the map's custom data; this is what the scan above finds.
        CompoundTag tag = map.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(MAP_TAG, id);
        map.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        SocialUtil.give(player, map);
    }

    /** Compte le temps d'escorte des joueurs à moins de 32 blocs de la tête du convoi. */
    private static void countEscortTime(ServerLevel level, SocialSavedData.Caravan caravan,
                                        Mob leader, long dt) {
        // Players offline, in another level or dead are skipped. A player within 32 blocks (32² =
        // 1024) of the leader gains dt/20, floored at 1 per call.
        for (UUID id : caravan.escorts) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player == null || player.serverLevel() != level || !player.isAlive()) continue;
            if (player.distanceToSqr(leader) <= 1024.0) {
                caravan.escortTime.merge(id, (int) Math.max(1, dt / 20), Integer::sum);
            }
        }
    }

    private static int escortSecondsNeeded(SocialSavedData.Caravan caravan) {
        // A quarter of the route length, capped at 150. A 400-block route needs 100, and 800 or
        // more needs 150.
        return (int) Math.min(150, caravan.length * 0.25);
    }

    private static void tellEscorts(ServerLevel level, SocialSavedData.Caravan caravan,
                                    Component message, boolean actionBar) {
        // Only escorts online in this same level receive the message.
        for (UUID id : caravan.escorts) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player != null && player.serverLevel() == level) player.displayClientMessage(message, actionBar);
        }
    }

    // -------------------------------------------------------------------------
    // Mort de membre
    // -------------------------------------------------------------------------

    static void onDeath(ServerLevel level, LivingEntity dead, @Nullable ServerPlayer killer) {
        // Only entities that match a member of a known caravan count. The member is marked dead,
        // so it will not be spawned again.
        if (!isCaravanEntity(dead)) return;
        SocialSavedData social = SocialSavedData.get(level);
        SocialSavedData.Caravan caravan = find(social, caravanId(dead));
        if (caravan == null) return;

        SocialSavedData.Member fallen = null;
        for (SocialSavedData.Member member : caravan.members) {
            if (dead.getUUID().equals(member.entity)) fallen = member;
        }
        if (fallen == null) return;
        fallen.health = 0.0f;
        fallen.entity = null;
        social.setDirty();

        // A player who kills the pack beast loses 3 reputation with the caravan's faction.
        if (killer != null && fallen.kind == 3) {
            MycilianReputation.add(killer, caravan.faction, -3); // tuer la bête de somme coûte de la réputation
        }

        // Once no living carrier remains, the caravan is destroyed. This check runs before leader
        // replacement, so no promotion happens on a doomed caravan.
        if (!hasCarrier(caravan)) {
            destroy(level, social, caravan);
            return;
        }
        // Le chef est tombé : le premier porteur vivant le remplace.
        if (fallen.kind == 0) {
            // Only a living porter (kind 1) can take over, and the first one in member order does.
            // Guards are never promoted.
            for (SocialSavedData.Member member : caravan.members) {
                if (member.alive() && member.kind == 1) {
                    member.kind = 0;
                    if (member.entity != null && level.getEntity(member.entity) instanceof Mob mob) {
                        mob.setCustomName(Component.translatable("entity.sydaza.caravan_leader",
                                Component.translatable(caravan.faction.translationKey())));
                        mob.setCustomNameVisible(true);
                    }
                    break;
                }
            }
        }
    }

    private static boolean hasCarrier(SocialSavedData.Caravan caravan) {
        for (SocialSavedData.Member member : caravan.members) {
            if (member.alive() && member.carrier()) return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Conclusion
    // -------------------------------------------------------------------------

    private static void remove(ServerLevel level, SocialSavedData social, SocialSavedData.Caravan caravan) {
        // Entities are despawned with discard set, and ambushers with them. The caravan is then
        // dropped from both the saved list and RUNTIME.
        dematerialize(level, caravan, true);
        social.caravans.remove(caravan);
        RUNTIME.remove(caravan.id);
        social.setDirty();
    }

    /** Convoi détruit : retrait, perte de prospérité des deux colonies et annonce. */
    static void destroy(ServerLevel level, SocialSavedData social, SocialSavedData.Caravan caravan) {
        // Puffs are sent before remove, because remove discards the entities they mark.
        for (SocialSavedData.Member member : caravan.members) {
            if (member.entity == null) continue;
            if (level.getEntity(member.entity) instanceof Mob mob) {
                level.sendParticles(ParticleTypes.POOF, mob.getX(), mob.getY() + 0.8, mob.getZ(),
                        8, 0.3, 0.4, 0.3, 0.02);
            }
        }
        // The last route point is taken before removal; it is where the chat warning is centered.
        BlockPos lastKnown = routeBlock(caravan, caravan.progress);
        remove(level, social, caravan);

        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony origin = SocialUtil.colonyAt(level, caravan.dimension, caravan.from);
        ColonySavedData.Colony destination = SocialUtil.colonyAt(level, caravan.dimension, caravan.to);
        // Colonies are looked up by position, and either may be gone. Prosperity drops by 6 at the
        // origin and 3 at the destination, never below 0.
        if (origin != null) origin.prosperity = Math.max(0, origin.prosperity - 6);
        if (destination != null) destination.prosperity = Math.max(0, destination.prosperity - 3);
        data.setDirty();

        Component line = Component.translatable("calendar.sydaza.caravan.destroyed",
                SocialNames.of(caravan.faction, caravan.from),
                SocialNames.of(caravan.toFaction, caravan.to));
        Calendar.finish(level, "caravan:" + caravan.id, line);
        // The set avoids double toasts for escorts who are also within 80 blocks of the origin.
        Set<ServerPlayer> told = new HashSet<>();
        for (UUID id : caravan.escorts) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player != null && player.serverLevel() == level) told.add(player);
        }
        if (origin != null) {
            for (ServerPlayer player : level.players()) {
                if (SocialUtil.near(player, origin.center, REWARD_RANGE + 16)) told.add(player);
            }
        }
        for (ServerPlayer player : told) Calendar.toast(player, CalendarType.CARAVAN, caravan.faction, line);
        SocialUtil.tellNear(level, lastKnown, SHOW_RANGE, line.copy().withStyle(ChatFormatting.RED), true);
    }

    private static void arrive(ServerLevel level, SocialSavedData social, SocialSavedData.Caravan caravan,
                               @Nullable Mob leader) {
        // With a null leader (virtual arrival), escorts stays empty, so nobody is rewarded and
        // only the colonies benefit.
        BlockPos central = leader != null ? leader.blockPosition() : caravan.to;
        // Seules les escortes proches de la tête à l'arrivée comptent.
        List<ServerPlayer> escorts = new ArrayList<>();
        if (leader != null) {
            for (UUID id : caravan.escorts) {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
                if (player == null || player.serverLevel() != level || !player.isAlive()) continue;
                if (SocialUtil.near(player, central, REWARD_RANGE)) escorts.add(player);
            }
            for (SocialSavedData.Member member : caravan.members) {
                if (member.entity == null) continue;
                if (level.getEntity(member.entity) instanceof Mob mob) {
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getY() + 1.0, mob.getZ(),
                            8, 0.4, 0.5, 0.4, 0.02);
                }
            }
        }
        remove(level, social, caravan);

        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony origin = SocialUtil.colonyAt(level, caravan.dimension, caravan.from);
        ColonySavedData.Colony destination = SocialUtil.colonyAt(level, caravan.dimension, caravan.to);
        // The bonus counts when any escort near the head met the time needed.
        boolean escorted = escorts.stream().anyMatch(p ->
                caravan.escortTime.getOrDefault(p.getUUID(), 0) >= escortSecondsNeeded(caravan));
        if (origin != null) {
            // The origin gains growth of 6 with an escort, or 4 without. The destination gains 9
            // or 6, and also a random cargo item in its chest. Both gain 3 morale.
            ColonyGrowth.add(level, data, origin, escorted ? 6 : 4);
            MoraleBridge.add(level, origin, 3);
        }
        if (destination != null) {
            ColonyGrowth.add(level, data, destination, escorted ? 9 : 6);
            MoraleBridge.add(level, destination, 3);
            destination.chest.addItem(goods(level, caravan.faction)); // cargaison livrée au coffre
            data.setDirty();
        }

        Component line = Component.translatable("calendar.sydaza.caravan.arrived",
                SocialNames.of(caravan.faction, caravan.from),
                SocialNames.of(caravan.toFaction, caravan.to));
        Calendar.finish(level, "caravan:" + caravan.id, line);
        // A second, unkeyed event toasts players near the destination about the arrival.
        Calendar.event(CalendarType.CARAVAN).people(caravan.faction).detail(line)
                .toastNear(level, caravan.to, HIDE_RANGE);

        for (ServerPlayer player : escorts) {
            int spent = caravan.escortTime.getOrDefault(player.getUUID(), 0);
            // Escorts present at the end, but with too little accumulated time, get a notice
            // instead of a reward.
            if (spent < escortSecondsNeeded(caravan)) {
                player.sendSystemMessage(Component.translatable("caravan.sydaza.escort_absent")
                        .withStyle(ChatFormatting.GRAY));
                continue;
            }
            rewardEscort(player, caravan);
        }
    }

    private static void rewardEscort(ServerPlayer player, SocialSavedData.Caravan caravan) {
        // Coins are 3 + length/75 + 2 per repelled ambush. A 450-block route with 2 repelled
        // ambushes pays 3 + 6 + 4 = 13; the same ambushes give 40 + 30 = 70 fighter XP.
        int coins = 3 + (int) (caravan.length / 75) + 2 * caravan.ambushesRepelled;
        Currency.give(player, caravan.faction, coins);
        SocialUtil.give(player, goods(player.serverLevel(), caravan.faction));
        // Convoi entre peuples : réputation auprès des deux ; sinon auprès du seul peuple d'origine.
        if (caravan.interPeople()) {
            MycilianReputation.add(player, caravan.faction, 4);
            MycilianReputation.add(player, caravan.toFaction, 4);
        } else {
            MycilianReputation.add(player, caravan.faction, 6);
        }
        SkillManager.gainXp(player, SkillCategory.FIGHTER, 40 + 15 * caravan.ambushesRepelled);
        ModAdvancements.grant(player, "social/escorte");

        player.sendSystemMessage(Component.translatable("caravan.sydaza.reward",
                Currency.amount(caravan.faction, coins)).withStyle(ChatFormatting.GOLD));
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /** Cargaison tirée au hasard selon le peuple du convoi. */
    private static ItemStack goods(ServerLevel level, Faction origin) {
        boolean mycilian = origin == Faction.MYCILIAN;
        // roll is 0–99. Rolls 0–29 give 2 drinks, 30–59 give 2 foods, 60–89 give 6 crops, and
        // 90–99 give one ore item, a 10% chance.
        int roll = level.random.nextInt(100);
        if (roll < 30) {
            return new ItemStack(mycilian ? FoodItems.SPORE_MEAD.get() : FoodItems.EMBER_GROG.get(), 2);
        }
        if (roll < 60) {
            return new ItemStack(mycilian ? FoodItems.MUSHROOM_CHEESE.get() : FoodItems.SLAG_BREAD.get(), 2);
        }
        if (roll < 90) {
            return new ItemStack(mycilian ? ModItems.DEEP_WHEAT.get() : ModItems.EMBER_PEPPER.get(), 6);
        }
        return new ItemStack(mycilian ? OreItems.CRISTAL_DE_SPORE.get() : OreItems.LINGOT_DE_BRAISE_FORGEE.get());
    }

    // -------------------------------------------------------------------------
    // Affichage / admin
    // -------------------------------------------------------------------------

    /** Jusqu'à quatre lignes décrivant les convois actifs de la dimension. */
    public static List<Component> lines(ServerLevel level) {
        List<Component> out = new ArrayList<>();
        for (SocialSavedData.Caravan caravan : active(level)) {
            // Only the first four caravans in saved-list order are shown. The rest are silently
            // dropped.
            if (out.size() >= 4) break;
            int pct = (int) Math.round(100.0 * caravan.progress / caravan.length);
            out.add(Component.translatable("diplomacy.sydaza.caravan_line",
                    SocialNames.of(caravan.faction, caravan.from),
                    SocialNames.of(caravan.toFaction, caravan.to), pct));
        }
        // A single placeholder line is added when no caravan is active, so the list is never
        // empty.
        if (out.isEmpty()) out.add(Component.translatable("diplomacy.sydaza.no_caravan"));
        return out;
    }

    /** Supprime tous les convois de cette dimension et renvoie leur nombre. */
    public static int clear(ServerLevel level) {
        SocialSavedData social = SocialSavedData.get(level);
        int count = 0;
        for (SocialSavedData.Caravan caravan : new ArrayList<>(social.caravans)) {
            // Only caravans of this level are removed; each one's entities and ambushers are
            // despawned through remove.
            if (!caravan.inLevel(level)) continue;
            remove(level, social, caravan);
            count++;
        }
        return count;
    }

    /** Purge l'état volatil. */
    static void forget() {
        // Only the transient map is cleared. tickCaravan later recreates default entries on
        // demand.
        RUNTIME.clear();
    }

    /** Convois dont la position actuelle sur le tracé est à portée d'un point. */
    public static List<SocialSavedData.Caravan> nearby(ServerLevel level, BlockPos pos, double range) {
        List<SocialSavedData.Caravan> out = new ArrayList<>();
        for (SocialSavedData.Caravan caravan : active(level)) {
            // Compares the squared 3D distance from the current route block against range². A
            // caravan 10 blocks from pos qualifies for range 10, but not for range 9.
            if (routeBlock(caravan, caravan.progress).distSqr(pos) <= range * range) out.add(caravan);
        }
        return out;
    }
}
