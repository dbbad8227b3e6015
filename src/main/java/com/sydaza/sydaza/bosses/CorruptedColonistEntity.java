/*
 * Defines a melee Monster bound to one faction, which picks its weapon, hit effect, ambient
 * particles, animation names and sounds. Spawning equips the faction weapon with no drop chance,
 * and doHurtTarget triggers the attack animation, then poisons or ignites a target it really hit.
 * Persistent colonists do not despawn on peaceful; they turn dormant, which freezes movement,
 * clears the target and blocks damage lacking the invulnerability-bypass tag. GeckoLib controllers
 * loop idle or walk and play a triggerable attack clip.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A corrupted colonist of one faction: a melee monster that hunts players,
 * carries its faction's weapon (a pike for mycilian, a halberd for igneen)
 * and taints its hits with poison or fire.
 */
public class CorruptedColonistEntity extends Monster implements GeoEntity {

    /**
     * Fixed at construction; every faction check here is MYCILIAN versus anything else, so any
     * other faction gets the igneen weapon, fire, smoke and sounds.
     */
    private final Faction faction;
    /**
     * Per-entity animation state that GeckoLib reads through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public CorruptedColonistEntity(EntityType<? extends CorruptedColonistEntity> type, Level level, Faction faction) {
        super(type, level);
        this.faction = faction;
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public Faction getFaction() {
        return faction;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: floating first, then melee chasing, which outranks
        // strolling and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps it chasing a target it has lost sight of.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliates against whatever hurt it, except AbstractBossEntity attackers, which are
        // ignored.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, AbstractBossEntity.class));
        // The false flag lets it pick the nearest player without needing line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // The weapon is set before the base spawn setup runs.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /** The faction's weapon — pike or halberd. Never drops. */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random,
                                                 DifficultyInstance difficulty) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(faction == Faction.MYCILIAN
                ? ModItems.MYCILIAN_PIKE.get()
                : ModItems.IGNEEN_HALBERD.get()));
        // A zero drop chance means the faction weapon never drops on death.
        setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (!level().isClientSide) {
            // Triggered on the server by controller and clip name; both must match the action
            // controller in registerControllers.
            triggerAnim("action", "attack");
        }
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // Faction taint: poison on the mycilian side, fire on the igneen side.
            if (faction == Faction.MYCILIAN) {
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 50, 0));
            } else {
                living.igniteForSeconds(3);
            }
        }
        return hit;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Non-persistent colonists despawn on peaceful; persistent ones stay and turn dormant
        // instead.
        return !isPersistenceRequired();
    }

    /** Persistent ones stay dormant while the difficulty is peaceful. */
    public boolean isDormant() {
        // Dormant exactly when the difficulty is peaceful and the colonist is persistent.
        return level().getDifficulty() == Difficulty.PEACEFUL && !shouldDespawnInPeaceful();
    }

    @Override
    protected boolean isImmobile() {
        // Immobility while dormant stops its movement.
        return super.isImmobile() || isDormant();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // While dormant, only damage tagged to bypass invulnerability can hurt it.
        if (isDormant() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Allies are ruled out before the base targeting rules are checked.
        return !AbstractBossEntity.isAlly(target) && super.canAttack(target);
    }

    @Override
    public void aiStep() {
        // Cleared on every server tick while dormant, so any target a goal picks is dropped on the
        // next tick.
        if (!level().isClientSide && isDormant() && getTarget() != null) {
            setTarget(null);
        }
        super.aiStep();
        // Client-only, about one tick in four, a particle somewhere between the feet and 1.8
        // blocks above them.
        if (level().isClientSide && random.nextInt(4) == 0) {
            level().addParticle(faction == Faction.MYCILIAN ? ParticleTypes.WARPED_SPORE : ParticleTypes.SMOKE,
                    getRandomX(0.5), getY() + random.nextDouble() * 1.8, getRandomZ(0.5), 0, 0.02, 0);
        }
    }

    private String anim(String name) {
        // For walk this gives "animation.<faction id>.walk", so the model's animation file must
        // use the faction's id.
        return "animation." + faction.id + "." + name;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        RawAnimation idle = RawAnimation.begin().thenLoop(anim("idle"));
        RawAnimation walk = RawAnimation.begin().thenLoop(anim("walk"));
        // Plays walk while moving and idle otherwise, blending over 4 ticks.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state ->
                state.setAndContinue(state.isMoving() ? walk : idle)));
        // Returns STOP by default, so this controller plays only when the attack clip is triggered
        // by name.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(anim("attack"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** A lower-pitched voice. */
    @Override
    public float getVoicePitch() {
        return 0.7f;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_AMBIENT.get()
                : ModSounds.IGNEEN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_HURT.get()
                : ModSounds.IGNEEN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_DEATH.get()
                : ModSounds.IGNEEN_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_STEP.get()
                : ModSounds.IGNEEN_STEP.get(), 0.15f, 0.8f);
    }
}
