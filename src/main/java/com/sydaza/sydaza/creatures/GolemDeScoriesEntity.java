/*
 * Defines a slow, heavy neutral mob animated through GeckoLib. Its only target goal is
 * retaliation, so it picks a target only after taking damage, and setAlertOthers draws nearby
 * golems of the same type into the fight. Each landed melee hit goes through doHurtTarget, which
 * starts the server-triggered attack animation, applies vanilla damage and, on success, lifts and
 * ignites the target. aiStep adds healing while in lava after the vanilla step. Two animation
 * controllers keep the looping idle and walk poses apart from the one-shot attack.
 */
package com.sydaza.sydaza.creatures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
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
 * Golem de scories — colosse lent des lacs de lave. Neutre : il ne frappe que qui l'a frappé
 * (et ses voisins de scories prennent son parti). Ses coups projettent en l'air et
 * enflamment ; la lave le soigne, l'eau le blesse.
 */
public class GolemDeScoriesEntity extends PathfinderMob implements GeoEntity {

    /**
     * The same string is passed to every loop and once call below, so all of this entity's
     * animations share it.
     */
    private static final String ID = "golem_de_scories";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");

    /**
     * One cache per instance, built from this entity and handed to GeckoLib through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public GolemDeScoriesEntity(EntityType<? extends GolemDeScoriesEntity> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    /**
     * A knockback resistance of 1.0 cancels all knockback, so the 8 armor and 60 health are never
     * offset by the golem being pushed away.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority, so swimming takes over before attacking or
        // wandering.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps chasing a target the golem can no longer see. Since only
        // HurtByTargetGoal sets targets, this goal runs only against whoever hurt it.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // setAlertOthers makes nearby mobs of the same type take the attacker as their own target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The trigger is sent only from the server. Its controller and animation names must match
        // the "action" controller and its "attack" animation registered below.
        if (!level().isClientSide) {
            triggerAnim("action", "attack");
        }
        // On a miss or a blocked hit, none of the lift, fire or particle effects below happen.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            // Un coup de bas en haut : la cible décolle et prend feu.
            target.setDeltaMovement(target.getDeltaMovement().add(new Vec3(0.0D, 0.45D, 0.0D)));
            // Fire is set on any entity that was hit, with no check for fire immunity.
            target.igniteForSeconds(3.0F);
            if (level() instanceof ServerLevel level) {
                // Eight lava particles appear half a block above the target's feet, spread 0.3 on
                // each axis, with speed 0.05.
                level.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY() + 0.5D, target.getZ(),
                        8, 0.3D, 0.3D, 0.3D, 0.05D);
            }
        }
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // La lave le répare, un demi-cœur par demi-seconde.
        if (!level().isClientSide && isInLava() && tickCount % 10 == 0 && getHealth() < getMaxHealth()) {
            heal(1.0F);
        }
    }

    @Override
    public boolean isSensitiveToWater() {
        // Returning true turns on vanilla's wetness damage for this entity.
        return true;
    }

    @Override
    public float getVoicePitch() {
        // The difference of two random floats lies between -1 and 1 and is most often near 0.
        // Scaled by 0.1 and shifted, the pitch falls between 0.5 and 0.7 and is usually near 0.6.
        return (random.nextFloat() - random.nextFloat()) * 0.1F + 0.6F;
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
        // Iron golem steps are played at full volume and pitched down to 0.6.
        playSound(SoundEvents.IRON_GOLEM_STEP, 1.0F, 0.6F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 4-tick transition smooths the switch between idle and walk. The choice is made again
        // on every animation update.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Returning STOP means this controller plays nothing until triggerAnim starts its "attack"
        // animation.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", CreatureAllies.once(ID, "attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
