package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.food.ModEffects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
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
 * Champignon mimique: a fungus that lies still in disguise until a player comes within ~3 blocks,
 * touches or hurts it, then springs open and attacks, inflicting bewilderment on hit. Left without
 * a target for a while, it settles back into its disguise.
 */
public class ChampignonMimiqueEntity extends Monster implements GeoEntity {

    private static final String ID = "champignon_mimique";
    private static final RawAnimation DISGUISED = CreatureAllies.loop(ID, "disguised");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");

    /**
     * Synced so the client sees the disguise for its sparks, animations and silence; only the
     * server changes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISGUISED =
            SynchedEntityData.defineId(ChampignonMimiqueEntity.class, EntityDataSerializers.BOOLEAN);

    /** The ambush: spring once prey is this close to the still lump. */
    private static final double AMBUSH_RANGE = 3.0D;
    /** Left without a target for this many ticks, the mimic settles back into its guise. */
    private static final int CALM_DOWN_TICKS = 600;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Ticks left on the springing frame, during which the body stays planted. */
    private int revealTicks;
    /** Ticks without a living target; reset while prey is hunted. */
    private int idleTicks;

    public ChampignonMimiqueEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // 10 experience points on death.
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.ARMOR, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DISGUISED, true); // spawns as scenery
    }

    public boolean isDisguised() {
        return this.entityData.get(DATA_DISGUISED);
    }

    private void setDisguised(boolean disguised) {
        this.entityData.set(DATA_DISGUISED, disguised);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Melee only once revealed and done springing open.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, false) {
            // revealTicks is checked only on start. It is set only when leaving the disguise, and
            // this goal cannot be running then.
            @Override public boolean canUse() { return !isDisguised() && revealTicks <= 0 && super.canUse(); }
            @Override public boolean canContinueToUse() { return !isDisguised() && super.canContinueToUse(); }
        });
        // Wandering and looking around only happen out of the disguise.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7D) {
            @Override public boolean canUse() { return !isDisguised() && super.canUse(); }
        });
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override public boolean canUse() { return !isDisguised() && super.canUse(); }
        });

        // hurt() also calls reveal(), which sets the same attacker as the target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate blocks targeting while disguised, so a disguised mimic notices players
        // only through the ambush scan, a touch or a hit. The 10 is the goal's random check
        // interval, and true requires line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                player -> !isDisguised()));
    }

    @Override
    protected boolean isImmobile() {
        // Pinned while disguised (it is a lump) or springing.
        return super.isImmobile() || isDisguised() || revealTicks > 0;
    }

    @Override
    public boolean isPushable() {
        // A disguised mimic cannot be pushed around.
        return !isDisguised() && super.isPushable();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The client only draws particles; every state change happens on the server and reaches
        // the client through the synced flag.
        if (this.level().isClientSide) {
            // Faint sparks around the disguised cap.
            if (isDisguised() && random.nextInt(6) == 0) {
                level().addParticle(CreatureBlocks.spark(FireflyColor.CYAN),
                        getX() + (random.nextDouble() - 0.5D) * 0.8D, getY() + 0.7D + random.nextDouble() * 0.5D,
                        getZ() + (random.nextDouble() - 0.5D) * 0.8D, 0.0D, 0.01D, 0.0D);
            }
            return;
        }
        // Counts 16 down to 0. While it is above zero, isImmobile pins the body and melee cannot
        // start.
        if (revealTicks > 0) {
            revealTicks--;
        }
        if (isDisguised()) {
            // Disguised: only vertical motion, so gravity still settles it.
            setDeltaMovement(getDeltaMovement().multiply(0.0D, 1.0D, 0.0D));
            // Scans every 5 ticks, four times a second. Creative and spectator players never
            // trigger it.
            if (tickCount % 5 == 0) {
                // Ambush: spring once a survival player steps within range.
                Player prey = level().getNearestPlayer(getX(), getY(), getZ(), AMBUSH_RANGE,
                        entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator());
                if (prey != null) {
                    reveal(prey, true);
                }
            }
            // Returning here keeps idleTicks from counting while disguised.
            return;
        }
        LivingEntity target = getTarget();
        // Without a living target for long enough, it disguises again.
        idleTicks = (target != null && target.isAlive()) ? 0 : idleTicks + 1;
        // More than 600 ticks means 601 ticks, about 30 seconds, with no living target. Any tick
        // with one resets the count.
        if (idleTicks > CALM_DOWN_TICKS) {
            disguise();
        }
    }

    /** Drops the disguise and targets the prey; an ambush on a player grants the advancement. */
    private void reveal(@Nullable LivingEntity prey, boolean ambush) {
        // Revealing twice is a no-op, so repeated hits or touches do not replay the animation and
        // sound or restart revealTicks.
        if (!isDisguised()) {
            return; // already revealed
        }
        setDisguised(false);
        this.revealTicks = 16;
        this.idleTicks = 0;
        triggerAnim("action", "reveal");
        playSound(SoundEvents.HOGLIN_ANGRY, 1.0F, 1.6F);
        // Particles are sent only from the server; every caller of reveal() runs there.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, getX(), getY() + 0.8D, getZ(),
                    30, 0.5D, 0.5D, 0.5D, 0.0D);
        }
        // Dead, creative or spectator prey still springs the mimic but is not targeted. A hit with
        // no living source, such as a fall, reveals it with no target; it then re-disguises after
        // the idle timeout.
        if (prey != null && prey.isAlive() && !(prey instanceof Player player && (player.isCreative() || player.isSpectator()))) {
            setTarget(prey);
            // Only an ambush, by proximity or touch, grants the advancement; being hit does not.
            if (ambush && prey instanceof ServerPlayer player) {
                ModAdvancements.grant(player, "piege");
            }
        }
    }

    /** Settles back into the guise once the hunt is forgotten. */
    private void disguise() {
        setDisguised(true);
        this.idleTicks = 0;
        // Navigation is stopped so no path carries over into the disguise.
        this.getNavigation().stop();
        setTarget(null);
        playSound(SoundEvents.FUNGUS_PLACE, 1.0F, 0.7F);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Only damage that actually landed breaks the disguise; blocked or cancelled damage leaves
        // it in place.
        if (hurt && !level().isClientSide && isDisguised()) {
            // A blow breaks the disguise and turns it on the attacker.
            reveal(source.getEntity() instanceof LivingEntity attacker ? attacker : null, false);
        }
        return hurt;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Creative players can touch the disguised mimic without springing it.
        if (isDisguised() && !level().isClientSide && !player.isCreative()) {
            // Touching the disguised mimic springs the ambush.
            reveal(player, true);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Played before the hit is resolved, so the attack animation shows even when the blow
        // fails.
        triggerAnim("action", "attack");
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // Bewilderment lasts 100 ticks, 5 seconds, at amplifier 0, credited to the mimic.
            living.addEffect(new MobEffectInstance(ModEffects.BEWILDERMENT, 100, 0), this);
        }
        return hit;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the disguise persists. revealTicks and idleTicks restart at zero after loading.
        tag.putBoolean("Disguised", isDisguised());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no stored key the synced default applies, so the mimic loads disguised.
        if (tag.contains("Disguised")) {
            setDisguised(tag.getBoolean("Disguised"));
        }
    }

    @Override
    public float getVoicePitch() {
        return (this.random.nextFloat() - this.random.nextFloat()) * 0.1F + 0.7F;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Silent in disguise so ambient noise does not give it away.
        return isDisguised() ? null : SoundEvents.SLIME_SQUISH;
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
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Heavy fungal tread.
        playSound(SoundEvents.FUNGUS_STEP, 0.5F, 0.7F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One locomotion controller, two bodies: the lump at rest, the walk when loose.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            if (isDisguised()) {
                state.setControllerSpeed(1.0F);
                return state.setAndContinue(DISGUISED);
            }
            // Standing still freezes the walk loop at speed 0 instead of switching to another
            // animation.
            state.setControllerSpeed(state.isMoving() ? 1.0F : 0.0F);
            return state.setAndContinue(WALK);
        }));
        // Springing open and the attack are triggered one-shot animations.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("reveal", CreatureAllies.once(ID, "reveal"))
                .triggerableAnim("attack", CreatureAllies.once(ID, "attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
