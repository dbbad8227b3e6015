/*
 * Builds one throwable boss projectile whose behaviour is picked by a Kind held in synced entity
 * data, so client and server agree on its trail, gravity and impact. The shooting constructor sets
 * the kind and its display item; callers may then set a homing target or, for METEOR, a fall
 * target that moves the shot above a ground spot. Each tick a METEOR runs its own straight descent
 * and bursts on arrival, while other kinds may steer toward the homing target and then fly as a
 * normal projectile. On impact, onHitEntity damages a struck foe and onHit calls burst, which
 * plays effects, hits other foes in the kind's blast box and discards the entity.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.food.ModEffects;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Boss-flung projectiles — one entity, six behaviours, chosen by its kind:
 * <ul>
 *   <li>SPIT     — lobbed blob; poison + a squish.</li>
 *   <li>METEOR   — slow fireball falling onto a ground spot.</li>
 *   <li>FRAGMENT — straight bolt; knocks back, homes for a moment.</li>
 *   <li>EMBER    — burning glob; sets the target alight.</li>
 *   <li>SPORE    — homing fungal cloud; poison + fungal fatigue.</li>
 *   <li>BOULDER  — heavy debris; slows with a knockback.</li>
 * </ul>
 */
public class BossProjectileEntity extends ThrowableItemProjectile {

    /**
     * Per-kind display item, gravity per tick, direct damage and blast half-width; a blast of
     * zero, as FRAGMENT has, skips the area damage in burst.
     */
    public enum Kind {
        SPIT(Items.SLIME_BALL, 0.03, 5f, 1.4),
        METEOR(Items.MAGMA_BLOCK, 0.0, 9f, 2.4),
        FRAGMENT(Items.BLACKSTONE, 0.0, 6f, 0.0),
        EMBER(Items.FIRE_CHARGE, 0.0, 6f, 2.0),
        SPORE(Items.SPORE_BLOSSOM, 0.0, 6f, 1.5),
        BOULDER(Items.COBBLED_DEEPSLATE, 0.05, 8f, 1.5);

        final Item item;
        final double gravity;
        final float damage;
        final double blast;

        Kind(Item item, double gravity, float damage, double blast) {
            this.item = item;
            this.gravity = gravity;
            this.damage = damage;
            this.blast = blast;
        }
    }

    /**
     * The kind is synced as its ordinal, so reordering the Kind constants changes which kind a
     * stored value maps to; the default 0 is SPIT.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.defineId(BossProjectileEntity.class, EntityDataSerializers.INT);

    /**
     * Held only on the server and never synced; only the server branch of tick reads it.
     */
    @Nullable
    private LivingEntity homingTarget;
    /**
     * Set only by setFallTarget; a METEOR without it is discarded on its first server tick.
     */
    @Nullable
    private Vec3 fallTarget;

    /**
     * Registry constructor; the kind stays at the default 0, SPIT, until something sets it.
     */
    public BossProjectileEntity(EntityType<? extends BossProjectileEntity> type, Level level) {
        super(type, level);
    }

