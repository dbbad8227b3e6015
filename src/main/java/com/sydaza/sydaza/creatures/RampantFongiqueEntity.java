/*
 * Defines a hostile mob that leaves shrinking Fungal Fatigue clouds behind it as it walks, gives
 * the same effect with melee hits, and spits spores at targets more than 3 and less than 10 blocks
 * away. aiStep spawns the trail clouds on the server, sporeCloud builds every cloud, and the inner
 * spit goal reuses sporeCloud at the target's feet. Animation runs through two GeckoLib
 * controllers: one loops walk or idle, the other plays attack or spew only when doHurtTarget or
 * the spit goal triggers them. The mob itself refuses Fungal Fatigue.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.food.ModEffects;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * rampant_fongique — monstre fongique qui laisse dans sa trace des nuages d'Épuisement
 * fongique et crache des spores sur sa cible à distance.
 */
public class RampantFongiqueEntity extends Monster implements GeoEntity {

    /**
     * Prefix passed to CreatureAllies with each animation name.
     */
    private static final String ID = "rampant_fongique";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public RampantFongiqueEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience granted when the mob is killed by a player.
        this.xpReward = 8;
    }

    /**
     * Monster.createMonsterAttributes supplies the base values and these entries override them;
     * the follow range of 20 bounds how far targets are tracked.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 20.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers have priority. The spit goal (2) and melee (3) both claim MOVE and LOOK,
        // so once the spit goal can start it takes over from melee.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SpewSporesGoal());
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation against an attacker comes first, then the nearest player; the true argument
        // makes that search require line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Trail clouds are server-only and stop once the mob dies.
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        // En marchant, un nuage d'épuisement fongique dans sa trace. Pas de nouveau nuage
        // s'il en a déjà posé un tout près : une traînée, pas un amas.
        if (tickCount % 15 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.0004D && onGround()) {
            // Every 15 ticks, while on the ground and moving faster than 0.02 blocks per tick
            // horizontally (0.0004 is 0.02 squared), the box around the mob, widened by 1.5
            // sideways and 1 vertically, is searched for a cloud this mob owns.
            boolean claque = !level.getEntitiesOfClass(AreaEffectCloud.class,
                    getBoundingBox().inflate(1.5D, 1.0D, 1.5D),
                    c -> c.getOwner() == this).isEmpty();
            if (!claque) {
                // A radius of 1.2 over 80 ticks shrinks by 0.015 per tick and reaches zero as the
                // duration ends.
                sporeCloud(level, position(), 1.2F, 80);
            }
        }
    }

    /** Nuage d'effet d'Épuisement fongique qui rétrécit jusqu'à disparaître. */
    private void sporeCloud(ServerLevel level, Vec3 at, float radius, int duration) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z);
        // The owner is what lets aiStep recognise its own clouds nearby.
        cloud.setOwner(this);
        cloud.setRadius(radius);
        // A negative growth of radius/duration per tick brings the radius to zero at the last
        // tick, e.g. 1.8 over 100 ticks loses 0.018 each tick.
        cloud.setRadiusPerTick(-radius / duration);
        // No wait time, so the cloud affects entities from its first tick.
        cloud.setWaitTime(0);
        cloud.setDuration(duration);
        // Each entity the cloud touches gets 120 ticks of Fungal Fatigue at amplifier 0.
        cloud.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 120, 0));
        level.addFreshEntity(cloud);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Triggered from the server side only.
        if (!level().isClientSide) {
            triggerAnim("action", "attack");
        }
        // The animation plays even when the hit fails, since it fires before super.doHurtTarget.
        boolean hit = super.doHurtTarget(target);
        // Only a landed hit on a living target adds 100 ticks of Fungal Fatigue, with this mob as
        // the source.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 100, 0), this);
        }
        return hit;
    }

    /** Ses propres spores ne l'endorment pas. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Fungal Fatigue is refused before the vanilla checks run, so its own clouds and spit
        // never affect it.
        return !effect.is(ModEffects.FUNGAL_FATIGUE) && super.canBeAffected(effect);
    }

    @Override
    public float getVoicePitch() {
        // The difference of two uniform floats lies between -1 and 1, so the pitch ranges from
        // about 0.5 to 0.7 around 0.6.
        return (random.nextFloat() - random.nextFloat()) * 0.1f + 0.6f;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Fixed volume 0.3 and pitch 0.7, whatever block is stepped on.
        playSound(SoundEvents.SILVERFISH_STEP, 0.3f, 0.7f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops walk while moving and idle otherwise, blending over 4 ticks.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Plays nothing on its own; it only runs the attack or spew animation when triggered by
        // that name.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", CreatureAllies.once(ID, "attack"))
                .triggerableAnim("spew", CreatureAllies.once(ID, "spew")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * Le rampant s'arrête face à une cible à moyenne distance et, après une courte
     * préparation, lui crache un jet de spores qui laisse un nuage d'épuisement sur elle.
     */
    private class SpewSporesGoal extends Goal {

        /**
         * Ticks left before the spit fires; zero means no windup is in progress.
         */
        private int windup;
        /**
         * Decremented only in canUse, so it counts goal evaluations rather than exact ticks; the
         * first spit needs at least 40 of them after spawn.
         */
        private int cooldown = 40;
        /**
         * Captured in canUse and kept until stop, so the spit lands on the entity chosen at the
         * start even if the mob's target changes.
         */
        private LivingEntity target;

        SpewSporesGoal() {
            // MOVE and LOOK let the goal halt navigation and face the target, displacing melee and
            // strolling while the spit winds up.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The cooldown runs down only while the goal is idle, and canUse answers false for
            // that round.
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            target = getTarget();
            if (target == null || !target.isAlive()) {
                return false;
            }
            // A squared distance between 9 and 100 means more than 3 and less than 10 blocks;
            // closer targets are left to melee.
            double d2 = distanceToSqr(target);
            return d2 > 9.0D && d2 < 100.0D && getSensing().hasLineOfSight(target);
        }

        @Override
        public boolean canContinueToUse() {
            // Continues only while windup is positive; the tick that brings it to zero fires the
            // spit, then the goal stops.
            return windup > 0 && target != null && target.isAlive();
        }

        @Override
        public void start() {
            windup = 12;
            // Stopping navigation keeps the mob still while it spits.
            getNavigation().stop();
            triggerAnim("action", "spew");
            playSound(SoundEvents.LLAMA_SPIT, 1.0F, 0.6F);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // The twelfth tick after start brings the counter to zero and fires the spit on that
            // same tick.
            if (--windup > 0) {
                return;
            }
            if (level() instanceof ServerLevel level) {
                // Starts at 60% of the mob's height and aims at the middle of the target's height.
                Vec3 from = position().add(0.0D, getBbHeight() * 0.6D, 0.0D);
                Vec3 to = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
                // One twelfth of the path; i from 1 to 12 puts a puff at each twelfth, the last
                // one on the target's centre.
                Vec3 step = to.subtract(from).scale(1.0D / 12.0D);
                // Traînée de particules du rampant jusqu'à la cible.
                for (int i = 1; i <= 12; i++) {
                    Vec3 at = from.add(step.scale(i));
                    level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                            at.x, at.y, at.z, 2, 0.1D, 0.1D, 0.1D, 0.0D);
                }
                // A larger cloud than the trail: radius 1.8, shrinking to zero over 100 ticks, at
                // the target's feet.
                sporeCloud(level, target.position(), 1.8F, 100);
                // The target also gets the effect directly, independent of the cloud.
                target.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 100, 0),
                        RampantFongiqueEntity.this);
                level.playSound(null, target.blockPosition(), SoundEvents.PUFFER_FISH_BLOW_OUT,
                        SoundSource.HOSTILE, 1.0F, 0.6F);
                // The next spit waits 80 to 119 canUse evaluations.
                cooldown = 80 + getRandom().nextInt(40);
            }
        }

        @Override
        public void stop() {
            // Both are reset so an interrupted windup does not carry over and the target reference
            // is released.
            windup = 0;
            target = null;
        }
    }
}
