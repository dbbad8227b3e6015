package com.sydaza.sydaza.creatures;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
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
 * Chauve-Souris des Trefonds — cave bat. Hangs from solid ceilings until a
 * non-creative player comes close, it gets a target, or the ceiling goes away.
 * Hunts players only while its own spot is dark (block light 2 or below, and no
 * sky light unless it is night), breaks away after each hit, and otherwise
 * flits around at random. Plays a hanging animation while resting and a flying
 * one otherwise.
 */
public class ChauveSourisDesTrefondsEntity extends Monster implements GeoEntity {
    /**
     * Prefix for every animation key. FLY resolves to "animation.chauve_souris_des_trefonds.fly",
     * so it must match the model's animation file.
     */
    private static final String ID = "chauve_souris_des_trefonds";
    private static final RawAnimation FLY = CreatureAllies.loop(ID, "fly");
    private static final RawAnimation HANG = CreatureAllies.loop(ID, "hang");

    /**
     * Resting is kept in synced data so the client can pin the bat and pick the hang animation
     * without running any AI of its own.
     */
    private static final EntityDataAccessor<Boolean> DATA_RESTING = SynchedEntityData.defineId(
            ChauveSourisDesTrefondsEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private BlockPos wanderTarget;
    private int attackCooldown;
    private int retreatTicks;

    public ChauveSourisDesTrefondsEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 6;
        if (!level.isClientSide) {
            // Only the server writes synced data, and clients receive the value. A bat loaded from
            // a save has this overwritten by readAdditionalSaveData.
            setResting(true); // spawn already hanging
        }
    }

    /**
     * Follow range 20 caps how far the player-target goal searches.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 18.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default is flying. The server constructor switches newly created bats to resting.
        builder.define(DATA_RESTING, false);
    }

    public boolean isResting() {
        return entityData.get(DATA_RESTING);
    }

    public void setResting(boolean resting) {
        entityData.set(DATA_RESTING, resting);
    }

    @Override
    protected void registerGoals() {
        // Own steering (customServerAiStep below) — no pathfinding goals except target selection.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate ignores the candidate player and checks light at the bat's own block, so a
        // bat in darkness will pick a player standing in light. The arguments are a random
        // interval of 10, the target must be seen, and it need not be reachable.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                player -> isHuntingHere()));
    }

    /** Hunts only where it is nearly dark: little block light, and no sky light unless it is night. */
    public boolean isHuntingHere() {
        BlockPos pos = blockPosition();
        // For example, block light 3 from a nearby torch stops hunting, and an open-sky spot with
        // block light 0 hunts only at night.
        return level().getBrightness(LightLayer.BLOCK, pos) <= 2
                && (level().getBrightness(LightLayer.SKY, pos) == 0 || level().isNight());
    }

    // Neither pushed by nor pushing other entities.
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    // A flyer: never takes fall damage.
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        // Keeps it from setting off blocks it touches, such as pressure plates.
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // This runs on both sides, so the client also pins a resting bat from the synced flag.
        if (isResting()) {
            // Pin upside-down against the ceiling block the bat rested against.
            setDeltaMovement(Vec3.ZERO);
            // Snaps the top of the box to the top of the current block. With height 0.9 and Y
            // 64.3, the bat moves to 64 + 1 − 0.9 = 64.1, which puts its top at 65.0, flush under
            // the block at Y 65.
            setPosRaw(getX(), Mth.floor(getY()) + 1.0 - getBbHeight(), getZ());
        } else {
            // Vertical drag so the wander/swoop steering plays like a flitting bat.
            setDeltaMovement(getDeltaMovement().multiply(1.0, 0.6, 1.0));
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        BlockPos pos = blockPosition();
        BlockPos above = pos.above();

        // Counts down even while hanging, so a bat that has just woken may bite at once.
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        if (isResting()) {
            // Take off when the ceiling is gone, a target is set, or a non-creative player comes within 5 blocks.
            boolean ceiling = level().getBlockState(above).isRedstoneConductor(level(), above);
            Player near = level().getNearestPlayer(this, 5.0);
            if (!ceiling || getTarget() != null || (near != null && !near.isCreative())) {
                setResting(false);
                level().levelEvent(null, 1025, pos, 0);
            }
            // A hanging bat does nothing else this tick, even if it just woke. Steering starts on
            // the next tick.
            return;
        }

        LivingEntity target = getTarget();
        // Target dead or the bat's spot no longer dark → give up the hunt and back off.
        if (target != null && (!target.isAlive() || !isHuntingHere())) {
            setTarget(null);
            target = null;
            // If a new target is picked up within these 20 ticks, the bat does not swoop at it
            // until they run out.
            retreatTicks = 20;
        }
        // Retreat ticks only count down on ticks when the bat is not swooping, so a held target is
        // ignored until they reach 0.
        if (target != null && retreatTicks <= 0) {
            swoopAt(target);
            return;
        }
        if (retreatTicks > 0) {
            retreatTicks--;
        }

        wander(pos, above);
    }

