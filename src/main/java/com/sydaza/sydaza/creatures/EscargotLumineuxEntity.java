/*
 * Makes the glowing snail a passive, breedable GeckoLib animal whose one behaviour is retreating
 * into its shell. A server-side countdown, hideTicks, is raised by hits and by nearby monsters,
 * drains each tick in aiStep, and drives the synced DATA_HIDING flag. That flag cuts incoming
 * damage in hurt, freezes the body through HideGoal, and picks the animation on the client. The
 * countdown is saved, and the flag is rebuilt from it on load.
 */
package com.sydaza.sydaza.creatures;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Escargot lumineux — escargot géant et paisible, bête de bât des caravanes myciliennes.
 * Frappé, ou un monstre tout près, il rentre dans sa coquille : il ne bouge plus et ne prend
 * qu'un quart des coups. Sa friandise (tag {@code sydaza:escargot_food}) l'attire et le fait
 * se reproduire.
 */
public class EscargotLumineuxEntity extends Animal implements GeoEntity {

    private static final String ID = "escargot_lumineux";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");
    private static final RawAnimation HIDE = CreatureAllies.loop(ID, "hide");

    /** Synchronisé : le client choisit l'animation et le rendu (pas de regard) d'après lui. */
    private static final EntityDataAccessor<Boolean> DATA_HIDING = SynchedEntityData.defineId(
            EscargotLumineuxEntity.class, EntityDataSerializers.BOOLEAN);

    /** Ticks de repli après un coup ; une menace proche le garde au moins 40 ticks. */
    private static final int HIDE_AFTER_HURT = 100;
    /**
     * Scans run every 10 ticks, so 40 keeps the snail hidden between scans while a monster stays
     * near, and for about 40 ticks after it leaves.
     */
    private static final int HIDE_NEAR_THREAT = 40;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-only countdown in ticks; the snail counts as hiding while it is above zero.
     */
    private int hideTicks;

    public EscargotLumineuxEntity(EntityType<? extends EscargotLumineuxEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.12D)
                .add(Attributes.ARMOR, 4.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HIDING, false);
    }

    /** Rentré dans sa coquille. */
    public boolean isHiding() {
        return entityData.get(DATA_HIDING);
    }

    private void setHiding(boolean hiding) {
        entityData.set(DATA_HIDING, hiding);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // At priority 1, and holding the move, look and jump controls, it outranks the goals below
        // it that need those controls, so while hidden they cannot drive the body.
        this.goalSelector.addGoal(1, new HideGoal());
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(3, new LivestockTemptGoal(this, 1.2D, this::isFood));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(CreatureTags.ESCARGOT_FOOD);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The countdown runs on the server only; clients just read the synced flag.
        if (level().isClientSide || !isAlive()) {
            return;
        }
        // Un monstre à moins de 4 blocs : repli, ou repli prolongé.
        if (tickCount % 10 == 0 && !level().getEntitiesOfClass(Monster.class,
                getBoundingBox().inflate(4.0D), Monster::isAlive).isEmpty()) {
            // Math.max keeps a longer post-hit retreat, e.g. 80 ticks left after a hit are not cut
            // back to 40.
            hideTicks = Math.max(hideTicks, HIDE_NEAR_THREAT);
        }
        if (hideTicks > 0) {
            hideTicks--;
        }
        // The flag is written only when the countdown crosses zero, not on every tick.
        if (isHiding() != hideTicks > 0) {
            setHiding(hideTicks > 0);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // La coquille encaisse les trois quarts, sauf ce qui passe outre les armures.
        if (isHiding() && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Hits taken while already hidden are quartered, e.g. 8 damage becomes 2; the hit that
            // first makes it hide lands in full, because the flag is set only after it.
            amount *= 0.25F;
        }
        boolean hurt = super.hurt(source, amount);
        if (hurt && !level().isClientSide && isAlive()) {
            // Setting the flag right away, rather than at the next aiStep, lets a second hit in
            // the same tick be quartered too.
            hideTicks = HIDE_AFTER_HURT;
            setHiding(true);
        }
        return hurt;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return CreatureEntities.ESCARGOT_LUMINEUX.get().create(level);
    }

    @Override
    public float getVoicePitch() {
        // Two uniform floats differ by -1 to 1, so the pitch lies between 1.3 and 1.5, centred on
        // 1.4, which raises the slime sounds used below.
        return (random.nextFloat() - random.nextFloat()) * 0.1F + 1.4F;
    }

    /** Un escargot ne dit rien. */
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("HideTicks", hideTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        hideTicks = tag.getInt("HideTicks");
        // The flag itself is not saved; it is rebuilt from the countdown, so a snail reloaded
        // mid-retreat stays hidden.
        setHiding(hideTicks > 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Hiding wins over walking, and the 4-tick transition blends between the loops.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> state.setAndContinue(
                isHiding() ? HIDE : state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** Dans sa coquille, il ne bouge, ne regarde ni ne saute : ce but prend tous les drapeaux. */
    private class HideGoal extends Goal {
        HideGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Reads the synced flag, so the goal starts and stops with the countdown; the default
            // continue check calls this again on each tick.
            return isHiding();
        }

        @Override
        public void start() {
            // Stops any path already under way, which would otherwise keep carrying the snail
            // after it has hidden.
            getNavigation().stop();
        }
    }
}
