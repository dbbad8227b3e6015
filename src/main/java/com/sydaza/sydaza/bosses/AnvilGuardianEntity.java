/*
 * Drives a fire-themed boss on top of AbstractBossEntity: each server tick, bossTick counts down
 * the shield, hammer-wave, eruption and reach timers and decides which attack to start against the
 * current target. A hammer wave is a 16-tick windup, then startWave fixes its origin and
 * direction, and tickWave moves the flame front forward until it passes 13 blocks. Eruptions are
 * queued with addStrike, and the base class later calls strikeWarning and strikeHit for each one.
 * The shield lives in shieldTicks on the server and is mirrored to clients through DATA_SHIELD,
 * which hurt and aiStep consult. The enraged flag is set once by roar at half health and is the
 * only state written to NBT.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.entity.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Gardien de l'Enclume. Il abat son marteau devant lui et lance une vague de
 * flammes qui avance au sol sur environ 13 blocs; la lave jaillit sous les
 * pieds de sa cible. Blessé sous 85 % de vie, il lève un bouclier qui bloque
 * les projectiles, réduit les dégâts et brûle les assaillants proches. À
 * mi-vie, il rugit et s'enrage: tout s'accélère.
 */
public class AnvilGuardianEntity extends AbstractBossEntity {
    /**
     * Fixed id for the enrage speed modifier, so roar can detect a modifier already present and
     * keep the bonus from stacking.
     */
    private static final ResourceLocation ENRAGE_ID = ResourceLocation.fromNamespaceAndPath("sydaza", "anvil_guardian_enrage");

    /**
     * Synced shield flag, set in raiseShield and cleared when shieldTicks reaches zero, so clients
     * can draw shield particles without seeing shieldTicks.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHIELD =
            SynchedEntityData.defineId(AnvilGuardianEntity.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.gardien_de_l_enclume.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.gardien_de_l_enclume.walk");

    /**
     * Strike kind tag passed to addStrike, and every strike this class queues uses it.
     */
    private static final int ERUPTION = 0;

    /**
     * Ticks before the first wave is allowed; it only counts down while a target exists.
     */
    private int waveCooldown = 100;
    /**
     * Non-zero while the hammer is raised; this blocks swings via canStartSwing and keeps new
     * waves and eruptions from starting.
     */
    private int waveWindup;
    @Nullable
    private Vec3 waveOrigin;
    private Vec3 waveDir = Vec3.ZERO;
    /**
     * Distance of the wave front from waveOrigin; -1 means no wave, and startWave resets it to 1.
     */
    private double waveStep = -1;
    /**
     * UUIDs already hit by the current wave, so each victim is damaged at most once per wave;
     * cleared in startWave.
     */
    private final Set<UUID> waveHit = new HashSet<>();
    private int eruptionCooldown = 140;
    private int reachCooldown;
    /**
     * Remaining shield duration; hurt tests this server-side counter, not the synced flag.
     */
    private int shieldTicks;
    private int shieldCooldown = 120;
    private boolean enraged;

