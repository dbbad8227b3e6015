/*
 * Runs a dungeon boss that starts asleep: she is built with AI off and cannot be damaged, and
 * awaken() sets both a server field and a synced flag. The client reads that flag for animation,
 * ambient sound and damage checks. A spawn by any reason other than structure generation calls
 * awaken() at once. Once awake, each server aiStep resolves pending spore falls, checks health
 * thresholds that summon tagged cave spiders and add speed, then runs three cooldown attacks
 * against the current target. The awake and phase flags are saved and restored so a reloaded boss
 * keeps its state, and the boss bar is passed to ProximityBossBar each server AI step.
 */
package com.sydaza.sydaza.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Reine Mycilienne — le boss de donjon. Trois phases :
 *
 * <ul>
 *   <li><b>Phase 1 (100–66%)</b> — rafales de spores empoisonnees autour d'elle, eclairs en
 *       ligne de mire, pluies de spores annoncees quand la cible reste hors d'atteinte.</li>
 *   <li><b>Phase 2 (66–33%)</b> — elle invoque trois araignees des cavernes.</li>
 *   <li><b>Phase 3 (&lt;33%)</b> — elle invoque quatre araignees, accelere, et ses attaques
 *       reviennent plus souvent.</li>
 * </ul>
 *
 * Ne despawn pas, barre de boss de proximite.
 */
public class SporeQueenEntity extends Monster implements GeoEntity {

    /**
     * Identifier of the phase 3 speed modifier; checkPhases tests for it before adding, so the
     * bonus is never added twice to the same attribute instance.
     */
    private static final ResourceLocation ENRAGE_ID =
            ResourceLocation.fromNamespaceAndPath("sydaza", "queen_enrage");

    /** Tag des minions invoques — sert au plafond par recherche. */
    public static final String MINION_TAG = "queen_minion";

    // ---------------------------------------------------------------------
    // État
    // ---------------------------------------------------------------------

