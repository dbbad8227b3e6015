/*
 * Runs the server-side fight logic for a bear boss built on AbstractBossEntity. Each bossTick
 * walks a priority chain: stun, roar, charge windup, charge, den calls at health thresholds, then
 * the charge decision. The first active state returns, so only one of them acts per tick. A charge
 * tracks the target during windup, then dashes in a straight line and hits each foe once; striking
 * a wall stuns the boss, and while stunned it takes extra damage. Tagged cubs are watched for
 * attackers, which triggers fury, and unreachable targets get a thrown rock or a delayed rockfall
 * strike that strikeWarning and strikeHit play out.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.entity.CaveBearEntity;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
 * L'Ourse-Matrice : charge en ligne droite, s'étourdit contre les parois,
 * appelle des ours en renfort et entre en furie quand ses oursons sont blessés.
 */
public class BearMatriarchEntity extends AbstractBossEntity {

    /**
     * Fixed id of the fury speed modifier, so watchCubs can test for it with hasModifier and
     * bossTick can remove it once furyTicks runs out.
     */
    private static final ResourceLocation FURY_ID = ResourceLocation.fromNamespaceAndPath(
            "sydaza", "matriarch_fury");

    /** Dressée sur les pattes arrière. */
    private static final EntityDataAccessor<Boolean> DATA_STANDING =
            SynchedEntityData.defineId(BearMatriarchEntity.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.ours.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.ours.walk");
    private static final RawAnimation STAND = RawAnimation.begin().thenLoop("animation.ours.stand");

    /** Type de frappe : chute de pierres. */
    private static final int ROCKFALL = 0;

    /**
     * Counts down only on bossTick calls that reach the charge step, meaning there is a target and
     * no stun, roar, windup, charge or den call that tick. The first charge therefore waits at
     * least 100 such ticks.
     */
    private int chargeCooldown = 100;
    /**
     * Ticks left in the standing windup; while above zero the boss stays still and turns toward
     * its locked direction.
     */
    private int chargeWindup;
    private int chargeTicks;
    /**
     * Horizontal unit vector for the current charge; flatTowards sets it and face and tickCharge
     * read it.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    /**
     * UUIDs of entities already struck in the current charge, cleared when a windup ends, so each
     * entity takes charge damage at most once per charge.
     */
    private final Set<UUID> chargeHit = new HashSet<>();
    /**
     * Set to 60 by a wall impact; while above zero bossTick only counts down, hurt scales damage
     * by 1.5 and canSwipe is false.
     */
    private int stunTicks;
    private int roarTicks;
    /**
     * Shared cooldown for rock throws and rockfalls. It is set to 70 by onUnreachable and
     * decremented at the top of every bossTick, even while stunned.
     */
    private int throwCooldown;
    /**
     * Fury duration; watchCubs refreshes it to 160, and when it reaches zero in bossTick the speed
     * modifier is removed.
     */
    private int furyTicks;
    /**
     * Make sure each den call happens at most once per boss; both flags are saved to NBT so a
     * reload does not repeat them.
     */
    private boolean calledFirst;
    private boolean calledSecond;

    public BearMatriarchEntity(EntityType<? extends BearMatriarchEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10, 10);
        this.xpReward = 100;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 180.0D)
                .add(Attributes.ATTACK_DAMAGE, 11.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
                .add(Attributes.STEP_HEIGHT, 1.25D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Melee swings are gated by canSwipe, so the goal holds its attack during stun, roar,
        // windup and charge; doHurtTarget checks the same condition again.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true) {
            @Override
            protected boolean isTimeToAttack() {
                return super.isTimeToAttack() && canSwipe();
            }
        });
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Being hurt retargets at priority 1, ahead of the nearest-player search at priority 2.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to not standing; because the value is synced, the client-side animation
        // controller reading isStanding sees the server's state.
        builder.define(DATA_STANDING, false);
    }

    public boolean isStanding() {
        return entityData.get(DATA_STANDING);
    }

    private void setStanding(boolean standing) {
        entityData.set(DATA_STANDING, standing);
    }

    /** Étourdie après l'impact contre une paroi : elle subit plus de dégâts. */
    public boolean isStunned() {
        return stunTicks > 0;
    }

    /**
     * True only when all four state timers are zero.
     */
    private boolean canSwipe() {
        return stunTicks == 0 && roarTicks == 0 && chargeWindup == 0 && chargeTicks == 0;
    }

    /**
     * Fait apparaître des oursons autour d'elle.
     */
    public void spawnCubs(ServerLevel level, int count) {
        // A count of zero or less spawns nothing.
        for (int i = 0; i < count; i++) {
            CaveBearEntity cub = ModEntities.CAVE_BEAR.get().create(level);
            // create can return null; that cub is skipped rather than aborting the loop.
            if (cub == null) continue;
            // Random offset of up to 1.5 blocks on each horizontal axis. If the cub would collide
            // there, it is moved onto the boss's own position instead.
            cub.moveTo(getX() + (random.nextDouble() - 0.5) * 3.0, getY(),
                    getZ() + (random.nextDouble() - 0.5) * 3.0, random.nextFloat() * 360f, 0f);
            if (!level.noCollision(cub)) {
                cub.moveTo(getX(), getY(), getZ(), random.nextFloat() * 360f, 0f);
            }
            cub.finalizeSpawn(level, level.getCurrentDifficultyAt(cub.blockPosition()),
                    MobSpawnType.EVENT, null);
            cub.setBaby(true);
            // oursons sans objectifs de ciblage ni cible
            cub.targetSelector.removeAllGoals(goal -> true);
            cub.setTarget(null);
            // watchCubs uses this tag to pick which baby cave bears to guard; the tag is also set
            // on cubs whose target goals were cleared just above.
            cub.addTag("sydaza_boss_minion");
            level.addFreshEntity(cub);
        }
    }

    @Override
    protected void bossTick(ServerLevel level, @Nullable LivingEntity target) {
        if (throwCooldown > 0) throwCooldown--;
        // Fury expiry is handled here, before the state checks, so the modifier is removed even if
        // the boss is stunned or charging at that moment.
        if (furyTicks > 0) {
            furyTicks--;
            if (furyTicks == 0) {
                AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) speed.removeModifier(FURY_ID);
            }
        }
        // Cubs are scanned every 10 ticks regardless of state, so fury and retargeting can start
        // mid-stun or mid-charge.
        if (tickCount % 10 == 0) watchCubs(level);

        // étourdie contre une paroi : immobile
        if (stunTicks > 0) {
            stunTicks--;
            holdStill();
            // Crit particles above the head every fifth stun tick show that the boss is open to
            // extra damage.
            if (stunTicks % 5 == 0) {
                level.sendParticles(ParticleTypes.CRIT, getX(), getY() + getBbHeight() + 0.3, getZ(),
                        6, 0.6, 0.1, 0.6, 0.1);
            }
            return;
        }
        // A roar started by callTheDen keeps the boss still and standing for 30 ticks; standing is
        // cleared on the last one.
        if (roarTicks > 0) {
            holdStill();
            roarTicks--;
            if (roarTicks == 0) setStanding(false);
            return;
        }
        if (chargeWindup > 0) {
            tickChargeWindup(target);
            return;
        }
        if (chargeTicks > 0) {
            tickCharge(level);
            return;
        }
        // Den calls and charges need a target; the state timers above run without one.
        if (target == null) return;

        // Appel de la tanière à 66 % puis 33 % de sa vie.
        float fraction = getHealth() / getMaxHealth();
        // Example with 180 max health: at 118 health the fraction is about 0.656, so the first
        // call fires. If one hit drops health below 0.33, the first call fires that tick and the
        // second fires on the first tick the boss reaches this step again, after the 30-tick roar.
        if (!calledFirst && fraction <= 0.66F) {
            calledFirst = true;
            callTheDen(level, target, 2);
            return;
        }
        if (!calledSecond && fraction <= 0.33F) {
            calledSecond = true;
            callTheDen(level, target, 2);
            return;
        }

        if (chargeCooldown > 0) {
            chargeCooldown--;
            return;
        }
        // A charge needs the target between 5 and 18 blocks away, the boss on the ground, less
        // than 2.5 blocks of height difference and line of sight. If any of these fail,
        // chargeCooldown stays at zero and the check repeats next tick.
        double distance = distanceTo(target);
        if (distance > 5.0D && distance < 18.0D && onGround()
                && Math.abs(target.getY() - getY()) < 2.5D && hasLineOfSight(target)) {
            chargeWindup = 22;
            chargeDir = flatTowards(target);
            setStanding(true);
            sound(SoundEvents.POLAR_BEAR_WARNING, 2.0F, 0.6F);
        }
    }

    /**
     * Returns the horizontal unit direction to the target. When the target is within 0.01 blocks
     * horizontally (squared length up to 1e-4), normalising would be unstable, so the direction
     * falls back to the boss's current yaw.
     */
    private Vec3 flatTowards(LivingEntity target) {
        Vec3 flat = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        return flat.lengthSqr() > 1.0e-4D ? flat.normalize() : Vec3.directionFromRotation(0, getYRot());
    }

    private void tickChargeWindup(@Nullable LivingEntity target) {
        holdStill();
        chargeWindup--;
        // The counter is decremented before this check, so the direction follows the target while
        // it reads 21 to 7, and the last seven windup ticks keep a fixed heading.
        if (target != null && chargeWindup > 6) chargeDir = flatTowards(target);
        face(chargeDir);
        if (chargeWindup == 0) {
            setStanding(false);
            // The charge lasts 26 ticks; clearing chargeHit here lets every foe be hit once in
            // this new charge.
            chargeTicks = 26;
            chargeHit.clear();
            sound(SoundEvents.RAVAGER_ROAR, 1.5F, 0.9F);
        }
    }

    private void tickCharge(ServerLevel level) {
        chargeTicks--;
        holdStill();
        face(chargeDir);
        // Horizontal velocity is forced to 0.8 blocks per tick along chargeDir on every tick. The
        // vertical component is kept, so gravity and slopes still apply.
        setDeltaMovement(chargeDir.x * 0.8, getDeltaMovement().y, chargeDir.z * 0.8);

        // traînée de terre
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState(level)),
                getX(), getY() + 0.1, getZ(), 4, 0.8, 0.05, 0.8, 0.1);

        // Foes touching the box, widened by 0.6 horizontally and 0.2 vertically, are checked.
        // chargeHit.add returns false for anyone already listed, and a UUID stays listed even when
        // hurt fails, so there is no retry. Fling and the attack animation follow only a
        // successful hit.
        for (LivingEntity victim : foesIn(getBoundingBox().inflate(0.6, 0.2, 0.6))) {
            if (chargeHit.add(victim.getUUID())) {
                if (victim.hurt(damageSources().mobAttack(this), 10.0F)) {
                    fling(victim, position(), 1.8D, 0.5D);
                    playAction("attack");
                }
            }
        }

        // télescopage contre une paroi
        if (horizontalCollision && chargeTicks < 24) {
            // A wall only counts once chargeTicks is below 24, that is from the third charge tick
            // on. Ending the charge with 60 stun ticks sends the next bossTick into the stun
            // branch.
            chargeTicks = 0;
            stunTicks = 60;
            setDeltaMovement(Vec3.ZERO);
            sound(SoundEvents.ANVIL_LAND, 1.0F, 0.5F);
            sound(SoundEvents.POLAR_BEAR_HURT, 1.5F, 0.5F);
            level.sendParticles(ParticleTypes.EXPLOSION, getX() + chargeDir.x * 1.5,
                    getY() + 1.2, getZ() + chargeDir.z * 1.5, 2, 0.3, 0.3, 0.3, 0);
            announce("message.sydaza.matriarch_stunned", 16.0D, true);
        }
        if (chargeTicks == 0) {
            // Runs both after a wall stop and after the natural end. Fury or the second den call
            // shortens the next cooldown from 160 to 110 ticks.
            chargeCooldown = furyTicks > 0 || calledSecond ? 110 : 160;
        }
    }

    private void face(Vec3 dir) {
        // Turns the direction into Minecraft yaw, where 0 faces +Z. For dir (0, 0, 1), atan2(1, 0)
        // gives 90 degrees, minus 90 is 0.
        float yaw = (float) (Mth.atan2(dir.z, dir.x) * (180 / Math.PI)) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /**
     * The boss always roars and stands for 30 ticks, but summons nothing while countMinions
     * reports six or more within 32 blocks. Each of the count summons may return null, in which
     * case no cloud is shown.
     */
    private void callTheDen(ServerLevel level, LivingEntity target, int count) {
        setStanding(true);
        roarTicks = 30;
        sound(ModSounds.MATRIARCH_ROAR.get(), 2.5F, 1.0F);
        sound(SoundEvents.RAVAGER_ROAR, 1.5F, 1.1F);
        announce("message.sydaza.matriarch_calls", 32.0D, true);
        if (countMinions(32.0D) >= 6) return;
        for (int i = 0; i < count; i++) {
            Mob bear = summonMinion(level, ModEntities.CAVE_BEAR.get(),
                    position(), 11.0D, target);
            if (bear != null) {
                level.sendParticles(ParticleTypes.CLOUD, bear.getX(), bear.getY() + 0.5, bear.getZ(),
                        10, 0.5, 0.3, 0.5, 0.02);
            }
        }
    }

    /**
     * Surveille les oursons : si l'un d'eux vient d'être blessé par un ennemi,
     * elle prend l'agresseur pour cible et entre en furie.
     */
    private void watchCubs(ServerLevel level) {
        // Only baby cave bears carrying the minion tag within 16 blocks are watched.
        List<CaveBearEntity> cubs = level.getEntitiesOfClass(CaveBearEntity.class,
                getBoundingBox().inflate(16.0D),
                bear -> bear.isBaby() && bear.getTags().contains("sydaza_boss_minion"));
        for (CaveBearEntity cub : cubs) {
            LivingEntity attacker = cub.getLastHurtByMob();
            // The hit must be less than 20 ticks old by the cub's own tickCount. With scans every
            // 10 ticks, one hit can be seen by two scans, and each scan refreshes furyTicks to
            // 160.
            if (attacker != null && cub.tickCount - cub.getLastHurtByMobTimestamp() < 20
                    && isFoe(attacker)) {
                setTarget(attacker);
                // The warning sound and the +0.08 speed are only applied when fury is not already
                // running. For example, base speed 0.27 becomes 0.35. Refreshes just extend the
                // timer.
                if (furyTicks == 0) {
                    sound(SoundEvents.POLAR_BEAR_WARNING, 2.0F, 0.7F);
                    AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
                    if (speed != null && !speed.hasModifier(FURY_ID)) {
                        speed.addTransientModifier(new AttributeModifier(FURY_ID, 0.08,
                                AttributeModifier.Operation.ADD_VALUE));
                    }
                }
                furyTicks = 160;
                // Only the first recently hurt cub found is acted on per scan.
                return;
            }
        }
    }

    @Override
    protected void onUnreachable(ServerLevel level, LivingEntity target, int ticks) {
        // cible hors d'atteinte : jet de rocher si elle est en vue, sinon chute de pierres
        if (ticks >= 50 && throwCooldown <= 0 && chargeTicks == 0 && chargeWindup == 0) {
            // Ranged attacks need at least 50 unreachable ticks, a spent throwCooldown and no
            // charge or windup. A target in sight within 24 blocks gets a rock; otherwise a
            // ROCKFALL strike is queued on the floor found below the target.
            if (hasLineOfSight(target) && distanceTo(target) < 24.0F) {
                throwRock(level, target);
            } else {
                Vec3 spot = BossFx.floorBelow(level, target.position().add(0, 0.5, 0), 4);
                addStrike(spot, ROCKFALL, 28);
                sound(SoundEvents.POLAR_BEAR_WARNING, 1.5F, 0.5F);
            }
            throwCooldown = 70;
        }
        // bloquée trop longtemps : fonce ou bondit vers la cible
        if (ticks >= 140 && ticks % 40 == 0 && !smashTowards(target)) {
            // From 140 unreachable ticks on, every 40 ticks (140, 180, ...), the boss tries
            // smashTowards and leaps only when that returns false.
            leapAt(target);
        }
    }

    /** Jet en cloche vers la cible. */
    private void throwRock(ServerLevel level, LivingEntity target) {
        playAction("attack");
        sound(SoundEvents.POLAR_BEAR_WARNING, 1.2F, 0.8F);
        // The rock starts at 80% of the boss's height. Lift of 0.22 times the horizontal distance
        // is added to the aim: a target 10 blocks away at the same height gets about 2.2 extra
        // upward aim, minus the launch height difference. Speed is 1.1 and spread is 2.0.
        BossProjectileEntity rock = new BossProjectileEntity(level, this, BossProjectileEntity.Kind.BOULDER);
        rock.setPos(getX(), getY() + getBbHeight() * 0.8, getZ());
        double dx = target.getX() - rock.getX();
        double dz = target.getZ() - rock.getZ();
        double dy = target.getY(0.5) - rock.getY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        rock.shoot(dx, dy + horizontal * 0.22, dz, 1.1F, 2.0F);
        level.addFreshEntity(rock);
    }

    @Override
    protected void strikeWarning(ServerLevel level, Strike strike) {
        // The warning plays falling stone dust and a gravel ring every second strike tick and a
        // gravel sound every eighth.
        if (strike.ticks % 2 == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                            Blocks.STONE.defaultBlockState()), strike.pos.x, strike.pos.y + 3.0, strike.pos.z,
                    6, 0.8, 0.3, 0.8, 0);
            ring(level, new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.GRAVEL.defaultBlockState()), strike.pos, 1.2, 6, 0.1);
        }
        if (strike.ticks % 8 == 0) {
            soundAt(level, strike.pos, SoundEvents.GRAVEL_BREAK, 1.0F, 0.6F);
        }
    }

    @Override
    protected void strikeHit(ServerLevel level, Strike strike) {
        Vec3 pos = strike.pos;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                Blocks.STONE.defaultBlockState()), pos.x, pos.y + 1.5, pos.z, 60, 0.8, 1.2, 0.8, 0.2);
        level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y + 0.3, pos.z, 10, 0.8, 0.2, 0.8, 0.02);
        soundAt(level, pos, SoundEvents.STONE_BREAK, 2.0F, 0.5F);
        soundAt(level, pos, SoundEvents.GENERIC_EXPLODE.value(), 0.6F, 1.4F);

        // The hit box is 2.8 blocks square, from 0.5 below to 2.5 above the strike point, for 7
        // damage. The callback given to hurtFoes applies Slowness II for 50 ticks.
        hurtFoes(new AABB(pos.x - 1.4, pos.y - 0.5, pos.z - 1.4,
                pos.x + 1.4, pos.y + 2.5, pos.z + 1.4), 7.0F, false,
                victim -> victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1)));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Stun damage bonus, for example 10 incoming becomes 15, applied before the superclass
        // handles armour and the rest.
        if (stunTicks > 0) amount *= 1.5F; // la faille de l'étourdissement
        return super.hurt(source, amount);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Refusing here means no damage and no attack animation during stun, roar, windup or
        // charge.
        if (!canSwipe()) return false;
        playAction("attack");
        return super.doHurtTarget(target);
    }

    @Override
    protected String victoryAdvancement() {
        // Same path as BossAdvancements.MATRIARCH.
        return "matriarche_terrassee";
    }

    @Override
    protected void onVictory(ServerLevel level, ServerPlayer player) {
        // award checks that the advancement and criterion exist before granting, so a missing one
        // grants nothing.
        BossAdvancements.award(player, "chasseur_de_titans", "matriarche");
    }

    private BlockState groundState(ServerLevel level) {
        // Picks the block under the boss's feet for the trail particles, using dirt when that
        // block is air, for example mid-leap.
        BlockState state = level.getBlockState(blockPosition().below());
        return state.isAir() ? Blocks.DIRT.defaultBlockState() : state;
    }

    // ========== Animations ==========
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // debout > marche > immobile
        controllers.add(new AnimationController<BearMatriarchEntity>(this, "locomotion", 4, state -> {
            // Standing takes precedence over walking and idle; state changes blend over 4 ticks.
            if (isStanding()) {
                return state.setAndContinue(STAND);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The state handler always returns STOP, so this controller only animates through the
        // triggerable attack animation, whose name matches the playAction("attack") calls.
        controllers.add(new AnimationController<BearMatriarchEntity>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.ours.attack")));
    }

    // ========== Sons ==========
    @Override
    public float getVoicePitch() {
        return 0.6F;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.MATRIARCH_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.MATRIARCH_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.MATRIARCH_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.POLAR_BEAR_STEP, 0.6F, 0.7F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the den-call flags are stored. Timers and fury restart from their field
        // initialisers on a new instance, and the fury modifier is transient, so it is not saved
        // either.
        tag.putBoolean("CalledFirst", calledFirst);
        tag.putBoolean("CalledSecond", calledSecond);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without these keys reads as false, so both den calls are still available.
        calledFirst = tag.getBoolean("CalledFirst");
        calledSecond = tag.getBoolean("CalledSecond");
    }
}