    public AnvilGuardianEntity(EntityType<? extends AnvilGuardianEntity> type, Level level) {
        // The final argument's meaning is defined by AbstractBossEntity.
        super(type, level, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10, 10.0);
        this.xpReward = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // KNOCKBACK_RESISTANCE 1.0 cancels knockback entirely, so player hits never push the boss.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Lower numbers win, so FloatGoal keeps it afloat before anything else, and on targets
     * HurtByTargetGoal outranks picking the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SwingMeleeGoal(this, 1.0, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // DATA_SHIELD must be defined here with a default, otherwise entityData.get in isShielded
        // has no entry to read.
        super.defineSynchedData(builder);
        builder.define(DATA_SHIELD, false);
    }

    public boolean isShielded() {
        return this.entityData.get(DATA_SHIELD);
    }

    @Override
    protected void bossTick(ServerLevel level, @Nullable LivingEntity target) {
        // Shield, windup, wave and reach timers tick before the null-target return, so a shield
        // expires and a launched wave finishes even after the target is lost.
        if (shieldTicks > 0) {
            shieldTicks--;
            // Runs on every fourth tick, so shieldTicks % 16 is 0, 4, 8 or 12 and the last
            // argument steps through 0.2, 0.8, 1.4 and 2.0.
            if (shieldTicks % 4 == 0) {
                ring(level, ParticleTypes.FLAME, position(), 1.6, 14, 0.2 + (shieldTicks % 16) * 0.15);
            }
            if (shieldTicks == 0) {
                this.entityData.set(DATA_SHIELD, false);
                sound(SoundEvents.FIRE_EXTINGUISH, 1.0f, 0.6f);
            }
        } else if (shieldCooldown > 0) {
            shieldCooldown--;
        }

        if (waveWindup > 0) {
            waveWindup--;
            // Keeps the boss in place for the whole windup.
            holdStill();
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 2.8, getZ(), 3, 0.4, 0.3, 0.4, 0.02);
            // Aims on the tick the windup ends, at wherever the target stands then.
            if (waveWindup == 0) {
                startWave(level, target);
            }
        }
        tickWave(level);
        if (reachCooldown > 0) {
            reachCooldown--;
        }

        if (target == null) {
            return;
        }

        // A new wave needs no windup, no swing, no wave in flight, feet on the ground and a target
        // within 12 blocks; until all hold, the cooldown sits at zero.
        if (waveCooldown > 0) {
            waveCooldown--;
        } else if (waveWindup == 0 && !isSwinging() && waveStep < 0 && onGround()
                && distanceTo(target) < 12.0f) {
            waveWindup = 16;
            // The cooldown restarts when the windup begins, not when the wave ends.
            waveCooldown = enraged ? 100 : 150;
            playAction("hammer");
            sound(SoundEvents.ANVIL_USE, 1.4f, 0.5f);
        }

        if (eruptionCooldown > 0) {
            eruptionCooldown--;
        } else if (distanceTo(target) < 22.0f && distanceTo(target) > 3.5f
                && waveWindup == 0 && !isSwinging()) {
            eruptAround(level, target, enraged ? 5 : 3);
            eruptionCooldown = enraged ? 110 : 170;
        }

        // Needs a recent hit (hurtTime above zero) and health under 85 %, which is below 187 of
        // the default 220.
        if (shieldTicks == 0 && shieldCooldown <= 0 && hurtTime > 0
                && getHealth() < getMaxHealth() * 0.85f) {
            raiseShield();
        }

        // The enraged guard makes this fire only once; with 220 max health it triggers at 110 or
        // less.
        if (!enraged && getHealth() <= getMaxHealth() * 0.5f) {
            roar(level);
        }
    }

    /**
     * Past 50 unreachable ticks it erupts under the target each time reachCooldown allows; the
     * leap check needs ticks % 40 == 0, so it first fires at 160, then 200, 240 and so on.
     */
    @Override
    protected void onUnreachable(ServerLevel level, LivingEntity target, int ticks) {
        if (ticks >= 50 && reachCooldown <= 0) {
            eruptAround(level, target, enraged ? 3 : 2);
            reachCooldown = enraged ? 60 : 75;
        }
        if (ticks >= 140 && ticks % 40 == 0) {
            playAction("attack");
            // Falls back to leapAt when smashTowards returns false.
            if (!smashTowards(target)) {
                leapAt(target);
            }
        }
    }

    /**
     * Sets the cooldown at raise time, but the cooldown only starts counting once the 80 shield
     * ticks are over.
     */
    private void raiseShield() {
        shieldTicks = 80;
        shieldCooldown = enraged ? 260 : 340;
        this.entityData.set(DATA_SHIELD, true);
        playAction("roar");
        sound(SoundEvents.ANVIL_PLACE, 1.4f, 0.6f);
        announce("message.sydaza.anvil_shield", 12.0, true);
    }

    private void startWave(ServerLevel level, @Nullable LivingEntity target) {
        // Without a target the wave follows the look direction.
        Vec3 towards = target != null ? target.position().subtract(position()) : getLookAngle();
        Vec3 flat = new Vec3(towards.x, 0, towards.z);
        // The direction is flattened to horizontal; if the target is almost straight above or
        // below (length squared at most 1.0E-4), it falls back to +Z instead of normalizing a
        // near-zero vector.
        waveDir = flat.lengthSqr() > 1.0E-4 ? flat.normalize() : new Vec3(0, 0, 1);
        waveOrigin = position();
        // Starting at 1 puts the front one block ahead of the boss.
        waveStep = 1;
        waveHit.clear();
        sound(SoundEvents.ANVIL_LAND, 1.6f, 0.5f);
        sound(SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 0.7f);
        level.sendParticles(ParticleTypes.LAVA, getX() + waveDir.x, getY() + 0.2, getZ() + waveDir.z,
                12, 0.6, 0.1, 0.6, 0.2);
    }

