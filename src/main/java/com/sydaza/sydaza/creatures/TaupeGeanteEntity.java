/*
 * Defines a neutral burrowing mob that walks, idles and fights with GeckoLib animations, and now
 * and then tunnels through soft blocks beside it. The goal priorities set the order: melee
 * outranks digging, and digging outranks wandering and looking around, while HurtByTargetGoal is
 * the only way it gains a target. The inner DigGoal picks a horizontal side, scratches for 30
 * ticks, then breaks the diggable blocks there and walks into the gap. canDig is the shared test
 * both when choosing a side and when breaking.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.skills.PlacedBlocks;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.EventHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Taupe géante — fouisseuse des galeries. De temps en temps elle creuse devant elle un
 * boyau dans la terre tendre (tag de blocs {@code sydaza:taupe_creuse}), jamais dans un bloc
 * posé, et seulement si mobGriefing le permet. Neutre : ses griffes ne répondent qu'aux coups.
 */
public class TaupeGeanteEntity extends PathfinderMob implements GeoEntity {

    private static final String ID = "taupe_geante";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public TaupeGeanteEntity(EntityType<? extends TaupeGeanteEntity> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    /**
     * When goals share flags the lower number wins: melee at 2 preempts DigGoal at 4, which in
     * turn holds off strolling and looking. With HurtByTargetGoal as the only target goal, the
     * mole attacks only what has hurt it.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        this.goalSelector.addGoal(4, new DigGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only the server fires the clip. The action controller's own predicate returns STOP, so
        // triggered clips are all it ever plays.
        if (!level().isClientSide) {
            triggerAnim("action", "attack");
        }
        return super.doHurtTarget(target);
    }

    /** Un bloc que la taupe peut creuser : terre tendre du tag, naturelle, cassable. */
    private boolean canDig(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        // A destroy speed below zero marks an unbreakable block such as bedrock, so it is refused
        // even if tagged.
        return state.is(CreatureTags.TAUPE_CREUSE) && !PlacedBlocks.isPlaced(level(), pos)
                && state.getDestroySpeed(level(), pos) >= 0.0F;
    }

    @Override
    public float getVoicePitch() {
        // The difference of two uniform floats lies in (-1, 1). Scaled by 0.1 and shifted by 0.6,
        // it gives a pitch between 0.5 and 0.7, so the borrowed rabbit sounds play deep.
        return (random.nextFloat() - random.nextFloat()) * 0.1F + 0.6F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // The names "attack" and "dig" must match the triggerAnim calls in doHurtTarget and
        // DigGoal.start.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", CreatureAllies.once(ID, "attack"))
                .triggerableAnim("dig", CreatureAllies.once(ID, "dig")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * Toutes les 10 à 30 secondes, la taupe choisit un côté où la terre est tendre sur deux
     * blocs de haut, gratte 30 ticks puis ouvre le passage et s'y engage.
     */
    private class DigGoal extends Goal {
        /**
         * Counts down once per canUse call, not per tick. The first attempt waits 200 such calls
         * after the entity is created.
         */
        private int cooldown = 200;
        private int scratch;
        @Nullable
        private Direction side;

        DigGoal() {
            // Claiming MOVE and LOOK gives the dig control of navigation and head while it runs.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            // The next cooldown is drawn before the other checks, so a failed attempt also waits
            // 200 to 599 calls before retrying.
            cooldown = 200 + getRandom().nextInt(400);
            // No digging while it has a target, while off the ground, or when NeoForge's griefing
            // check, which follows the mobGriefing rule, forbids it.
            if (getTarget() != null || !onGround() || !EventHooks.canEntityGrief(level(), TaupeGeanteEntity.this)) {
                return false;
            }
            Direction pick = Direction.Plane.HORIZONTAL.getRandomDirection(getRandom());
            BlockPos feet = blockPosition().relative(pick);
            // Au moins un des deux blocs à creuser, et rien d'autre que de l'air sinon.
            boolean lower = canDig(feet);
            boolean upper = canDig(feet.above());
            // Example: dirt at foot level with air above passes. Air in both cells fails the last
            // clause. Stone in either cell fails, being neither diggable nor air.
            if ((lower || level().getBlockState(feet).isAir()) && (upper || level().getBlockState(feet.above()).isAir())
                    && (lower || upper)) {
                side = pick;
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // A target appearing mid-scratch ends the goal before the blocks break, and stop then
            // resets the state.
            return side != null && scratch > 0 && getTarget() == null;
        }

        @Override
        public void start() {
            scratch = 30;
            getNavigation().stop();
            triggerAnim("action", "dig");
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Keeps tick running every game tick, so the 30 scratch counts last 30 ticks.
            return true;
        }

        @Override
        public void tick() {
            // Recomputed from the current position each tick, so the dig follows the mole if it is
            // pushed.
            BlockPos feet = blockPosition().relative(side);
            getLookControl().setLookAt(feet.getX() + 0.5, feet.getY() + 0.5, feet.getZ() + 0.5);
            if (!(level() instanceof ServerLevel level)) {
                return;
            }
            // Checked before the decrement, so bursts come at scratch 30, 24, 18, 12 and 6. The
            // dust shows the lower block when it is diggable, otherwise the upper one.
            if (scratch % 6 == 0) {
                BlockState face = level.getBlockState(canDig(feet) ? feet : feet.above());
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, face),
                        feet.getX() + 0.5, feet.getY() + 0.5, feet.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.05);
                level.playSound(null, feet, SoundEvents.GRAVEL_BREAK, SoundSource.NEUTRAL, 0.6F, 0.8F);
            }
            // At zero, control falls through to the dig. canContinueToUse then sees 0 and the goal
            // stops.
            if (--scratch > 0) {
                return;
            }
            // La terre creusée ne tombe pas en objets : la taupe la tasse sur les côtés.
            for (BlockPos pos : new BlockPos[]{feet, feet.above()}) {
                // Re-tested because the cells may have changed during the 30 ticks. The false
                // argument means no item drops.
                if (canDig(pos)) {
                    level.destroyBlock(pos, false, TaupeGeanteEntity.this);
                }
            }
            // stop does not cancel this path, so the mole keeps walking into the opened cell after
            // the goal ends.
            getNavigation().moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 1.0D);
        }

        @Override
        public void stop() {
            side = null;
            scratch = 0;
        }
    }
}
