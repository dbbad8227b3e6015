/*
 * Defines a polar bear variant that uses a GeckoLib model, its own sounds and a standing target
 * goal against players. It adds its own attribute values on top of the polar bear's and keeps
 * every inherited goal. A landed melee hit triggers the "attack" clip on the "action" controller
 * registered in registerControllers. The "locomotion" controller chooses between standing, walking
 * and idle on each animation update.
 */
package com.sydaza.sydaza.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Ours de caverne : reprend le comportement d'un ours polaire avec un modele
 * Geckolib, des sons propres et une hostilite permanente envers le joueur.
 */
public class CaveBearEntity extends PolarBear implements GeoEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.ours.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.ours.walk");
    private static final RawAnimation STAND = RawAnimation.begin().thenLoop("animation.ours.stand");

    /**
     * Per-instance GeckoLib animation state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public CaveBearEntity(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Takes the polar bear's full attribute set and replaces three entries: 50 health, 7
        // attack damage and a 24-block follow range.
        return PolarBear.createAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        // Calling super first keeps the polar bear's own goals; the player target goal is added
        // after them at priority 2, with mustSee set to true.
        super.registerGoals();
        // Au-dela du comportement herite, l'ours reste offensif envers le joueur
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob parent) {
        // Breeding always yields a new cave bear from the mod's registered type, never a vanilla
        // polar bear.
        return ModEntities.CAVE_BEAR.get().create(level);
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return true;
    }

    // --- sons maison ---
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.BEAR_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.BEAR_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.BEAR_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Custom step sound at volume 0.15 and normal pitch 1.0.
        this.playSound(ModSounds.BEAR_STEP.get(), 0.15f, 1.0f);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The animation is triggered only on the server, using the "action" controller and
        // "attack" id registered below.
        if (!this.level().isClientSide) {
            this.triggerAnim("action", "attack");
        }
        return super.doHurtTarget(target);
    }

    // --- animations ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            // Reads the polar bear's stand-up progress at partial tick 0. Above 0.3 the STAND loop
            // wins even while the bear moves, so a scale of 0.5 plays STAND rather than WALK.
            if (this.getStandingAnimationScale(0) > 0.3F) {
                return state.setAndContinue(STAND); // dresse sur les pattes arriere
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This handler always returns STOP, so the controller plays nothing by itself and only
        // runs the one-shot "attack" clip when it is triggered.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.ours.attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
