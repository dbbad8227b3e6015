/*
 * Defines an elite hostile cave monster with a GeckoLib model and a boss bar shown to nearby
 * players. Each server AI tick first refreshes the boss bar and then runs an area slam when the
 * target is within 5 blocks. It then calls tickStoneSpike, which raises a delayed stone spike
 * under a target that stays above the guardian. The slam and spike keep separate cooldowns, and a
 * pending spike pauses the spike's perch tracking. Both attacks share the "action" animation
 * controller, and the boss bar is cleared when the entity is removed.
 */
package com.sydaza.sydaza.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Gardien de caverne : elite cavernicole (Geckolib) avec barre de boss de proximite,
 * frappe de zone au contact et stalagmites contre les cibles perchees.
 */
public class CaveGuardianEntity extends Monster implements GeoEntity {

    /**
     * Looping clips chosen by the "locomotion" controller according to whether the guardian is
     * moving.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.gardien.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.gardien.walk");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Purple progress boss bar titled by a translation key. It is refreshed through
     * ProximityBossBar.update on every server AI tick and released through ProximityBossBar.clear
     * in remove.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.translatable("entity.sydaza.gardien_de_caverne"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /** cadence de la frappe de zone (fracas) */
    private int slamCooldown = 100;

    /** temps passe par la cible en hauteur et cooldown de la stalagmite */
    private int perchedTicks;
    /**
     * Ticks until another spike may be launched. It is set to 80 on launch and counts down only
     * while no spike is pending, because the pending branch returns before the decrement.
     */
    private int spikeCooldown;
    /** stalagmite en formation (position du piege, null = aucune) */
    @Nullable private Vec3 spikePos;
    /**
     * Countdown to impact for the pending spike, starting at 25. It is only meaningful while
     * spikePos is non-null.
     */
    private int spikeTicks;

