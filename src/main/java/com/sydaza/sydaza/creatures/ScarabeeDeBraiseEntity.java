/*
 * Defines a passive GeckoLib animal that can be bred and that burns whoever strikes it in melee.
 * Vanilla hurt runs first, and the counter-burn applies only when the damage was accepted and the
 * attacker struck directly. Goals cover fleeing, breeding, tempting and wandering. There are no
 * target goals and no attack damage, so the beetle never attacks. The ember particles are purely
 * client-side, and its single animation controller switches between idle and walk.
 */
package com.sydaza.sydaza.creatures;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Scarabée de braise — gros scarabée des profondeurs de lave, bête de bât des caravanes
 * ignéennes. Paisible, il fuit quand on le frappe, mais sa carapace brûlante enflamme qui le
 * touche au corps à corps. Sa friandise (tag {@code sydaza:scarabee_food}) l'attire et le
 * fait se reproduire.
 */
public class ScarabeeDeBraiseEntity extends Animal implements GeoEntity {

    /**
     * ID is shared by both loop calls below.
     */
    private static final String ID = "scarabee_de_braise";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");

    /**
     * One cache per instance, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public ScarabeeDeBraiseEntity(EntityType<? extends ScarabeeDeBraiseEntity> type, Level level) {
        super(type, level);
    }

    /**
     * No attack damage is added; the only harm the beetle deals comes from the fire set in hurt.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.ARMOR, 3.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // When hurt, it flees at 1.4 times its base speed, ahead of breeding and tempting.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.4D));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0D));
        // Priority 4 is left empty; the tempt goal at 3 outranks wandering at 5.
        this.goalSelector.addGoal(3, new LivestockTemptGoal(this, 1.2D, this::isFood));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same tag decides tempting and breeding.
        return stack.is(CreatureTags.SCARABEE_FOOD);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Calling super first means a hit that deals no damage, such as one during invulnerability
        // frames or a blocked hit, burns no one.
        boolean hurt = super.hurt(source, amount);
        // Seul un coup porté de la main (l'attaquant est la source directe) touche la carapace.
        if (hurt && !level().isClientSide && source.getDirectEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == source.getEntity() && !attacker.fireImmune()) {
            // Two seconds of fire, shorter than the golem's and the salamander's three.
            attacker.igniteForSeconds(2.0F);
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Quelques braises s'échappent de la carapace (côté client, rien à synchroniser).
        if (level().isClientSide && random.nextInt(12) == 0) {
            // Embers appear at the top of the bounding box at a random spot within half its width
            // and drift upward at 0.01.
            level().addParticle(ParticleTypes.SMALL_FLAME, getRandomX(0.5D), getY() + getBbHeight(),
                    getRandomZ(0.5D), 0.0D, 0.01D, 0.0D);
        }
    }

    /** L'eau éteint ses braises et le blesse. */
    @Override
    public boolean isSensitiveToWater() {
        // Returning true turns on vanilla's wetness damage, the same as for the golem and the
        // salamander.
        return true;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // The young are created with no link to either parent. create may return null, which
        // vanilla breeding treats as no offspring.
        return CreatureEntities.SCARABEE_DE_BRAISE.get().create(level);
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // A natural spawn places at most 3 beetles together.
        return 3;
    }

    @Override
    public float getVoicePitch() {
        // The pitch falls between 0.7 and 0.9.
        return (random.nextFloat() - random.nextFloat()) * 0.1F + 0.8F;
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
        // The step sound is quiet (volume 0.3) and pitched down to 0.8.
        playSound(SoundEvents.SILVERFISH_STEP, 0.3F, 0.8F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // This is the only controller, since the beetle has no triggered attack animation.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
