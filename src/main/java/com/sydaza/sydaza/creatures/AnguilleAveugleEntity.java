/*
 * Defines a bucketable fish that uses GeckoLib for its animation. Health, cluster size, bucket
 * item, voice pitch and sounds override the AbstractFish defaults. The one animation controller
 * picks swimming or flopping on each frame from isInWater. GeckoLib reads the per-entity animation
 * cache through getAnimatableInstanceCache.
 */
package com.sydaza.sydaza.creatures;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Anguille aveugle: a blind, bucketable eel with salmon sounds that swims in water and flops on land.
 */
public class AnguilleAveugleEntity extends AbstractFish implements GeoEntity {

    private static final String ID = "anguille_aveugle";
    private static final RawAnimation SWIM = CreatureAllies.loop(ID, "swim");
    private static final RawAnimation FLOP = CreatureAllies.loop(ID, "flop");

    /**
     * One cache per entity, created with the entity itself; it must be the object returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public AnguilleAveugleEntity(EntityType<? extends AbstractFish> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adds 6 max health on top of the fish defaults.
        return AbstractFish.createAttributes().add(Attributes.MAX_HEALTH, 6.0D);
    }

    @Override
    public ItemStack getBucketItemStack() {
        // A fresh stack on each call, so callers never share one.
        return new ItemStack(CreatureItems.SEAU_D_ANGUILLE.get());
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Spawns in groups of at most 3.
        return 3;
    }

    @Override
    public float getVoicePitch() {
        // The difference of two floats in [0, 1) lies between -1 and 1, so the pitch ranges from
        // 0.65 to 0.85, most often near 0.75.
        return (this.random.nextFloat() - this.random.nextFloat()) * 0.1F + 0.75F;
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.SALMON_AMBIENT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SALMON_DEATH; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SALMON_HURT; }

    @Override
    protected SoundEvent getFlopSound() { return SoundEvents.SALMON_FLOP; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 4 ticks and looks at isInWater on each frame, so a fish
        // leaving the water switches to the flop loop.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(this.isInWater() ? SWIM : FLOP)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