    public CaveGuardianEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Tank profile: 160 health, 8 armor and 0.8 knockback resistance, with a slow 0.26 speed
        // and a 20-block follow range.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 2 melee chase at speed 1.0; false means the chase does not continue once the
        // target is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliating against whoever hurt it (priority 1) takes precedence over seeking the
        // nearest visible player (priority 2).
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        // The vanilla server AI step runs before the custom attacks, so they act on the target
        // chosen this tick.
        super.customServerAiStep();
        ProximityBossBar.update(this.bossBar, this);
        // The initial 100 delays the first slam by 100 server AI ticks after spawn.
        if (this.slamCooldown > 0) this.slamCooldown--;
        LivingEntity target = this.getTarget();
        // frappe de zone quand la cible est au contact (~5 blocs)
        if (this.slamCooldown <= 0 && target != null
                && this.distanceToSqr(target) < 25.0 && this.level() instanceof ServerLevel level) {
            // After a slam the cooldown becomes 120, so slams happen at most once every 120 ticks
            // while the squared distance stays under 25, i.e. within 5 blocks.
            this.slamCooldown = 120;
            this.triggerAnim("action", "slam");
            // Passing a null player broadcasts the low-pitched explosion sound to everyone in
            // range.
            level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 0.8f, 0.6f);
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    this.getX(), this.getY() + 0.1, this.getZ(), 60, 2.0, 0.1, 2.0, 0.15);
            // fracas : chaque creature dans le cercle (hors gardiens) est blessee et projetee
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(4.0, 1.0, 4.0),
                    e -> e != this && !(e instanceof CaveGuardianEntity))) {
                // Knockback is applied only if hurt accepts the 7 damage; a victim that rejects
                // the hit is not pushed.
                if (victim.hurt(this.damageSources().mobAttack(this), 7.0f)) {
                    // Pushes the victim away from the guardian's centre with 0.9 of the unit
                    // direction horizontally plus a fixed 0.5 upward.
                    Vec3 away = victim.position().subtract(this.position()).normalize();
                    victim.push(away.x * 0.9, 0.5, away.z * 0.9);
                    // Marks the victim's velocity as changed so the push is sent to clients.
                    victim.hurtMarked = true;
                }
            }
        }
        // Runs every tick after the slam check, with the same target, which may be null.
        tickStoneSpike(target);
    }

    /** la cible perchee au-dessus du gardien est visee par une stalagmite qui
     *  perce le sol — temps d'alerte au sol, puis impact et projection. */
    private void tickStoneSpike(@Nullable LivingEntity target) {
        // Particles and damage need a ServerLevel, so nothing happens client-side.
        if (!(this.level() instanceof ServerLevel level)) return;
        // While a spike is pending, only its countdown runs; perch tracking and spikeCooldown stay
        // frozen until impact.
        if (this.spikePos != null) {
            this.spikeTicks--;
            // A warning burst plays every third tick. Starting from 25, the decremented values 24,
            // 21, … down to 0 give nine bursts, the last on the impact tick.
            if (this.spikeTicks % 3 == 0) {
                level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        this.spikePos.x, this.spikePos.y + 0.1, this.spikePos.z, 8, 0.6, 0.0, 0.6, 0.05);
            }
            if (this.spikeTicks <= 0) {
                // The position is copied and the field cleared before the impact effects, so the
                // next tick goes back to perch tracking.
                Vec3 at = this.spikePos;
                this.spikePos = null;
                level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        at.x, at.y + 1.0, at.z, 50, 0.4, 1.2, 0.4, 0.2);
                level.playSound(null, BlockPos.containing(at), SoundEvents.DRIPSTONE_BLOCK_BREAK,
                        SoundSource.HOSTILE, 1.4f, 0.6f);
                // The hit box spans 1.2 blocks horizontally and 2 blocks vertically around the
                // point fixed at launch, so a target that has moved away escapes.
                for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(1.2, 2.0, 1.2),
                        e -> e != this && !(e instanceof CaveGuardianEntity))) {
                    if (victim.hurt(this.damageSources().mobAttack(this), 6.0f)) {
                        // Direction is taken from the guardian, with the vertical component zeroed
                        // so the push is horizontal apart from the fixed lift.
                        Vec3 away = victim.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
                        // A victim almost directly above the guardian gives a near-zero vector; it
                        // then gets only the 0.8 upward push instead of normalising a zero length.
                        away = away.lengthSqr() > 1.0E-4 ? away.normalize() : Vec3.ZERO;
                        victim.push(away.x * 0.6, 0.8, away.z * 0.6);
                        victim.hurtMarked = true;
                    }
                }
            }
            return;
        }
        if (this.spikeCooldown > 0) this.spikeCooldown--;
        // Perched means alive, more than 1.5 blocks above the guardian's feet, and between 3 and
        // 20 blocks away (squared distance 9 to 400).
        boolean perched = target != null && target.isAlive()
                && target.getY() > this.getY() + 1.5
                && this.distanceToSqr(target) > 9.0 && this.distanceToSqr(target) < 400.0;
        // Any tick that fails the test resets the count, so 40 consecutive perched ticks are
        // needed.
        this.perchedTicks = perched ? this.perchedTicks + 1 : 0;
        // If the cooldown is still running at 40 ticks, perchedTicks keeps climbing and the spike
        // fires on the first tick the cooldown reaches 0.
        if (perched && this.perchedTicks >= 40 && this.spikeCooldown <= 0) {
            this.spikeCooldown = 80;
            this.perchedTicks = 0;
            // Aims at where the target stands at launch; the spot is not updated afterwards.
            this.spikePos = target.position();
            this.spikeTicks = 25; // ~1,2 s d'alerte avant l'impact
            // Reuses the slam clip as the wind-up animation.
            this.triggerAnim("action", "slam");
            level.playSound(null, this.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK,
                    SoundSource.HOSTILE, 1.2f, 0.5f);
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    this.getX(), this.getY() + 0.1, this.getZ(), 30, 1.0, 0.1, 1.0, 0.1);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Clears the boss bar after removal for any reason, such as death, despawn or unload.
        ProximityBossBar.clear(this.bossBar);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        // Always despawnable when far from players.
        return true;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Iron golem step at full volume and lowered pitch 0.7.
        this.playSound(SoundEvents.IRON_GOLEM_STEP, 1.0f, 0.7f);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // As with the slam, the clip is triggered only on the server.
        if (!this.level().isClientSide) {
            this.triggerAnim("action", "attack");
        }
        return super.doHurtTarget(target);
    }

    // --- animations ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "locomotion", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // A stopped handler, so only the triggered "attack" and "slam" clips play on this
        // controller.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.gardien.attack"))
                .triggerableAnim("slam", RawAnimation.begin().thenPlay("animation.gardien.slam")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