    private void swoopAt(LivingEntity target) {
        // Aim slightly above the middle of the target.
        Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
        steerTowards(aim.x, aim.y, aim.z, 0.75, 0.14);
        // Squared distance 2.6 is about 1.61 blocks between positions. The cooldown of 25 outlasts
        // the 15 retreat ticks, so after breaking away the bat swoops for about 10 ticks before it
        // can bite again.
        if (distanceToSqr(target) < 2.6 && attackCooldown <= 0) {
            attackCooldown = 25;
            doHurtTarget(target);
            // The break-away point lies up to 4 blocks aside on x and z and 3 blocks up. wander()
            // still drops it if it is not an empty block.
            retreatTicks = 15;
            // Break away immediately after the hit, off to the side and upward.
            wanderTarget = BlockPos.containing(
                    getX() + (random.nextDouble() - 0.5) * 8.0,
                    getY() + 3.0,
                    getZ() + (random.nextDouble() - 0.5) * 8.0);
        }
    }

    private void wander(BlockPos pos, BlockPos above) {
        // Discards a point inside a non-empty block or at or below the world's bottom, so steering
        // never aims into solid blocks.
        if (wanderTarget != null && (!level().isEmptyBlock(wanderTarget) || wanderTarget.getY() <= level().getMinBuildHeight())) {
            wanderTarget = null;
        }
        // A new point is picked when none is left, when within 2 blocks of it, or by a 1-in-30
        // chance per tick. The x and z offsets run from −8 to 8 and cluster near 0, being the
        // difference of two draws. The y offset runs from −2 to +3.
        if (wanderTarget == null || random.nextInt(30) == 0 || wanderTarget.closerToCenterThan(position(), 2.0)) {
            wanderTarget = BlockPos.containing(
                    getX() + random.nextInt(9) - random.nextInt(9),
                    getY() + random.nextInt(6) - 2,
                    getZ() + random.nextInt(9) - random.nextInt(9));
        }
        // Adding 0.5 aims at the block's centre horizontally.
        steerTowards(wanderTarget.getX() + 0.5, wanderTarget.getY() + 0.1, wanderTarget.getZ() + 0.5, 0.5, 0.1);

        // Coming to rest: occasionally settle against a ceiling to hang for a while.
        if (getTarget() == null && random.nextInt(120) == 0
                && level().getBlockState(above).isRedstoneConductor(level(), above)) {
            // There is a 1-in-120 chance per tick, and only with no target and a solid block
            // directly above. tick() then pins the bat under that block.
            setResting(true);
        }
    }

    private void steerTowards(double x, double y, double z, double speed, double agility) {
        // Only the sign of each offset is used, so the desired speed does not shrink near the
        // point, and the bat overshoots and circles back. Each tick the velocity moves by the
        // agility fraction toward ±speed (±0.7 vertically). From rest, speed 0.5 and agility 0.1
        // add 0.05 per tick.
        double dx = x - getX();
        double dy = y - getY();
        double dz = z - getZ();
        Vec3 motion = getDeltaMovement();
        Vec3 next = motion.add(
                (Math.signum(dx) * speed - motion.x) * agility,
                (Math.signum(dy) * 0.7 - motion.y) * agility,
                (Math.signum(dz) * speed - motion.z) * agility);
        setDeltaMovement(next);

        // Yaw follows the new velocity. Subtracting 90 converts atan2's angle to entity yaw, where
        // 0 faces +Z.
        float yaw = (float) (Mth.atan2(next.z, next.x) * (180.0 / Math.PI)) - 90.0F;
        zza = 0.5F;
        // wrapDegrees makes the turn go the short way round, and the turn is applied in one step.
        setYRot(getYRot() + Mth.wrapDegrees(yaw - getYRot()));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // "action" and "attack" must match the controller and triggerable names in
        // registerControllers.
        triggerAnim("action", "attack");
        playSound(SoundEvents.PHANTOM_BITE, 0.8f, 1.3f);
        return super.doHurtTarget(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Checked first so that an ignored hit does not wake the bat.
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (!level().isClientSide && isResting()) {
            setResting(false); // drop out of the ceiling instead of taking the hit hanging still
        }
        return super.hurt(source, amount);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as false, so such a bat loads flying.
        setResting(tag.getBoolean("Resting"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Resting", isResting());
    }

    @Override
    public float getVoicePitch() {
        // The result ranges from 0.5 to 0.7, centred on 0.6.
        return (this.random.nextFloat() - this.random.nextFloat()) * 0.1F + 0.6F; // bat-like squeak
    }

    @Override
    protected float getSoundVolume() {
        return 0.5F;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // While hanging, only one call in four yields a sound. While flying, every call does.
        return isResting() && random.nextInt(4) != 0 ? null : SoundEvents.BAT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BAT_DEATH;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks between hang and fly, choosing each frame from the synced flag.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(isResting() ? HANG : FLY)));
        // Stays stopped until the attack animation is triggered by name.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", CreatureAllies.once(ID, "attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