    public BossProjectileEntity(Level level, LivingEntity shooter, Kind kind) {
        super(BossEntities.PROJECTILE.get(), shooter, level);
        // Safe to call after super because the synced data is already defined during entity
        // construction.
        setKind(kind);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_KIND, 0);
    }

    public Kind getKind() {
        int index = entityData.get(DATA_KIND);
        // Clamps out-of-range indices, so 9 maps to BOULDER (index 5) and -1 maps to SPIT.
        return Kind.values()[Math.max(0, Math.min(Kind.values().length - 1, index))];
    }

    private void setKind(Kind kind) {
        entityData.set(DATA_KIND, kind.ordinal());
        // The item stack is what the client renders for this projectile.
        setItem(new ItemStack(kind.item));
    }

    /** Target that SPORE and (briefly) FRAGMENT shots gently steer toward each tick. */
    public void setHomingTarget(@Nullable LivingEntity target) {
        this.homingTarget = target;
    }

    /** The rain form: do not fly — hover over the landing spot and drop. */
    public void setFallTarget(Vec3 spot, int height) {
        this.fallTarget = spot;
        // Starts up to one block off the spot on x and z (offset in [-1, 1)) and height blocks
        // above it, so the descent is slightly slanted toward the exact spot.
        setPos(spot.x + (random.nextDouble() - 0.5) * 2, spot.y + height, spot.z + (random.nextDouble() - 0.5) * 2);
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected Item getDefaultItem() {
        // Fallback item, shown only when no stack has been set through setKind.
        return Items.FIRE_CHARGE;
    }

    /** Per-kind gravity; zero keeps straight shots flat. */
    @Override
    protected double getDefaultGravity() {
        return getKind().gravity;
    }

    @Override
    public void tick() {
        Kind kind = getKind();
        // Trail particles run on the client for every kind, METEOR included, before its early
        // branch.
        if (level().isClientSide) {
            trail(kind);
        }

        // METEOR skips super.tick entirely, so it gets no gravity or collision checks and can only
        // end through burst or its timeout.
        if (kind == Kind.METEOR) {
            tickMeteor();
            return;
        }

        if (!level().isClientSide) {
            // More than 160 ticks is about 8 seconds at 20 ticks per second.
            if (tickCount > 160) { // ~8s in flight — let it fade.
                discard();
                return;
            }
            if (homingTarget != null && homingTarget.isAlive()
                    && (kind == Kind.SPORE || (kind == Kind.FRAGMENT && tickCount < 15))) {
                // The wanted vector has the current speed, so blending bends the path with little
                // change in speed: moving east at 1.0 toward a target due north, SPORE becomes
                // (0.88, 0, 0.12) and FRAGMENT (0.8, 0, 0.2).
                Vec3 wanted = homingTarget.getEyePosition().subtract(position()).normalize().scale(getDeltaMovement().length());
                double turn = kind == Kind.SPORE ? 0.12 : 0.2; // a gentle cloud, a sharper bolt
                setDeltaMovement(getDeltaMovement().scale(1 - turn).add(wanted.scale(turn)));
                // Marks the changed motion so it is sent to clients.
                hasImpulse = true;
            }
        }
        super.tick();
    }

    /** Slow and glowing — move toward the spot, then burst on arrival. */
    private void tickMeteor() {
        // baseTick runs the base entity upkeep without the projectile's own movement or hit
        // detection.
        baseTick();
        // The client only extrapolates from the last synced motion; landing and bursting happen on
        // the server.
        if (level().isClientSide) {
            Vec3 motion = getDeltaMovement();
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        if (fallTarget == null || tickCount > 200) {
            discard();
            return;
        }
        // A warning flame ring on the ground below the descent.
        if (level() instanceof ServerLevel level && tickCount % 3 == 0) {
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * 2 * i / 10;
                level.sendParticles(ParticleTypes.FLAME, fallTarget.x + Math.cos(angle) * 2, fallTarget.y + 0.1, fallTarget.z + Math.sin(angle) * 2, 1, 0, 0, 0, 0);
            }
        }
        Vec3 to = fallTarget.add(0, 0, 0);
        Vec3 diff = to.subtract(position());
        double speed = 0.5;
        // Within one step of 0.5 it snaps and bursts; from 12 blocks above with a small horizontal
        // offset it lands after about 25 ticks.
        if (diff.length() <= speed) {
            setPos(to.x, to.y, to.z);
            // No entity was hit directly, so burst's blast may hit every foe in the box, at
            // METEOR's full damage of 9.
            burst(to, null);
            return;
        }
        Vec3 motion = diff.normalize().scale(speed);
        setDeltaMovement(motion);
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Allies are skipped before collision, so shots fly through them instead of bursting on
        // them.
        return super.canHitEntity(target) && !AbstractBossEntity.isAlly(target); // passes through allies
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity hit = result.getEntity();
        Kind kind = getKind();
        // Non-foes take no direct damage, but onHit still bursts the projectile on them.
        if (hit instanceof LivingEntity victim && isFoe(victim)) {
            Entity owner = getOwner();
            // SPORE and SPIT deal indirect magic damage; other kinds deal mob projectile damage,
            // passing the owner only when it is a LivingEntity.
            DamageSource source = (kind == Kind.SPORE || kind == Kind.SPIT)
                    ? damageSources().indirectMagic(this, owner)
                    : damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null);
            // Effects and knockback apply only when hurt reports that damage landed.
            if (victim.hurt(source, kind.damage)) {
                applyEffects(victim, kind);
                if (kind == Kind.FRAGMENT || kind == Kind.BOULDER) {
                    // The origin lies one tick's motion behind the projectile, so the victim is
                    // pushed along its path.
                    AbstractBossEntity.fling(victim, position().subtract(getDeltaMovement()), 0.9, 0.3);
                }
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit dispatches to onHitEntity first, so direct damage lands before the burst.
        super.onHit(result);
        // The isRemoved check stops a second burst once the projectile has been discarded.
        if (level().isClientSide || isRemoved()) {
            return;
        }
        // Passing the directly hit entity lets the blast skip it, so it is not damaged twice.
        burst(result.getLocation(), result instanceof EntityHitResult entityHit ? entityHit.getEntity() : null);
    }

    /** The kind-specific impact: sound, particle burst, and an optional bystander blast radius. */
    private void burst(Vec3 at, @Nullable Entity alreadyHit) {
        // Server only; on the client nothing happens and the entity is not discarded here.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Kind kind = getKind();
        switch (kind) {
            case SPIT -> {
                level.sendParticles(ParticleTypes.ITEM_SLIME, at.x, at.y + 0.2, at.z, 20, 0.5, 0.3, 0.5, 0.1);
                level.sendParticles(ParticleTypes.SNEEZE, at.x, at.y + 0.3, at.z, 10, 0.6, 0.2, 0.6, 0.02);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 1.2f, 0.5f);
            }
            case METEOR -> {
                level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.5, at.z, 3, 0.8, 0.3, 0.8, 0);
                level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 14, 1.0, 0.3, 1.0, 0.2);
                level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.5, at.z, 30, 1.2, 0.4, 1.2, 0.08);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4f, 0.9f);
            }
            case FRAGMENT -> {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLACKSTONE.defaultBlockState()), at.x, at.y, at.z, 16, 0.2, 0.2, 0.2, 0.1);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1f, 0.8f);
            }
            case EMBER -> {
                level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 30, 0.8, 0.4, 0.8, 0.05);
                level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 6, 0.5, 0.2, 0.5, 0.1);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.2f, 0.7f);
            }
            case SPORE -> {
                level.sendParticles(ParticleTypes.WARPED_SPORE, at.x, at.y + 0.3, at.z, 40, 0.9, 0.5, 0.9, 0.05);
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, at.x, at.y + 0.3, at.z, 12, 0.9, 0.5, 0.9, 0.01);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.8f, 0.6f);
            }
            case BOULDER -> {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLED_DEEPSLATE.defaultBlockState()), at.x, at.y + 0.2, at.z, 30, 0.5, 0.3, 0.5, 0.15);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.5f, 0.5f);
            }
        }
        // The box spans blast blocks each way horizontally and 0.8 times that vertically: METEOR's
        // 2.4 gives a box 4.8 wide and 3.84 tall.
        if (kind.blast > 0) {
            Entity owner = getOwner();
            AABB box = new AABB(at, at).inflate(kind.blast, kind.blast * 0.8, kind.blast);
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box, this::isFoe)) {
                if (victim == alreadyHit) {
                    continue;
                }
                DamageSource source = damageSources().indirectMagic(this, owner);
                // Bystanders take full damage only from METEOR; others deal 60%, e.g. SPIT 3 and
                // EMBER 3.6.
                float damage = kind == Kind.METEOR ? kind.damage : kind.damage * 0.6f;
                if (victim.hurt(source, damage)) {
                    applyEffects(victim, kind);
                    if (kind == Kind.METEOR) {
                        AbstractBossEntity.fling(victim, at, 0.8, 0.5);
                    }
                }
            }
        }
        // Discards on every burst, whether or not anything was hit.
        discard();
    }

    private static void applyEffects(LivingEntity victim, Kind kind) {
        switch (kind) {
            case SPIT -> victim.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
            case METEOR, EMBER -> victim.igniteForSeconds(4);
            case SPORE -> {
                victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                victim.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 100, 0));
            }
            case BOULDER -> victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            case FRAGMENT -> {
            }
        }
    }

    /** Defers to the owning boss; otherwise any living non-ally that is neither a spectator nor a creative player. */
    private boolean isFoe(LivingEntity entity) {
        // With a boss owner, the boss's own isFoe decides entirely and the fallback rules are not
        // used.
        if (getOwner() instanceof AbstractBossEntity boss) {
            return boss.isFoe(entity);
        }
        return !AbstractBossEntity.isAlly(entity) && entity.isAlive() && !entity.isSpectator()
                && !(entity instanceof Player player && player.isCreative());
    }

    /**
     * Client-side cosmetic trail, one or two particles per tick; BOULDER leaves none.
     */
    private void trail(Kind kind) {
        switch (kind) {
            case SPIT -> level().addParticle(ParticleTypes.ITEM_SLIME, getX(), getY(), getZ(), 0, 0, 0);
            case METEOR -> {
                level().addParticle(ParticleTypes.FLAME, getRandomX(0.6), getY() + 0.5, getRandomZ(0.6), 0, 0.05, 0);
                level().addParticle(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.8, getZ(), 0, 0.02, 0);
            }
            case FRAGMENT -> level().addParticle(ParticleTypes.SMALL_FLAME, getX(), getY(), getZ(), 0, 0, 0);
            case EMBER -> {
                level().addParticle(ParticleTypes.FLAME, getX(), getY() + 0.1, getZ(), 0, 0, 0);
                level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.1, getZ(), 0, 0, 0);
            }
            case SPORE -> {
                level().addParticle(ParticleTypes.WARPED_SPORE, getRandomX(0.4), getY(), getRandomZ(0.4), 0, 0, 0);
                level().addParticle(ParticleTypes.GLOW, getX(), getY() + 0.1, getZ(), 0, 0, 0);
            }
            case BOULDER -> {
            }
        }
    }

    @Override
    public boolean isOnFire() {
        // Hides the burning overlay even for the fire-themed kinds.
        return false; // never render the burning overlay
    }
}