    /**
     * startWave runs earlier in the same bossTick, so the first front is drawn at 1.9; at 0.9 per
     * tick the 14th step reaches 13.6 and ends the wave.
     */
    private void tickWave(ServerLevel level) {
        if (waveOrigin == null || waveStep < 0) {
            return;
        }
        waveStep += 0.9;
        Vec3 side = new Vec3(-waveDir.z, 0, waveDir.x);
        Vec3 front = waveOrigin.add(waveDir.scale(waveStep));
        // Five points from -1.5 to 1.5 across, so the visible front is three blocks wide.
        for (double w = -1.5; w <= 1.5; w += 0.75) {
            Vec3 p = front.add(side.scale(w));
            level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 0.15, p.z, 2, 0.15, 0.1, 0.15, 0.02);
            level.sendParticles(ParticleTypes.SMALL_FLAME, p.x, p.y + 0.4, p.z, 1, 0.1, 0.2, 0.1, 0.01);
        }
        level.sendParticles(ParticleTypes.LAVA, front.x, front.y + 0.2, front.z, 1, 0.4, 0, 0.4, 0);

        Vec3 origin = waveOrigin;
        // The box is only a coarse filter; the checks below keep victims within 0.9 of the front
        // along the path, 1.8 to either side, on the ground and within 1.6 blocks of the origin's
        // height, so jumping over the wave avoids it.
        for (LivingEntity victim : foesIn(new AABB(front, front).inflate(2.5, 2.0, 2.5))) {
            Vec3 rel = victim.position().subtract(origin);
            double along = rel.x * waveDir.x + rel.z * waveDir.z;
            double across = rel.x * side.x + rel.z * side.z;
            if (Math.abs(along - waveStep) > 0.9 || Math.abs(across) > 1.8
                    || !victim.onGround() || Math.abs(victim.getY() - origin.y) > 1.6) {
                continue;
            }
            // The UUID is recorded before hurt runs, so a victim whose hurt returns false is still
            // skipped for the rest of this wave.
            if (waveHit.add(victim.getUUID()) && victim.hurt(damageSources().mobAttack(this), 8.0f)) {
                victim.igniteForSeconds(4.0f);
                // The point passed to fling is one block behind the victim along waveDir.
                fling(victim, victim.position().subtract(waveDir), 0.6, 0.6);
            }
        }
        if (waveStep > 13) {
            waveStep = -1;
            waveOrigin = null;
        }
    }

    /**
     * The first eruption lands right under the target and the others land on a random ring 1.8 to
     * 4.0 blocks out; delays grow by 3 ticks each (24, 27, 30...) so they go off in turn.
     */
    private void eruptAround(ServerLevel level, LivingEntity target, int count) {
        playAction("hammer");
        sound(SoundEvents.BLAZE_SHOOT, 1.5f, 0.5f);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = i == 0 ? 0.0 : 1.8 + random.nextDouble() * 2.2;
            Vec3 spot = BossFx.floorBelow(level, new Vec3(
                    target.getX() + Math.cos(angle) * distance,
                    target.getY() + 0.5,
                    target.getZ() + Math.sin(angle) * distance
            ), 4);
            addStrike(spot, ERUPTION, 24 + i * 3);
        }
    }

    @Override
    protected void strikeWarning(ServerLevel level, Strike strike) {
        // Draws warning particles on even ticks only.
        if (strike.ticks % 2 == 0) {
            ring(level, ParticleTypes.FLAME, strike.pos, 1.0, 8, 0.1);
            level.sendParticles(ParticleTypes.SMOKE, strike.pos.x, strike.pos.y + 0.1, strike.pos.z,
                    2, 0.5, 0, 0.5, 0.01);
        }
        if (strike.ticks == 10) {
            soundAt(level, strike.pos, SoundEvents.LAVA_POP, 1.6f, 0.6f);
        }
    }

    @Override
    protected void strikeHit(ServerLevel level, Strike strike) {
        Vec3 pos = strike.pos;
        BossFx.crystal(level, Blocks.MAGMA_BLOCK.defaultBlockState(), pos, 0.8f, 1.6f, 24);
        level.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + 0.5, pos.z, 18, 0.5, 0.6, 0.5, 0.2);
        level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y + 1.2, pos.z, 26, 0.4, 1.0, 0.4, 0.08);
        soundAt(level, pos, SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 1.3f);
        // The damage box is 2.6 blocks wide and spans from 0.5 below to 2.8 above the strike
        // point.
        hurtFoes(new AABB(pos.x - 1.3, pos.y - 0.5, pos.z - 1.3, pos.x + 1.3, pos.y + 2.8, pos.z + 1.3),
                7.0f, false, victim -> {
                    fling(victim, pos, 0.3, 0.8);
                    victim.igniteForSeconds(3.0f);
                });
    }

    /**
     * Rings six eruptions at 60-degree steps, 4 blocks out, all with delay 26, after pushing back
     * foes within 5 blocks.
     */
    private void roar(ServerLevel level) {
        enraged = true;
        playAction("roar");
        sound(SoundEvents.RAVAGER_ROAR, 2.0f, 0.6f);
        announce("message.sydaza.anvil_roars", 24.0, true);
        for (LivingEntity victim : foesIn(getBoundingBox().inflate(5.0, 2.0, 5.0))) {
            fling(victim, position(), 1.4, 0.5);
        }
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * 2 * i / 6.0;
            addStrike(BossFx.floorBelow(level, new Vec3(
                    getX() + Math.cos(angle) * 4.0, getY() + 1.0, getZ() + Math.sin(angle) * 4.0
            ), 4), ERUPTION, 26);
        }
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && !speed.hasModifier(ENRAGE_ID)) {
            // Adds 0.05 to base speed, so the default 0.24 becomes 0.29.
            speed.addPermanentModifier(new AttributeModifier(ENRAGE_ID, 0.05, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The shield applies only on the server, while the boss isn't dormant, and not to damage
        // tagged to bypass invulnerability.
        if (shieldTicks > 0 && !isDormant() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !level().isClientSide) {
            // Projectiles are blocked entirely; returning false reports that no damage was taken.
            if (source.is(DamageTypeTags.IS_PROJECTILE)) {
                sound(SoundEvents.ANVIL_LAND, 0.8f, 1.6f);
                return false;
            }
            // Other damage is quartered, so 20 becomes 5.
            amount *= 0.25f;
            sound(SoundEvents.ANVIL_HIT, 0.9f, 0.8f);
            // Uses the direct entity, so only the hitting melee attacker within 5 blocks (25
            // squared) who is a foe takes 2 thorns damage and catches fire.
            if (source.getDirectEntity() instanceof LivingEntity attacker
                    && attacker.distanceToSqr(this) < 25.0 && isFoe(attacker)) {
                attacker.hurt(damageSources().thorns(this), 2.0f);
                attacker.igniteForSeconds(3.0f);
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Melee is routed into the swing system; non-living targets are never attacked.
        return target instanceof LivingEntity living && startSwing(living);
    }

    @Override
    protected boolean canStartSwing() {
        // No swing may start while the hammer is winding up.
        return super.canStartSwing() && waveWindup == 0;
    }

    @Override
    protected void onSwingHit(LivingEntity target) {
        target.igniteForSeconds(4.0f);
    }

    @Override
    protected String victoryAdvancement() {
        return "enclume_brisee";
    }

    @Override
    protected void onVictory(ServerLevel level, ServerPlayer player) {
        BossAdvancements.award(player, "chasseur_de_titans", "enclume");
    }

    @Override
    public void aiStep() {
        // Adds client-only cosmetic flames: roughly one tick in three for the body, and one in two
        // for the shield ring while the synced flag is set.
        super.aiStep();
        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.SMALL_FLAME,
                        getRandomX(0.7), getY() + 0.8 + random.nextDouble() * 2.0, getRandomZ(0.7),
                        0, 0.02, 0);
            }
            if (isShielded() && random.nextInt(2) == 0) {
                double angle = random.nextDouble() * Math.PI * 2;
                level().addParticle(ParticleTypes.FLAME,
                        getX() + Math.cos(angle) * 1.4, getY() + random.nextDouble() * 3.0,
                        getZ() + Math.sin(angle) * 1.4, 0, 0.03, 0);
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Locomotion blends over 5 ticks between walk and idle.
        controllers.add(new AnimationController<>(this, "locomotion", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Returning STOP means this controller plays only triggered animations; their names match
        // the playAction calls: attack, hammer and roar.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin()
                        .thenPlay("animation.gardien_de_l_enclume.attack"))
                .triggerableAnim("hammer", RawAnimation.begin()
                        .thenPlay("animation.gardien_de_l_enclume.hammer"))
                .triggerableAnim("roar", RawAnimation.begin()
                        .thenPlay("animation.gardien_de_l_enclume.roar")));
    }

    @Override
    public float getVoicePitch() {
        return 0.6f;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return ModSounds.ANVIL_GUARDIAN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ANVIL_GUARDIAN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ANVIL_GUARDIAN_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.NETHERITE_BLOCK_STEP, 1.0f, 0.5f);
    }

    /**
     * Only the enraged flag is saved, so shield, wave and cooldown timers restart at their field
     * defaults after a reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Enraged", enraged);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        enraged = tag.getBoolean("Enraged");
    }
}
