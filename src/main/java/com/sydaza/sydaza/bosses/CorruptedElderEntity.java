/*
 * Runs a three-phase boss mob whose fight logic lives in bossTick. Each server tick it first
 * advances lingering spore clouds. A phase transition or a pending teleport then takes the whole
 * tick. Otherwise it checks health thresholds, drops far targets or returns home, and then picks
 * at most one spore action and one ember action from shared cooldown counters. Ground attacks are
 * queued with addStrike and resolved in strikeWarning and strikeHit. A strike that lands as a
 * cloud feeds the clouds list. On death it discards its tagged minions and records its altar, and
 * save and load keep only the phase and the altar.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.food.ModEffects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * L'Ancien corrompu : boss à trois phases. Phase 1 magie des spores, phase 2
 * magie des braises, phase 3 les deux à la fois, avec téléportations.
 */
public class CorruptedElderEntity extends AbstractBossEntity {

    /** Balise posée sur les créatures invoquées ; elles disparaissent à sa mort. */
    public static final String ELDER_MINION_TAG = "sydaza_elder_minion";

    /**
     * Current phase, 1 to 3, synced so that client-side aiStep can choose its particles;
     * readAdditionalSaveData clamps it back into that range.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(CorruptedElderEntity.class, EntityDataSerializers.INT);
    /** Une transition de phase est en cours : immobile, invulnérable. */
    private static final EntityDataAccessor<Boolean> DATA_TRANSITION =
            SynchedEntityData.defineId(CorruptedElderEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Looping idle and walk animations; the locomotion controller switches between them each
     * frame.
     */
    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.ancien_corrompu.idle");
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.ancien_corrompu.walk");

    /** Marqueurs d'attaque différée : champ de spores empoisonnées / braises. */
    private static final int CLOUD = 0;
    /**
     * CLOUD and ERUPTION are the kind values given to addStrike; strikeWarning and strikeHit treat
     * any kind other than CLOUD as an eruption.
     */
    private static final int ERUPTION = 1;

    /** Un nuage de spores persistant. */
    private static final class Cloud {
        /**
         * Ground point where the cloud was placed; it stays fixed for the cloud's whole life.
         */
        final Vec3 pos;
        /**
         * Remaining lifetime, decremented once per tickClouds call; the cloud is dropped once it
         * reaches 0 or less.
         */
        int ticks;
        Cloud(Vec3 pos, int ticks) { this.pos = pos; this.ticks = ticks; }
    }

    /**
     * Server-side list of live clouds, appended by strikeHit, advanced by tickClouds and emptied
     * in die.
     */
    private final List<Cloud> clouds = new ArrayList<>();

    /**
     * Set to 50 by startTransition and counted down in tickTransition; while it is above 0,
     * bossTick does nothing else, canStartSwing refuses and isInvulnerableTo blocks most damage.
     */
    private int transitionTicks;

    /**
     * All cooldowns are in ticks and only fall inside tickCooldowns, which runs only while the
     * boss has a target and no transition or teleport is under way. The starting values therefore
     * delay the first cast: the first orb comes at least 60 targeted ticks into the fight.
     */
    private int boltCooldown = 60;
    private int cloudCooldown = 120;
    private int sporeSummonCooldown = 200;
    private int fireballCooldown = 60;
    private int eruptionCooldown = 120;
    private int emberSummonCooldown = 200;
    private int teleportCooldown = 160;
    /**
     * Starts at 0, so the first under-target strike in onUnreachable may fire as soon as
     * blockedTicks reaches 50. Cooldowns keep falling below zero while unused, and every check is
     * written as <= 0.
     */
    private int reachCooldown;

    /** Téléportation en cours : gel-avertissement puis apparition (0 = aucune). */
    private int teleportWindup;
    @Nullable
    private Vec3 teleportTo;

    /** Nombre de ticks passés avec la cible à plus de 30 blocs : au-delà de 60,
     *  il la lâche. */
    private int farTicks;

    /** L'autel d'où l'ancien a été réveillé : son domicile. */
    @Nullable
    private BlockPos altar;

    /**
     * Max health and the other stats come from createAttributes. Persistence is required here and
     * again in awaken, and removeWhenFarAway also returns false.
     */
    public CorruptedElderEntity(EntityType<? extends CorruptedElderEntity> type, Level level) {
        // The boss bar is purple with ten notches.
        super(type, level, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10, 48);
        this.xpReward = 1000;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 650.0)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(Attributes.STEP_HEIGHT, 1.25)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first. Floating in water wins over everything, and melee wins over
        // strolling and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new SwingMeleeGoal(this, 1.0, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Whoever last hurt it takes priority over the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New bosses start in phase 1 with no transition running.
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_TRANSITION, false);
    }

    /** 1 = spores, 2 = braises, 3 = spores et braises. */
    public int getPhase() {
        return entityData.get(DATA_PHASE);
    }

    public boolean isInTransition() {
        return entityData.get(DATA_TRANSITION);
    }

    /**
     * Spore magic is active in phases 1 and 3, and ember magic, just below, in phases 2 and 3.
     * Phase 3 therefore runs both spell sides.
     */
    private boolean sporeMagic() {
        return getPhase() != 2;
    }

    private boolean emberMagic() {
        return getPhase() >= 2;
    }

    /**
     * Phase 3 lengthens cooldowns by 15 % with integer division: cd(55) = 6325 / 100 = 63, cd(180)
     * = 207, cd(420) = 483. Phases 1 and 2 return the base value unchanged.
     */
    private int cd(int base) {
        return getPhase() == 3 ? base * 115 / 100 : base;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // Keeps any home the base spawn logic already set, and falls back to the block it spawned
        // on.
        var data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        if (home == null) {
            setHome(blockPosition());
        }
        return data;
    }

    /** Réveil par l'autel : l'autel devient son domicile. */
    public void awaken(BlockPos altar) {
        // A separate immutable position is stored because the altar is kept for die and for
        // saving.
        this.altar = altar.immutable();
        setHome(altar);
        setPersistenceRequired();
        playAction("phase");
        sound(SoundEvents.WITHER_SPAWN, 1.2f, 0.7f);
        announce("message.sydaza.elder_awakens", 64, false);
    }

    @Override
    protected void bossTick(ServerLevel level, @Nullable LivingEntity target) {
        // Runs before every early return, so clouds keep ticking and hurting during transitions,
        // teleports and while it has no target.
        tickClouds(level);

        // Sans cible : cherche le joueur le plus proche (hors créatif et spectateur).
        if (target == null && tickCount % 20 == 0) {
            // Checked once a second and only within 32 blocks. Creative and spectator players are
            // skipped, and the local target is updated so the rest of this tick uses the new
            // player.
            Player alt = level.getNearestPlayer(getX(), getY(), getZ(), 32.0,
                    e -> e instanceof Player p && !p.isCreative() && !p.isSpectator());
            if (alt != null) {
                setTarget(alt);
                target = alt;
            }
        }

        // === Transition de phase : immobile et invulnérable ===
        if (transitionTicks > 0) {
            tickTransition(level);
            return;
        }

        // === Téléportation en cours ===
        if (teleportWindup > 0) {
            tickTeleport(level);
            return;
        }

        // === Paliers : phase 2 à 66 % de vie, phase 3 à 33 % ===
        float hpFrac = getHealth() / getMaxHealth();
        // Thresholds are fractions of max health; with 650 max health, phase 2 starts at 429 or
        // less and phase 3 at 214.5 or less. Each check only fires from the phase before it, so a
        // burst from phase 1 to below 33 % first runs the 50-tick phase 2 transition. The phase 3
        // check then fires on the next normal tick.
        if (getPhase() == 1 && hpFrac <= 0.66f) { startTransition(level, 2); return; }
        if (getPhase() == 2 && hpFrac <= 0.33f) { startTransition(level, 3); return; }

        // Cible à plus de 30 blocs depuis plus de 3 s : il la lâche.
        if (target != null && distanceToSqr(target) > 30.0 * 30.0) {
            if (++farTicks > 60) {
                setTarget(null);
                target = null;
            }
        } else {
            farTicks = 0;
        }
        if (target == null) {
            // Sans cible et à plus de 24 blocs de son domicile : il y retourne par
            // téléportation.
            if (home != null && idleTicks > regenDelay()
                    && blockPosition().distSqr(home) > 24.0 * 24.0) {
                Vec3 safe = Vec3.atBottomCenterOf(home).add(0, 0, -3);
                beginTeleport(level, safe);
            }
            return;
        }

        // Cooldowns still fall during a swing, but no spell starts until the swing ends.
        tickCooldowns();
        if (isSwinging()) return;

        // Distance and line of sight are computed once and shared by both spell sides and the
        // phase 3 teleport.
        double dist = distanceTo(target);
        boolean los = hasLineOfSight(target);

        // === Côté spores : orbe, nuages, invocation ===
        if (sporeMagic()) {
            // The else-if chain allows at most one spore action per tick, in order orb, clouds,
            // summon. The orb needs 4 to 28 blocks and line of sight, clouds need only under 26
            // blocks, and the summon has no range limit. The ember block below follows the same
            // pattern, so phase 3 can cast one of each in the same tick.
            if (boltCooldown <= 0 && dist > 4.0 && dist < 28.0 && los) {
                sporeOrb(level, target);
                boltCooldown = cd(55);
            } else if (cloudCooldown <= 0 && dist < 26.0) {
                markClouds(level, target, 3);
                cloudCooldown = cd(180);
            } else if (sporeSummonCooldown <= 0) {
                summonSporeKin(level, target);
                sporeSummonCooldown = cd(420);
            }
        }

        // === Côté braises : éventail de boules de feu, éruptions, invocation ===
        if (emberMagic()) {
            if (fireballCooldown <= 0 && dist > 4.0 && dist < 28.0 && los) {
                fireballs(level, target);
                fireballCooldown = cd(55);
            } else if (eruptionCooldown <= 0 && dist < 26.0) {
                // Phase 3 marks 7 eruption points; phase 2 marks 5.
                markEruptions(level, target, getPhase() == 3 ? 7 : 5);
                eruptionCooldown = cd(160);
            } else if (emberSummonCooldown <= 0) {
                summonEmberKin(level, target);
                emberSummonCooldown = cd(420);
            }
        }

        // Phase 3 : il se téléporte près de sa cible.
        if (getPhase() == 3 && teleportCooldown <= 0 && dist > 3.0) {
            if (tryTeleportNear(level, target)) {
                teleportCooldown = 180;
            } else {
                teleportCooldown = 40;
            }
        }
    }

    /**
     * Every counter falls by one per call.
     */
    private void tickCooldowns() {
        boltCooldown--;
        cloudCooldown--;
        sporeSummonCooldown--;
        fireballCooldown--;
        eruptionCooldown--;
        emberSummonCooldown--;
        teleportCooldown--;
        reachCooldown--;
    }

    @Override
    protected void onUnreachable(ServerLevel level, LivingEntity target, int blockedTicks) {
        // En pleine transition ou téléportation : rien.
        if (transitionTicks > 0 || teleportWindup > 0) return;
        // Cible hors d'atteinte depuis 50 ticks : frappe au sol sous elle.
        if (blockedTicks >= 50 && reachCooldown <= 0) {
            // The strike is placed on the floor found below a point half a block above the
            // target's feet.
            Vec3 beneath = BossFx.floorBelow(level, target.position().add(0, 0.5, 0), 4);
            // Phase 1 always places a cloud strike and phase 2 always an eruption; in phase 3,
            // random.nextBoolean splits the choice evenly.
            if (sporeMagic() && (!emberMagic() || random.nextBoolean())) {
                addStrike(beneath, CLOUD, 30);
                sound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.5f, 0.7f);
            } else {
                addStrike(beneath, ERUPTION, 26);
                sound(SoundEvents.BLAZE_SHOOT, 1.5f, 0.5f);
            }
            // Leaves at least 70 ticks between these under-target strikes.
            reachCooldown = 70;
        }
        // Hors d'atteinte depuis 100 ticks : il tente de se téléporter près d'elle.
        if (blockedTicks >= 100 && teleportCooldown <= 60) {
            // The 60 threshold makes a failed attempt, which sets the cooldown back to 60, retry
            // on the very next call while the target stays out of reach. A success pushes it to
            // 160.
            teleportCooldown = tryTeleportNear(level, target) ? 160 : 60;
        }
    }

    // --- Transitions de phase ---

    private void startTransition(ServerLevel level, int phase) {
        // The phase is written before the rest so tickTransition and the particle code already see
        // the new phase. clearStrikes drops any ground strikes still pending from the old phase.
        entityData.set(DATA_PHASE, phase);
        entityData.set(DATA_TRANSITION, true);
        transitionTicks = 50; // 2.5 s
        clearStrikes();
        playAction("phase");
        sound(SoundEvents.WITHER_AMBIENT, 2.0f, 0.6f);
        sound(SoundEvents.ELDER_GUARDIAN_CURSE, 1.0f, 0.6f);
        announce(phase == 2 ? "message.sydaza.elder_phase2"
                : "message.sydaza.elder_phase3", 64, false);
        // Onde de choc : repousse les ennemis proches
        for (LivingEntity e : foesIn(getBoundingBox().inflate(8, 3, 8))) {
            fling(e, position(), 1.6, 0.5);
        }
    }

    /**
     * Held still every tick of the 50-tick transition.
     */
    private void tickTransition(ServerLevel level) {
        holdStill();
        transitionTicks--;
        int phase = getPhase();
        // Phase 2 shows flames. Phase 3 shows spores plus the extra flame burst below.
        level.sendParticles(phase == 2 ? ParticleTypes.FLAME : ParticleTypes.WARPED_SPORE,
                getX(), getY() + 1.6, getZ(), 8, 0.8, 1.2, 0.8, 0.05);
        if (phase == 3) {
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.6, getZ(),
                    6, 0.8, 1.2, 0.8, 0.05);
        }
        // When the count reaches 0, the flag is cleared and reinforcements are summoned. The
        // target may be null here. The summon cooldowns are set directly rather than through cd,
        // so phase 3 starts them at a flat 480 and its teleport at 100.
        if (transitionTicks == 0) {
            entityData.set(DATA_TRANSITION, false);
            LivingEntity t = getTarget();
            if (phase == 2) {
                // Phase 2 : renfort de braises.
                summonEmberKin(level, t);
                emberSummonCooldown = 420;
            } else {
                // Phase 3 : renforts des deux côtés, et une téléportation plus tôt.
                summonSporeKin(level, t);
                summonEmberKin(level, t);
                sporeSummonCooldown = 480;
                emberSummonCooldown = 480;
                teleportCooldown = 100;
            }
        }
    }

    // --- Spores : orbe, nuages, invocation ---

    private void sporeOrb(ServerLevel level, LivingEntity target) {
        playAction("cast");
        sound(SoundEvents.EVOKER_CAST_SPELL, 1.4f, 0.7f);
        BossProjectileEntity orb = new BossProjectileEntity(level, this, BossProjectileEntity.Kind.SPORE);
        Vec3 look = getLookAngle();
        // The orb starts 0.8 blocks ahead of the eyes along the look direction.
        Vec3 from = getEyePosition().add(look.scale(0.8));
        orb.setPos(from.x, from.y, from.z);
        orb.setHomingTarget(target);
        // Aimed from the spawn point to the target's eyes with zero spread. setHomingTarget also
        // hands the orb the target.
        Vec3 to = target.getEyePosition().subtract(from);
        orb.shoot(to.x, to.y, to.z, 0.55f, 0.0f); // vitesse de sortie
        level.addFreshEntity(orb);
    }

    private void markClouds(ServerLevel level, LivingEntity target, int count) {
        playAction("cast");
        sound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.5f, 0.6f);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The first marker (i == 0) sits directly under the target; the others land 3 to 6
            // blocks away in random directions.
            double dist = i == 0 ? 0 : 3.0 + random.nextDouble() * 3.0;
            Vec3 raw = new Vec3(target.getX() + Math.cos(angle) * dist, target.getY() + 0.5,
                    target.getZ() + Math.sin(angle) * dist);
            addStrike(BossFx.floorBelow(level, raw, 4), CLOUD, 30);
        }
        // Only players get the action-bar warning.
        if (target instanceof Player player) {
            player.displayClientMessage(Component.translatable("message.sydaza.elder_spores"), true);
        }
    }

    private void tickClouds(ServerLevel level) {
        if (clouds.isEmpty()) return;
        // An explicit iterator lets expired clouds be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Cloud> it = clouds.iterator();
        while (it.hasNext()) {
            Cloud c = it.next();
            // The count falls before the checks, so a 100-tick cloud sees 99 down to 0. Particles
            // appear when the count is a multiple of 3. Damage lands when it is a multiple of 10,
            // at 90, 80 … 10 and 0, for 10 pulses of 2 damage.
            c.ticks--;
            if (c.ticks % 3 == 0) {
                level.sendParticles(ParticleTypes.WARPED_SPORE, c.pos.x, c.pos.y + 1.0, c.pos.z,
                        12, 1.4, 0.8, 1.4, 0.0);
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, c.pos.x, c.pos.y + 0.6, c.pos.z,
                        4, 1.4, 0.5, 1.4, 0.0);
            }
            if (c.ticks % 10 == 0) {
                Vec3 p = c.pos;
                // The pulse box is 5 blocks wide and 3 tall around the cloud point, slightly
                // larger than the landing hit in strikeHit.
                hurtFoes(new AABB(p.x - 2.5, p.y - 0.5, p.z - 2.5, p.x + 2.5, p.y + 2.5, p.z + 2.5),
                        2.0f, true, t -> {
                            t.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                            t.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 100, 0));
                        });
            }
            if (c.ticks <= 0) it.remove();
        }
    }

    private void summonSporeKin(ServerLevel level, @Nullable LivingEntity target) {
        // Skips the summon when 8 or more minions are counted within 40 blocks. Each summon adds
        // up to four, so a count of 7 can still grow to 11.
        if (countMinions(40.0) >= 8) return;
        playAction("summon");
        sound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.0f, 0.5f);
        announce("message.sydaza.elder_summons_spores", 48, true);

        // Deux rampants fongiques (ou Myciliens s'ils n'existent pas) et deux Myciliens.
        EntityType<?> rampant = optionalType("rampant_fongique");
        for (int i = 0; i < 2; i++) {
            markMinion(summonMinion(level, rampant != null ? rampant : BossEntities.CORRUPTED_MYCILIAN.get(),
                    position(), 5.0, target));
            markMinion(summonMinion(level, BossEntities.CORRUPTED_MYCILIAN.get(), position(), 5.0, target));
        }
        level.sendParticles(ParticleTypes.WARPED_SPORE,
                getX(), getY() + 1.0, getZ(), 80, 4.0, 1.0, 4.0, 0.02);
    }

    // --- Braises : boules de feu, éruptions, invocation ---

    private void fireballs(ServerLevel level, LivingEntity target) {
        playAction("cast");
        sound(SoundEvents.BLAZE_SHOOT, 1.6f, 0.6f);
        Vec3 from = getEyePosition().add(getLookAngle().scale(0.8));
        // The direction is normalised before the yaw rotation so all three balls share one length.
        Vec3 dir = target.getEyePosition().subtract(from).normalize();
        // Éventail de 3 boules de feu, écartées de 9°
        for (int i = -1; i <= 1; i++) {
            double yaw = Math.toRadians(9.0 * i);
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            // Rotates the horizontal part of the direction around the vertical axis by −9°, 0° and
            // +9° for i = −1, 0 and 1, keeping the vertical part. The outer balls spread sideways
            // while the middle one aims straight.
            Vec3 d = new Vec3(dir.x * cos - dir.z * sin, dir.y, dir.x * sin + dir.z * cos);
            BossProjectileEntity ball = new BossProjectileEntity(level, this, BossProjectileEntity.Kind.EMBER);
            ball.setPos(from.x, from.y, from.z);
            ball.shoot(d.x, d.y, d.z, 0.95f, 0.0f);
            level.addFreshEntity(ball);
        }
    }

    private void markEruptions(ServerLevel level, LivingEntity target, int count) {
        playAction("cast");
        sound(SoundEvents.BLAZE_SHOOT, 1.5f, 0.5f);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The first eruption sits under the target; the others fall 1.5 to 5 blocks away.
            double dist = i == 0 ? 0 : 1.5 + random.nextDouble() * 3.5;
            Vec3 raw = new Vec3(target.getX() + Math.cos(angle) * dist, target.getY() + 0.5,
                    target.getZ() + Math.sin(angle) * dist);
            // The third argument grows by 2 per marker: 26, 28 … 34 for five points, up to 38 for
            // seven.
            addStrike(BossFx.floorBelow(level, raw, 4), ERUPTION, 26 + i * 2);
        }
    }

    private void summonEmberKin(ServerLevel level, @Nullable LivingEntity target) {
        if (countMinions(40.0) >= 8) return;
        playAction("summon");
        sound(SoundEvents.RAVAGER_ROAR, 1.5f, 0.8f);
        announce("message.sydaza.elder_summons_embers", 48, true);

        // Deux salamandres de lave (ou Igneens si elles n'existent pas) et deux Igneens.
        EntityType<?> incarne = optionalType("salamandre_de_lave");
        for (int i = 0; i < 2; i++) {
            markMinion(summonMinion(level, incarne != null ? incarne : BossEntities.CORRUPTED_IGNEEN.get(),
                    position(), 5.0, target));
            markMinion(summonMinion(level, BossEntities.CORRUPTED_IGNEEN.get(), position(), 5.0, target));
        }
        level.sendParticles(ParticleTypes.FLAME,
                getX(), getY() + 1.0, getZ(), 80, 4.0, 1.0, 4.0, 0.02);
    }

    /**
     * Ignores null, so a summon that returned no mob is skipped. The tag is what die looks for
     * when clearing minions.
     */
    private static void markMinion(@Nullable Mob mob) {
        if (mob != null) {
            mob.addTag(ELDER_MINION_TAG);
        }
    }

    // --- Frappes au sol annoncées ---

    @Override
    protected void strikeWarning(ServerLevel level, Strike strike) {
        // Warning particles are only sent on even tick counts, halving their rate.
        if (strike.ticks % 2 != 0) return;
        if (strike.kind == CLOUD) {
            level.sendParticles(ParticleTypes.WARPED_SPORE,
                    strike.pos.x, strike.pos.y + 2.6, strike.pos.z, 8, 1.2, 0.2, 1.2, 0.0);
            // The cloud warning ring has radius 2.2, the same half-width as the landing hit box in
            // strikeHit. The eruption ring has radius 1.0 against a 1.7 hit half-width.
            ring(level, ParticleTypes.SPORE_BLOSSOM_AIR, strike.pos, 2.2, 10, 0.1);
        } else {
            ring(level, ParticleTypes.FLAME, strike.pos, 1.0, 8, 0.1);
        }
    }

    @Override
    protected void strikeHit(ServerLevel level, Strike strike) {
        Vec3 p = strike.pos;
        if (strike.kind == CLOUD) {
            // A landing cloud strike adds a 100-tick cloud, which tickClouds then advances, on top
            // of an immediate 5 damage and 80 ticks of poison.
            clouds.add(new Cloud(p, 100)); // 5 s de nuage
            level.sendParticles(ParticleTypes.WARPED_SPORE,
                    p.x, p.y + 1.2, p.z, 60, 1.3, 1.0, 1.3, 0.05);
            soundAt(level, p, SoundEvents.EVOKER_CAST_SPELL, 1.0f, 0.5f);
            hurtFoes(new AABB(p.x - 2.2, p.y - 0.5, p.z - 2.2, p.x + 2.2, p.y + 3.0, p.z + 2.2),
                    5.0f, true, t -> t.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0)));
        } else {
            // Éruption : lave, flammes et explosion
            level.sendParticles(ParticleTypes.LAVA, p.x, p.y + 0.5, p.z, 25, 0.5, 0.6, 0.5, 0.2);
            level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 1.0, p.z, 30, 0.4, 1.0, 0.4, 0.1);
            soundAt(level, p, SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 1.4f);
            // An eruption hits a box 3.4 blocks wide and 3 tall for 8 damage and sets targets on
            // fire for 5 seconds; it leaves no lingering effect.
            hurtFoes(new AABB(p.x - 1.7, p.y - 0.5, p.z - 1.7, p.x + 1.7, p.y + 2.5, p.z + 1.7),
                    8.0f, true, t -> t.igniteForSeconds(5));
        }
    }

    // --- Téléportations ---

    private boolean tryTeleportNear(ServerLevel level, LivingEntity target) {
        // Makes up to 16 random tries on a ring 4 to 7 blocks from the target. Each starts 2
        // blocks above the target and drops to the floor found within 6 blocks. The first spot
        // where the hitbox is free of blocks and liquid and the block below is not air starts the
        // teleport. If all 16 fail, nothing changes and false is returned.
        for (int i = 0; i < 16; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double dist = 4.0 + random.nextDouble() * 3.0;
            Vec3 raw = new Vec3(target.getX() + Math.cos(angle) * dist,
                    target.getY() + 2.0, target.getZ() + Math.sin(angle) * dist);
            Vec3 spot = BossFx.floorBelow(level, raw, 6);
            AABB box = getDimensions(getPose()).makeBoundingBox(spot);
            if (level.noCollision(this, box) && !level.containsAnyLiquid(box)
                    && !level.getBlockState(BlockPos.containing(spot).below()).isAir()) {
                beginTeleport(level, spot);
                return true;
            }
        }
        return false;
    }

    private void beginTeleport(ServerLevel level, Vec3 spot) {
        // Only queues the move; the 20-tick windup is run by tickTeleport, which bossTick calls
        // before any other fight logic.
        teleportTo = spot;
        teleportWindup = 20; // 1 s d'avertissement
        playAction("cast");
        sound(SoundEvents.EVOKER_PREPARE_WOLOLO, 1.5f, 0.6f);
    }

    private void tickTeleport(ServerLevel level) {
        holdStill();
        // The count falls before the check, so the move happens on the 20th call, when it reaches
        // 0. Until then, particles mark both the current spot and the destination.
        teleportWindup--;
        if (teleportTo == null) {
            teleportWindup = 0;
            return;
        }
        Vec3 to = teleportTo;
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                getX(), getY() + 1.5, getZ(), 6, 0.5, 1.0, 0.5, 0.05); // disparition
        level.sendParticles(ParticleTypes.PORTAL,
                to.x, to.y + 1.5, to.z, 10, 0.5, 1.0, 0.5, 0.3);       // apparition
        level.sendParticles(getPhase() == 2 ? ParticleTypes.FLAME : ParticleTypes.WARPED_SPORE,
                to.x, to.y + 0.2, to.z, 4, 0.6, 0.0, 0.6, 0.01);
        if (teleportWindup > 0) return;

        // The pending destination is cleared before moving so the next tick does not re-enter the
        // teleport. Navigation is stopped so an old path does not walk it back.
        teleportTo = null;
        teleportTo(to.x, to.y, to.z);
        getNavigation().stop();
        level.playSound(null, to.x, to.y, to.z, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 1.5f, 0.5f);
        if (getPhase() == 3) {
            // Apparition enragée : spores + braises + nova
            level.sendParticles(ParticleTypes.WARPED_SPORE, to.x, to.y + 1.0, to.z,
                    40, 2.0, 0.8, 2.0, 0.05);
            level.sendParticles(ParticleTypes.FLAME, to.x, to.y + 1.0, to.z,
                    40, 2.0, 0.8, 2.0, 0.05);
            // In phase 3 the arrival nova uses the bounding box at the new position, widened by 3
            // sideways and 1 vertically. It deals 4 damage, flings targets away from the arrival
            // point, sets them alight for 2 seconds and poisons them for 40 ticks.
            hurtFoes(getBoundingBox().inflate(3.0, 1.0, 3.0), 4.0f, true, t -> {
                fling(t, to, 0.9, 0.4);
                t.igniteForSeconds(2);
                t.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0));
            });
        }
    }

    // --- Mêlée ---

    @Override
    public boolean doHurtTarget(Entity target) {
        // Deals no damage itself: it returns whether a swing started, and only for living targets.
        // The hit is applied later through the swing, with onSwingHit adding phase effects.
        return target instanceof LivingEntity living && startSwing(living);
    }

    @Override
    protected int swingImpact() {
        return 12;
    }

    @Override
    protected int swingDuration() {
        return 23;
    }

    @Override
    protected boolean canStartSwing() {
        // No new swing during a transition or teleport windup.
        return super.canStartSwing() && transitionTicks == 0 && teleportWindup == 0;
    }

    @Override
    protected void onSwingHit(LivingEntity target) {
        // In phase 3 both effects apply.
        if (sporeMagic()) target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        if (emberMagic()) target.igniteForSeconds(4);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // During a transition, only damage tagged as bypassing invulnerability, such as the void,
        // still counts.
        if (transitionTicks > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return true;
        return super.isInvulnerableTo(source);
    }

    // --- Portées, régénération, victoire (voir AbstractBossEntity) ---

    @Override
    protected boolean canHitFromRange(LivingEntity target) {
        // Matches the 28-block range and line-of-sight need of the orb and fireball casts.
        return distanceTo(target) < 28.0f && hasLineOfSight(target);
    }

    @Override
    protected double engageRange() {
        return 30.0;
    }

    @Override
    protected int regenDelay() {
        // Also the idle threshold that bossTick uses before teleporting home.
        return 100;
    }

    @Override
    protected float regenPerSecond() {
        return 6.0f;
    }

    @Override
    protected double victoryRange() {
        return 64.0;
    }

    @Override
    protected int victorySkillXp() {
        return 600;
    }

    @Override
    protected String victoryAdvancement() {
        return "fin_de_la_corruption";
    }

    @Override
    public void die(DamageSource source) {
        // die can run more than once; the flag read before super.die lets the cleanup run only on
        // the first call.
        boolean alreadyDead = dead;
        super.die(source);
        if (alreadyDead) return;
        if (level() instanceof ServerLevel level) {
            // Ses créatures invoquées disparaissent avec lui.
            for (Mob minion : level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(64),
                    m -> m.getTags().contains(ELDER_MINION_TAG))) {
                level.sendParticles(ParticleTypes.POOF,
                        minion.getX(), minion.getY() + 0.5, minion.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
                minion.discard();
            }
            clouds.clear();
            if (altar != null) {
                // Only bosses woken at an altar, with altar set, record that altar in this
                // dimension.
                FinishedAltars.get(level).mark(level.dimension(), altar);
            }
            Calendar.event(CalendarType.BOSS).title(getDisplayName())
                    .detail(Component.translatable("message.sydaza.elder_defeated"))
                    .toastAll(level.getServer());
        }
    }

    // --- Rendu & persistance ---

    @Override
    public void aiStep() {
        super.aiStep();
        // Client-side only, using the synced phase and transition flag. Each kind of particle has
        // a 50 % chance per tick: spores outside phase 2, flames outside phase 1, and portal
        // particles during a transition.
        if (level().isClientSide) {
            int phase = getPhase();
            if (phase != 2 && random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.WARPED_SPORE,
                        getRandomX(0.8), getY() + random.nextDouble() * 3.2, getRandomZ(0.8),
                        0, 0.02, 0);
            }
            if (phase != 1 && random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.SMALL_FLAME,
                        getRandomX(0.8), getY() + random.nextDouble() * 3.2, getRandomZ(0.8),
                        0, 0.03, 0);
            }
            if (isInTransition()) {
                level().addParticle(ParticleTypes.REVERSE_PORTAL,
                        getRandomX(1.2), getY() + random.nextDouble() * 3.2, getRandomZ(1.2),
                        0, 0.1, 0);
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Chooses walk or idle from whether the model is moving, blending over 4 ticks.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // The action controller does nothing until triggered. Its trigger names match the strings
        // passed to playAction: cast, summon and phase here, with attack also registered.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.ancien_corrompu.attack"))
                .triggerableAnim("cast", RawAnimation.begin().thenPlay("animation.ancien_corrompu.cast"))
                .triggerableAnim("summon", RawAnimation.begin().thenPlay("animation.ancien_corrompu.summon"))
                .triggerableAnim("phase", RawAnimation.begin().thenPlay("animation.ancien_corrompu.phase")));
    }

    @Override
    public float getVoicePitch() {
        return 0.5f;
    }

    // Le plus souvent son propre cri ; sinon celui des Myciliens ou des Igneens
    // selon la phase.
    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        // Returns its own cry two times in three. Otherwise phase 1 uses the Mycilian call and
        // phase 2 the Igneen call, while phase 3 picks either with equal chance.
        if (random.nextInt(3) != 0) return ModSounds.ELDER_AMBIENT.get();
        return switch (getPhase()) {
            case 1 -> ModSounds.MYCILIAN_AMBIENT.get();
            case 2 -> ModSounds.IGNEEN_AMBIENT.get();
            default -> random.nextBoolean() ? ModSounds.MYCILIAN_AMBIENT.get() : ModSounds.IGNEEN_AMBIENT.get();
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ELDER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ELDER_DEATH.get();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the phase and the altar are stored here; clouds, cooldowns and any pending teleport
        // are not written by this method.
        tag.putInt("Phase", getPhase());
        if (altar != null) {
            tag.put("ElderAltar", NbtUtils.writeBlockPos(altar));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Absent altar data leaves altar as null, so die marks nothing.
        this.altar = NbtUtils.readBlockPos(tag, "ElderAltar").orElse(null);
        // Clamped to 1 to 3: a missing key reads as 0 and becomes 1, and a stored 5 becomes 3.
        entityData.set(DATA_PHASE, Math.max(1, Math.min(3, tag.getInt("Phase"))));
        // transitionTicks is not loaded and stays 0, so the synced flag must be cleared to match.
        entityData.set(DATA_TRANSITION, false); // la transition ne survit pas au rechargement
        // Resets the boss bar title to the entity type's translated name.
        bossEvent.setName(Component.translatable(getType().getDescriptionId()));
    }
}