    private static final EntityDataAccessor<Boolean> DATA_AWAKE =
            SynchedEntityData.defineId(SporeQueenEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Loops chosen by the locomotion controller: SLEEP while the synced awake flag is false,
     * otherwise WALK or IDLE depending on movement.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.mycilien.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.mycilien.walk");
    private static final RawAnimation SLEEP = RawAnimation.begin().thenLoop("animation.mycilien.sleep");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Purple bar in ten notches, titled with the display name at construction; setCustomName and
     * readAdditionalSaveData retitle it when the name changes.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Server-side copy of the awake state, read by aiStep and awaken, while clients read
     * DATA_AWAKE; awaken and readAdditionalSaveData set both together so the two never disagree.
     */
    private boolean awakened;
    /**
     * Phase flags only ever change from false to true, in checkPhases, and they are saved, so a
     * reloaded boss does not summon again for a threshold she already passed.
     */
    private boolean phase2;
    private boolean phase3;

    /**
     * Tick cooldowns that only count down in aiStep while a living target exists, so the first
     * burst comes at least 100 ticks and the first bolt at least 60 ticks after a target is
     * acquired.
     */
    private int burstCooldown = 100;
    private int boltCooldown = 60;
    /** Ticks d'affilee sans qu'elle puisse atteindre/voir sa cible — declenche la pluie de spores. */
    private int unreachableTicks;
    /**
     * Starts at 0, so the first spore fall can be marked on the tick unreachableTicks reaches 100.
     */
    private int sporeFallCooldown;

    /** Zones telegraphees d'une pluie de spores (zone dangereuse sous la cible). */
    private final List<SporeFall> sporeFalls = new ArrayList<>();

    /**
     * One telegraphed impact: pos is fixed when the fall is marked, so a target that walks away
     * dodges it, and ticks counts down to the impact in tickSporeFalls.
     */
    private static final class SporeFall {
        final net.minecraft.world.phys.Vec3 pos;
        int ticks;
        SporeFall(net.minecraft.world.phys.Vec3 pos, int ticks) {
            this.pos = pos;
            this.ticks = ticks;
        }
    }

    // ---------------------------------------------------------------------

    public SporeQueenEntity(EntityType<? extends SporeQueenEntity> type, Level level) {
        super(type, level);
        this.xpReward = 500;
        this.setNoAi(true); // immobile jusqu'a l'eveil
        // Keeps her in the world; removeWhenFarAway and shouldDespawnInPeaceful also return false
        // for the same reason.
        this.setPersistenceRequired();
    }

    /**
     * Base stats for the entity type; phase 3 adds a flat 0.06 to the 0.27 movement speed, giving
     * 0.33.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
                .add(Attributes.ARMOR, 9.0D);
    }

    /**
     * These goals only run after awaken calls setNoAi(false); targeting first answers whoever hurt
     * her, then looks for the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Reads the synced flag rather than the field, so it gives the same answer on client and
     * server.
     */
    public boolean isAwakened() {
        return this.entityData.get(DATA_AWAKE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to asleep; only awaken and readAdditionalSaveData set it.
        builder.define(DATA_AWAKE, false);
    }

    // ---------------------------------------------------------------------
    // Animations
    // ---------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Four-tick blend between loops; the sleep check comes before movement, so a sleeping
        // queen that gets pushed keeps the sleep pose.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            if (!isAwakened()) {
                return state.setAndContinue(SLEEP);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The action controller plays nothing by itself (STOP) and only runs the three one-shot
        // clips started by name through triggerAnim from swing, sporeBurst and markSporeFall, so
        // any new trigger must use one of these names.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.mycilien.attack"))
                .triggerableAnim("cast", RawAnimation.begin().thenPlay("animation.mycilien.cast"))
                .triggerableAnim("burst", RawAnimation.begin().thenPlay("animation.mycilien.burst")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /** Chaque coup porté joue la bonne animation selon la portée (melee / lancer de spores). */
    @Override
    public void swing(InteractionHand hand, boolean updateSelf) {
        super.swing(hand, updateSelf);
        // Animation triggers are sent from the server only; with no target the distance test fails
        // and cast plays, so a target at 3.5 blocks gives attack and one at 10 blocks gives cast.
        if (!this.level().isClientSide) {
            net.minecraft.world.entity.LivingEntity target = this.getTarget();
            boolean close = target != null && this.distanceTo(target) < 4.0F;
            this.triggerAnim("action", close ? "attack" : "cast");
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Endormie : intouchable, sauf pour les degats qui contournent l'invulnerabilite.
        if (!this.isAwakened() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    // ---------------------------------------------------------------------
    // Logique
    // ---------------------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();

        // The client only spawns ambient spore particles, on about one tick in three, and returns
        // before any combat logic.
        if (this.level().isClientSide) {
            // ambiance permanente : un souffle de spores l'entoure
            if (this.random.nextInt(3) == 0) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                        this.getRandomX(1.0D), this.getY() + 0.2D + this.random.nextDouble() * 3.0D, this.getRandomZ(1.0D),
                        0.0D, 0.02D, 0.0D);
            }
            return;
        }

        if (!this.awakened) {
            return; // endormie : ni reflexes ni attaques
        }

        // Pending falls resolve before the target check, so a fall already marked still lands and
        // hurts players even after the target is lost or dead.
        tickSporeFalls();

        // ---- phases ----
        if (this.tickCount % 10 == 0) {
            // Health is sampled every 10 ticks, so a summon can come up to 9 ticks after the
            // damage that crossed a threshold.
            checkPhases();
        }

        net.minecraft.world.entity.LivingEntity target = this.getTarget();
        // Losing the target resets the out-of-reach counter and returns before every cooldown,
        // which stay frozen until a new target exists.
        if (target == null || !target.isAlive()) {
            this.unreachableTicks = 0;
            return;
        }

        // cible hors de portee de melee et d'eclair : le compteur d'inaccessibilite monte
        boolean meleeRange = this.distanceTo(target) < 4.0F;
        // Reachable means under 4 blocks, or under 24 blocks with line of sight; a player 30
        // blocks away, or one 10 blocks away behind a wall, adds one tick to the counter.
        boolean rangedOk = this.distanceTo(target) < 24.0F && this.hasLineOfSight(target);
        if (meleeRange || rangedOk) {
            this.unreachableTicks = 0;
        } else {
            this.unreachableTicks++;
        }

        // ---- pluie de spores : zone dangereuse annoncee sous la cible (esquivable) ----
        if (this.sporeFallCooldown > 0) {
            this.sporeFallCooldown--;
        } else if (this.unreachableTicks >= 100) {
            if (this.unreachableTicks >= 260) {
                // cible inaccessible trop longtemps : elle s'enfonce dans le sol pres d'elle
                if (!burrowTowards(target)) {
                    spidersFromTheWalls(target); // pas de place pour ressortir -> les araignees
                }
                // Setting the counter back to 100 rather than 0 keeps spore falls coming on their
                // cooldown, while another 160 ticks are needed before the next burrow attempt.
                this.unreachableTicks = 100;
            }
            markSporeFall(target);
            // The fall is marked under the target even after a burrow, and phase 3 shortens the
            // gap between falls from 100 to 70 ticks.
            this.sporeFallCooldown = this.phase3 ? 70 : 100;
        }

        // ---- rafale de spores : champ empoisonnant autour d'elle ----
        if (this.burstCooldown > 0) {
            this.burstCooldown--;
        } else if (this.distanceTo(target) < 9.0F) {
            sporeBurst();
            this.burstCooldown = this.phase3 ? 90 : 140;
        }

        // ---- eclair florissant : trait d'energie en ligne de mire, longue portee ----
        if (this.boltCooldown > 0) {
            this.boltCooldown--;
        } else if (this.distanceTo(target) > 3.0F && this.distanceTo(target) < 24.0F
                && this.hasLineOfSight(target)) {
            // Fires only when the target is beyond 3 and under 24 blocks with line of sight; phase
            // 3 then resets the cooldown to 35 ticks instead of 55.
            fireBolt(target);
            this.boltCooldown = this.phase3 ? 35 : 55;
        }
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(
            net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.MobSpawnType spawnType,
            @Nullable net.minecraft.world.entity.SpawnGroupData spawnGroupData) {
        net.minecraft.world.entity.SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType,
                spawnGroupData);
        // hors generation de structure : deja eveillee ; dans la structure du donjon :
        // endormie jusqu'a l'appel d'awaken()
        if (spawnType != net.minecraft.world.entity.MobSpawnType.STRUCTURE) {
            awaken();
        }
        return data;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Passes the bar, this boss and a range of 48 to ProximityBossBar on each server AI step.
        ProximityBossBar.update(this.bossEvent, this, 48);
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Clears the bar through the same helper for every removal reason, whether she died or was
        // unloaded.
        ProximityBossBar.clear(this.bossEvent);
    }

    /** Reveil : active l'IA, rugit et previent les joueurs proches. */
    public void awaken() {
        // A repeated call returns here, so the roar, the messages and the calendar note happen
        // once per awakening.
        if (this.awakened) {
            return;
        }
        this.awakened = true;
        // The field drives server logic and the synced flag drives clients; setting only one would
        // leave them disagreeing about whether she is awake.
        this.entityData.set(DATA_AWAKE, true);
        this.setNoAi(false);
        this.playSound(ModSounds.QUEEN_ROAR.get(), 2.0F, 1.0F);
        for (Player nearby : this.level().players()) {
            // Compares squared distance with 60 * 60 = 3600, so players within 60 blocks get the
            // action-bar message.
            if (nearby.distanceToSqr(this) < 60 * 60) {
                nearby.displayClientMessage(
                        Component.translatable("message.sydaza.queen_awakens"), true);
            }
        }
        // le reveil est consigne au calendrier
        if (this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            // On a server level, builds a BOSS note tied to the MYCILIAN faction, her display name
            // and her block position, then records it.
            com.sydaza.sydaza.calendar.Calendar
                    .note(com.sydaza.sydaza.calendar.CalendarType.BOSS)
                    .people(com.sydaza.sydaza.colony.Faction.MYCILIAN)
                    .title(this.getDisplayName()).detail(Component.translatable("message.sydaza.queen_awakens"))
                    .at(sl, this.blockPosition())
                    .record(sl);
        }
    }

    private void checkPhases() {
        // Fraction of health left. With 300 max health, 198 gives 0.66 and starts phase 2, and 99
        // gives 0.33 and starts phase 3. A single large hit can cross both in one check, which
        // then runs both summons in order.
        float hp = this.getHealth() / this.getMaxHealth();
        if (!this.phase2 && hp <= 0.66F) {
            this.phase2 = true;
            summonMinions(3);
        }
        if (!this.phase3 && hp <= 0.33F) {
            this.phase3 = true;
            summonMinions(4);
            net.minecraft.world.entity.ai.attributes.AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            // The hasModifier test stops the speed bonus from stacking on an instance that already
            // carries it.
            if (speed != null && !speed.hasModifier(ENRAGE_ID)) {
                speed.addPermanentModifier(new AttributeModifier(ENRAGE_ID, 0.06D,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /** Rafale de spores : poison + confusion sur les joueurs proches. */
    private void sporeBurst() {
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) {
            return;
        }
        this.triggerAnim("action", "burst");
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                this.getX(), this.getY() + 1.2D, this.getZ(), 120, 3.5D, 1.2D, 3.5D, 0.02D);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SPORE_BLOSSOM_AIR,
                this.getX(), this.getY() + 1.2D, this.getZ(), 60, 3.0D, 1.0D, 3.0D, 0.01D);
        sl.playSound(null, this.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 1.5F, 0.6F);
        // Hits every player within 7 blocks of her bounding box who is not a spectator or in
        // creative, not only the target. Each gets 100 ticks of poison, 140 ticks of nausea and 3
        // magic damage credited to her.
        for (Player player : sl.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(7.0D))) {
            if (player.isSpectator() || player.isCreative()) continue;
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 140, 0));
            player.hurt(sl.damageSources().indirectMagic(this, this), 3.0F);
        }
    }

    /** Eclair florissant : trait magique instantane de longue portee (en ligne de mire). */
    private void fireBolt(net.minecraft.world.entity.LivingEntity target) {
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) {
            return;
        }
        // swing chooses the attack or cast clip from the target distance, so the bolt reuses that
        // animation logic.
        this.swing(InteractionHand.MAIN_HAND);
        net.minecraft.world.phys.Vec3 from = this.getEyePosition();
        net.minecraft.world.phys.Vec3 delta = target.getEyePosition().subtract(from);
        // Three particle points per block, with at least 2 steps; a target 10 blocks away gives 30
        // steps and 31 points, and spores are added on the 16 even indices.
        int steps = Math.max(2, (int) (delta.length() * 3));
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 p = from.add(delta.scale((double) i / steps));
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            if (i % 2 == 0) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE, p.x, p.y, p.z, 2, 0.1D, 0.1D, 0.1D, 0.0D);
            }
        }
        sl.playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0F, 0.7F);
        // The damage is instant and nothing along the path can block it; line of sight was already
        // checked in aiStep.
        target.hurt(sl.damageSources().indirectMagic(this, this), 7.0F);
    }

    /** Marque une pluie de spores sous la cible : zone annoncee 1,5s avant qu'elle tombe. */
    private void markSporeFall(net.minecraft.world.entity.LivingEntity target) {
        // 30 ticks is 1.5 seconds at 20 ticks per second; the position is taken now and does not
        // follow the target.
        this.sporeFalls.add(new SporeFall(target.position(), 30));
        this.triggerAnim("action", "cast");
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.5F, 0.7F);
        if (target instanceof Player player) {
            player.displayClientMessage(
                    Component.translatable("message.sydaza.queen_spore_fall"), true);
        }
    }

    private void tickSporeFalls() {
        // Runs on the server only, and skips making an iterator when nothing is pending.
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl) || this.sporeFalls.isEmpty()) {
            return;
        }
        // An explicit iterator lets finished falls be removed during the loop.
        java.util.Iterator<SporeFall> it = this.sporeFalls.iterator();
        while (it.hasNext()) {
            SporeFall fall = it.next();
            // The count drops before the checks, so a fall made with 30 shows its telegraph at 27,
            // 24 and so on down to 0, ten bursts in all, and lands on the tick it reaches 0.
            fall.ticks--;
            if (fall.ticks % 3 == 0) { // telegraphe visible : colonne de spores au-dessus de la zone
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                        fall.pos.x, fall.pos.y + 2.6D, fall.pos.z, 10, 1.2D, 0.2D, 1.2D, 0.0D);
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SPORE_BLOSSOM_AIR,
                        fall.pos.x, fall.pos.y + 0.1D, fall.pos.z, 4, 1.2D, 0.0D, 1.2D, 0.0D);
            }
            if (fall.ticks > 0) {
                continue;
            }
            it.remove();
            // la pluie s'abat : readable (explosion de spores visible) et dodge-able (1,5s)
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                    fall.pos.x, fall.pos.y + 1.2D, fall.pos.z, 80, 1.3D, 1.2D, 1.3D, 0.05D);
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FALLING_SPORE_BLOSSOM,
                    fall.pos.x, fall.pos.y + 2.4D, fall.pos.z, 40, 1.3D, 0.2D, 1.3D, 0.0D);
            sl.playSound(null, net.minecraft.core.BlockPos.containing(fall.pos),
                    SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0F, 0.5F);
            // touche la cible et les joueurs dans la zone, pas les autres creatures
            net.minecraft.world.entity.LivingEntity target = this.getTarget();
            // The target is read when the fall lands, not when it was marked. The box around the
            // marked point reaches 2.2 blocks sideways and 3 blocks up and down, a zone of 4.4 by
            // 6 by 4.4 blocks. Each player in it, other than spectators and creative players, and
            // that target take 80 ticks of poison and 5 damage.
            for (net.minecraft.world.entity.LivingEntity victim : sl.getEntitiesOfClass(
                    net.minecraft.world.entity.LivingEntity.class,
                    new net.minecraft.world.phys.AABB(fall.pos, fall.pos).inflate(2.2D, 3.0D, 2.2D),
                    e -> e.isAlive() && (e == target || e instanceof Player))) {
                if (victim instanceof Player p && (p.isSpectator() || p.isCreative())) continue;
                victim.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
                victim.hurt(sl.damageSources().indirectMagic(this, this), 5.0F);
            }
        }
    }

    /**
     * Elle s'enfonce dans le sol et ressort pres de la cible : jusqu'a 10 essais de
     * teleportation dans un carre de 6 blocs centre sur la cible.
     */
    private boolean burrowTowards(net.minecraft.world.entity.LivingEntity target) {
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) {
            return false;
        }
        // The origin is saved before teleporting, so the mycelium burst marks the spot she left
        // and the spore burst marks where she came out.
        double ox = this.getX();
        double oy = this.getY();
        double oz = this.getZ();
        for (int i = 0; i < 10; i++) {
            // Offsets span -3 to +3 blocks on x and z around the target, at the target's height.
            double tx = target.getX() + (this.random.nextDouble() - 0.5D) * 6.0D;
            double tz = target.getZ() + (this.random.nextDouble() - 0.5D) * 6.0D;
            // A refused spot moves nothing and the loop tries another; after 10 refusals this
            // returns false and the caller sends spiders instead.
            if (!randomTeleport(tx, target.getY(), tz, false)) {
                continue;
            }
            sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.MYCELIUM.defaultBlockState()),
                    ox, oy + 0.2D, oz, 60, 1.0D, 0.2D, 1.0D, 0.1D);            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                    this.getX(), this.getY() + 1.0D, this.getZ(), 80, 1.0D, 1.5D, 1.0D, 0.05D);
            sl.playSound(null, this.blockPosition(), SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.2F, 1.2F);
            // Stops any path planned from the old spot, which no longer fits her new position.
            this.getNavigation().stop();
            return true;
        }
        return false;
    }

    /**
     * Fait surgir jusqu'a 2 araignees des cavernes autour de la cible, tant que moins de 8
     * minions sont deja presents. Si la place manque, elles apparaissent sur la cible.
     */
    private void spidersFromTheWalls(net.minecraft.world.entity.LivingEntity target) {
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) {
            return;
        }
        // Counts tagged cave spiders within 30 blocks of the target, not of the queen as
        // summonMinions does.
        int owned = sl.getEntitiesOfClass(net.minecraft.world.entity.monster.CaveSpider.class,
                target.getBoundingBox().inflate(30.0D),
                e -> e.getTags().contains(MINION_TAG)).size();
        // At most two spiders, and never past 8 counted minions: with 6 present she adds two, with
        // 7 one, with 8 none. A null spawn still uses up one of the tries.
        for (int i = 0; i < 2 && owned + i < 8; i++) {
            net.minecraft.world.entity.monster.CaveSpider spider =
                    net.minecraft.world.entity.EntityType.CAVE_SPIDER.create(sl);
            if (spider == null) {
                continue;
            }
            // position au hasard a 1,5 bloc de la cible
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            spider.moveTo(target.getX() + Math.cos(angle) * 1.5D, target.getY(),
                    target.getZ() + Math.sin(angle) * 1.5D, this.random.nextFloat() * 360.0F, 0.0F);
            // If the ring spot is blocked, the spider goes to the target's own position, which is
            // not checked again.
            if (!sl.noCollision(spider)) {
                // pas de place : elle apparait sur la position de la cible
                spider.moveTo(target.getX(), target.getY(), target.getZ(),
                        this.random.nextFloat() * 360.0F, 0.0F);
            }
            // Each spider is finalized as MOB_SUMMONED before it is added. It is then tagged so
            // later counts find it, and it is aimed straight at the target.
            spider.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spider.blockPosition()),
                    net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
            spider.addTag(MINION_TAG);
            spider.setTarget(target);
            sl.addFreshEntity(spider);
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.WARPED_SPORE,
                    spider.getX(), spider.getY() + 0.3D, spider.getZ(), 20, 0.4D, 0.3D, 0.4D, 0.02D);
        }
        // The sound plays after the loop even when the cap let no spider spawn.
        sl.playSound(null, target.blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    /** Invoque des araignees des cavernes autour de la reine, sauf si 8 minions sont deja proches. */
    private void summonMinions(int count) {
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) {
            return;
        }
        // Counts tagged spiders within 30 blocks of the queen.
        List<net.minecraft.world.entity.monster.CaveSpider> mine =
                sl.getEntitiesOfClass(net.minecraft.world.entity.monster.CaveSpider.class,
                        this.getBoundingBox().inflate(30.0D),
                        e -> e.getTags().contains(MINION_TAG));
        // The cap is checked once before the loop, so with 7 minions present a phase 3 summon of 4
        // still adds all 4, reaching 11.
        if (mine.size() >= 8) {
            return;
        }
        sl.playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5F, 0.5F);
        for (int i = 0; i < count; i++) {
            net.minecraft.world.entity.monster.CaveSpider spider =
                    net.minecraft.world.entity.EntityType.CAVE_SPIDER.create(sl);
            if (spider == null) {
                continue;
            }
            // Each spider is placed on a 3-block circle around her at a random angle and at her
            // height, with no collision check.
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            spider.moveTo(this.getX() + Math.cos(angle) * 3.0D, this.getY(),
                    this.getZ() + Math.sin(angle) * 3.0D, this.random.nextFloat() * 360.0F, 0.0F);
            spider.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spider.blockPosition()),
                    net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
            spider.addTag(MINION_TAG);
            // Spiders take her current target, which may be null if she has none.
            spider.setTarget(this.getTarget());
            sl.addFreshEntity(spider);
        }
        for (Player nearby : sl.players()) {
            // Squared distance against 40 * 40, so players within 40 blocks see the summon
            // message.
            if (nearby.distanceToSqr(this) < 40 * 40) {
                nearby.displayClientMessage(
                        Component.translatable("message.sydaza.queen_summons"), true);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Bossbar
    // ---------------------------------------------------------------------

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Also removes the player from the bar as soon as their client stops tracking her.
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // getDisplayName returns the custom name when one is set, so the bar title follows
        // renames.
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", this.awakened);
        tag.putBoolean("Phase2", this.phase2);
        tag.putBoolean("Phase3", this.phase3);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as false, so a tag without them loads her asleep and in phase 1.
        this.awakened = tag.getBoolean("Awakened");
        this.phase2 = tag.getBoolean("Phase2");
        this.phase3 = tag.getBoolean("Phase3");
        // Restores the synced flag and the AI switch from the saved flag. This overrides the NoAI
        // value read by the super call, so a sleeping boss reloads inert and an awake one resumes
        // fighting.
        this.entityData.set(DATA_AWAKE, this.awakened);
        this.setNoAi(!this.awakened);
        if (this.hasCustomName()) {
            this.bossEvent.setName(this.getDisplayName());
        }
    }

    /**
     * Distance never despawns her, whatever the distance to the closest player.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public float getVoicePitch() {
        // Lower than the default pitch, applied to her sounds.
        return 0.55F;
    }

    // ---------------------------------------------------------------------
    // Sons
    // ---------------------------------------------------------------------

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return this.isAwakened() ? ModSounds.QUEEN_AMBIENT.get() : null; // endormie : le silence
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSounds.QUEEN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.QUEEN_DEATH.get();
    }
}
