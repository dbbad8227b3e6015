/*
 * Boss that lives under the floor and cycles through four synced states, all driven by bossTick:
 * buried, emerging, emerged and burrowing. While buried with a target, it swims straight through
 * blocks toward the prey. Once it has hunted long enough and is within 2.5 blocks horizontally, it
 * picks an emergence point, shakes the ground there for a countdown, then bursts out with an area
 * hit. Above ground it winds up bites and spits until time runs out, it takes too much damage or
 * it loses the prey, and then it dives back. The shared state, the enraged flag and the optional
 * guarded home decide targeting, speeds and timings.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.entity.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Ver Des Trefonds — le prédateur des grottes. Il arrive SOUS le joueur :
 * sous-terre il le traque (particules dans le sol), surgit sous lui
 * (avec vague de choc), mord et crache des glaires, puis replonge.
 */
public class DeepWormEntity extends AbstractBossEntity {

    /**
     * State codes stored in DATA_STATE; the cycle runs 0 → 1 → 2 → 3 → 0, and bossTick resets any
     * other value to BURROWED.
     */
    public static final int BURROWED = 0;
    public static final int EMERGING = 1;
    public static final int EMERGED = 2;
    public static final int BURROWING = 3;

    /**
     * Synced so clients can read getState and isHunting; isHunting is true only while buried with
     * a target and is refreshed at the end of every bossTick.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(DeepWormEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_HUNTING =
            SynchedEntityData.defineId(DeepWormEntity.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.ver_des_trefonds.idle");

    /**
     * DETECTION (24) bounds the search for new prey in findPrey; LEASH (40) bounds how far an
     * existing target may stray, and it also sets FOLLOW_RANGE.
     */
    private static final double DETECTION = 24;
    private static final double LEASH = 40;

    /**
     * Ticks spent in the current state; setState zeroes it and bossTick increments it before the
     * state switch, so the first tick handled in a new state reads 1.
     */
    private int stateTicks;

    // chasse sous-terre
    private int huntTicks;
    /**
     * Hunting ticks required before emergence is allowed; 70 for the first hunt, then redrawn each
     * time the worm returns underground.
     */
    private int huntDuration = 70;
    /**
     * Non-null only during the warning countdown: the point the worm is pinned to until it
     * surfaces.
     */
    @Nullable private Vec3 emergeAt;
    private int warnTicks;

    // sortie
    private int emergedDuration = 130;
    /**
     * Damage summed in hurt since the last emergence; reaching 45 forces a dive.
     */
    private float damageThisEmergence;
    /**
     * Cooldowns count down on every emerged tick, including during a windup; a windup counts down
     * to the tick the bite or spit lands.
     */
    private int biteCooldown = 20;
    private int biteWindup;
    private int spitCooldown = 30;
    private int spitWindup;
    /**
     * Set once when health first drops to half, and saved; it shortens hunts, warnings, time above
     * ground and cooldowns.
     */
    private boolean enraged;
    /**
     * Makes the rumble message go to a player only once per worm; not saved.
     */
    private boolean warned;

    /**
     * Zero means no territorial limit in validPrey; guardHome raises it to at least 8.
     */
    private int guardRadius;

    public DeepWormEntity(EntityType<? extends DeepWormEntity> type, Level level) {
        // Boss bar shown yellow with ten notches.
        super(type, level, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10, 10.0);
        this.xpReward = 120;
        // Ver des profondeurs : il se déplace à travers les blocs, sans gravité.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // FOLLOW_RANGE equals LEASH, so the follow range matches the 40-block limit that validPrey
        // enforces.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, LEASH);
    }

    @Override
    protected void registerGoals() {
        // IA entièrement pilotée par bossTick (états)
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every worm starts buried and not hunting.
        builder.define(DATA_STATE, BURROWED);
        builder.define(DATA_HUNTING, false);
    }

    public int getState() {
        return this.entityData.get(DATA_STATE);
    }

    public boolean isHunting() {
        return this.entityData.get(DATA_HUNTING);
    }

    public boolean isBuried() {
        return getState() == BURROWED;
    }

    /**
     * Central transition: zeroes stateTicks and makes the worm invisible only while BURROWED, so
     * it is visible in every other state.
     */
    private void setState(int state) {
        this.entityData.set(DATA_STATE, state);
        this.stateTicks = 0;
        this.setInvisible(state == BURROWED);
    }

    /** Le ver garde son antre (rayon minimal de 8 blocs). */
    public void guardHome(BlockPos pos, int radius) {
        this.setHome(pos);
        // The radius is clamped upward: a request of 3 becomes 8, while 24 stays 24.
        this.guardRadius = Math.max(8, radius);
        this.setPersistenceRequired();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Forcing BURROWED also makes it invisible from the first tick.
        setState(BURROWED);
        // Il attend sous terre ; à l'apparition structurelle, il s'ancre à son antre.
        if (spawnType == MobSpawnType.STRUCTURE) {
            // Structure spawns guard a 24-block radius around their spawn block, so validPrey
            // accepts prey within 32 blocks of it.
            guardHome(this.blockPosition(), 24);
        }
        return data;
    }

    @Override
    public void travel(Vec3 input) {
        // Déplacement direct par la vélocité ; noPhysics gère la traversée des blocs.
        this.noPhysics = true;
        // Moves by the velocity that bossTick set, then halves the stored velocity, which damps
        // any motion that is not set again.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
        this.calculateEntityAnimation(false);
    }

    @Override
    public void aiStep() {
        // jamais de physique : le ver passe à travers sol, murs et blocs
        this.noPhysics = true;
        this.setNoGravity(true);
        super.aiStep();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean isPickable() {
        // enterré, on ne peut pas l'attaquer ; la collision mob reste à false
        return getState() != BURROWED && super.isPickable();
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected boolean isTargetUnreachable(LivingEntity target) {
        // Il chasse SOUS LE SOL : une cible n'est jamais considérée hors de portée.
        return false;
    }

    @Override
    protected void onUnreachable(ServerLevel level, LivingEntity target, int ticks) {
    }

    /**
     * Rejects dead targets, non-foes and anything beyond 40 blocks. With a guarded home, the
     * prey's block must also lie within guardRadius + 8 of home, compared as squared distances
     * (radius 24 gives 32² = 1024).
     */
    private boolean validPrey(@Nullable LivingEntity prey) {
        if (prey == null || !prey.isAlive() || !isFoe(prey)) return false;
        if (distanceToSqr(prey) > LEASH * LEASH) return false;
        return guardRadius <= 0 || home == null
                || prey.blockPosition().distSqr(home) < (guardRadius + 8.0) * (guardRadius + 8.0);
    }

    @Nullable
    private Player findPrey(ServerLevel level) {
        Player best = null;
        // Starting at 24² means only players strictly closer than 24 blocks qualify, and each hit
        // lowers the bar, so the nearest eligible non-creative, non-spectator player wins.
        double bestD = DETECTION * DETECTION;
        for (Player player : level.players()) {
            double d = player.distanceToSqr(this);
            if (d < bestD && !player.isCreative() && !player.isSpectator() && validPrey(player)) {
                best = player;
                bestD = d;
            }
        }
        return best;
    }

    @Override
    protected void bossTick(ServerLevel level, @Nullable LivingEntity target) {
        // A target that left the leash or the territory is dropped first, so the rescan below can
        // replace it in the same tick.
        if (target != null && !validPrey(target)) {
            setTarget(null);
            target = null;
        }
        // Rescans only every 10 ticks while it has no target.
        if (target == null && tickCount % 10 == 0) {
            target = findPrey(level);
            setTarget(target);
        }
        stateTicks++;

        // With the 200 max health from createAttributes, this fires at 100 health or less.
        if (!enraged && getHealth() <= getMaxHealth() * 0.5f) {
            enraged = true;
            sound(SoundEvents.RAVAGER_ROAR, 2.0F, 0.5F);
            announce("message.sydaza.worm_enraged", 24, true);
        }

        switch (getState()) {
            case BURROWED -> tickBuried(level, target);
            case EMERGING -> {
                this.setDeltaMovement(Vec3.ZERO);
                if (target != null) face(target);
                if (stateTicks >= 20) {
                    setState(EMERGED);
                    // Time above ground: 130–159 ticks normally, 90–119 when enraged.
                    emergedDuration = (enraged ? 90 : 130) + random.nextInt(30);
                }
            }
            case EMERGED -> tickEmerged(level, target);
            case BURROWING -> {
                this.setDeltaMovement(Vec3.ZERO);
                // The dirt burst plays at tick 10, the same tick from which isInvulnerableTo
                // starts shielding the dive.
                if (stateTicks == 10) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorState(level)),
                            getX(), getY() + 0.3, getZ(), 50, 1.0, 0.3, 1.0, 0.15);
                }
                if (stateTicks >= 20) {
                    // Back underground: the emergence point is cleared and the hunt timer restarts
                    // with a new length of 55–89 ticks, or 35–59 when enraged.
                    setState(BURROWED);
                    emergeAt = null;
                    huntTicks = 0;
                    huntDuration = enraged ? 35 + random.nextInt(25) : 55 + random.nextInt(35);
                }
            }
            default -> setState(BURROWED);
        }
        this.entityData.set(DATA_HUNTING, getState() == BURROWED && target != null);
    }

    private void tickBuried(ServerLevel level, @Nullable LivingEntity target) {
        // Re-asserts invisibility on every buried tick.
        if (!isInvisible()) setInvisible(true);

        if (target == null) {
            // aucune proie : il revient lentement vers son antre s'il en a un
            // et s'en trouve à plus de 6 blocs
            emergeAt = null;
            Vec3 drift = Vec3.ZERO;
            // distSqr > 36 means strictly beyond 6 blocks; the drift is a unit vector toward the
            // home's bottom centre, scaled to 0.15 blocks per tick.
            if (home != null && blockPosition().distSqr(home) > 6 * 6) {
                drift = Vec3.atBottomCenterOf(home).subtract(position()).normalize().scale(0.15);
            }
            this.setDeltaMovement(drift);
            // The idle dust shows only when the worm's own block is air.
            if (tickCount % 40 == 0 && level.getBlockState(blockPosition()).isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorState(level)),
                        getX(), getY() + 0.05, getZ(), 8, 0.6, 0.0, 0.6, 0.05);
            }
            return;
        }

        // Losing the target during the warning takes the branch above, which clears emergeAt and
        // cancels the surfacing. huntTicks is kept, so the next pass under prey can trigger
        // emergence at once.
        if (emergeAt == null) {
            // CHASSE SOUS LE SOL : il suit la cible et prépare son émersion
            // quand il passe SOUS elle.
            Vec3 diff = target.position().subtract(position());
            double speed = enraged ? 0.34 : 0.28;
            // Closes the gap in 3D at up to 0.28 blocks per tick (0.34 when enraged), and steps
            // exactly onto the prey when it is closer than that.
            this.setDeltaMovement(diff.length() > speed ? diff.normalize().scale(speed) : diff);
            huntTicks++;
            if (tickCount % 2 == 0) { // trace de pierre fouillée en continu
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorState(level)),
                        getX(), getY() + 0.05, getZ(), 5, 0.7, 0.0, 0.7, 0.08);
            }
            if (tickCount % 8 == 0) sound(SoundEvents.GRAVEL_BREAK, 0.8F, 0.5F);
            if (tickCount % 40 == 0) {
                // grondement qui remonte : la proie le sent venir
                sound(SoundEvents.WARDEN_DIG, 0.9F, 0.7F);
            }

            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            // Emergence needs both the hunt time and a horizontal gap under 2.5 blocks (6.25
            // squared); vertical distance plays no part here.
            if (huntTicks >= huntDuration && dx * dx + dz * dz < 2.5 * 2.5) {
                // Émersion au plancher le plus proche sous la cible (cherché sur
                // 8 blocs) ; sinon, ou si l'écart dépasse 8 blocs, 4 blocs sous elle.
                Vec3 probe = target.position().add(0, 0.5, 0);
                Vec3 floor = BossFx.floorBelow(level, probe, 8);
                // The fallback applies when floorBelow returns the probe object itself.
                emergeAt = floor != probe ? floor
                        : new Vec3(target.getX(), target.getY() - 4.0, target.getZ());
                if (Math.abs(emergeAt.y - target.getY()) > 8.0) {
                    emergeAt = new Vec3(target.getX(), target.getY() - 4.0, target.getZ());
                }
                // The warning lasts 22 ticks, or 16 when enraged.
                warnTicks = enraged ? 16 : 22;
                sound(SoundEvents.WARDEN_DIG, 1.6F, 0.5F);
                // avertit le joueur une seule fois
                if (!warned && target instanceof ServerPlayer sp) {
                    warned = true;
                    sp.displayClientMessage(Component.translatable("message.sydaza.worm_rumble"), true);
                }
            }
            return;
        }

        // AVERTISSEMENT : le point d'émersion tremble, on le voit au sol
        this.setDeltaMovement(Vec3.ZERO);
        // Pinned to the emergence point on every tick while the ground shakes.
        this.setPos(emergeAt.x, emergeAt.y, emergeAt.z);
        warnTicks--;
        BlockState floor = floorState(level);
        ring(level, new BlockParticleOption(ParticleTypes.BLOCK, floor), emergeAt, 1.4, 10, 0.1);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                emergeAt.x, emergeAt.y + 0.2, emergeAt.z, 8, 0.9, 0.2, 0.9, 0.2);
        // Starting from 22, the rumble plays when the count reaches 20, 15, 10, 5 and 0; starting
        // from 16, at 15, 10, 5 and 0.
        if (warnTicks % 5 == 0) sound(SoundEvents.ROOTED_DIRT_BREAK, 1.5F, 0.5F);

        // The countdown reaching zero is the only path from BURROWED into EMERGING.
        if (warnTicks <= 0) emerge(level, target);
    }

    private void emerge(ServerLevel level, @Nullable LivingEntity target) {
        // Falls back to the current position if no point is set.
        Vec3 at = emergeAt != null ? emergeAt : position();
        emergeAt = null;
        this.setPos(at.x, at.y, at.z);
        // setState makes the worm visible again and restarts stateTicks for the 20-tick EMERGING
        // pause.
        setState(EMERGING);
        if (target != null) face(target);
        // Resets the per-emergence damage tally and allows a bite 20 ticks after landing.
        damageThisEmergence = 0;
        biteCooldown = 20;
        // son premier crachat tarde un peu : il a surgi pour MORDRE
        spitCooldown = 25;
        playAction("emerge");
        sound(SoundEvents.WARDEN_EMERGE, 2.0F, 0.8F);
        sound(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 0.6F);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorState(level)),
                at.x, at.y + 0.5, at.z, 90, 1.2, 1.0, 1.2, 0.3);
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.5, at.z, 3, 0.8, 0.3, 0.8, 0.0);
        // Shock-wave box 3.8 blocks wide, from half a block below the point to 5 above, dealing 10
        // and flinging from the point.
        hurtFoes(new AABB(at.x - 1.9, at.y - 0.5, at.z - 1.9, at.x + 1.9, at.y + 5.0, at.z + 1.9),
                10.0F, false, e -> fling(e, at, 0.8, 1.0));
    }

    private void tickEmerged(ServerLevel level, @Nullable LivingEntity target) {
        this.setDeltaMovement(Vec3.ZERO);
        // Cooldowns tick before the windup check, so they keep running during a windup: a 32-tick
        // bite cooldown is measured from the start of the windup.
        if (biteCooldown > 0) biteCooldown--;
        if (spitCooldown > 0) spitCooldown--;
        if (target != null) face(target);

        // A windup blocks both the other attack and the dive check until it lands.
        if (biteWindup > 0) {
            // The bite still lands if the target was lost, because it strikes the area ahead
            // rather than the target.
            if (--biteWindup == 0) bite(level, target);
            return;
        }
        if (spitWindup > 0) {
            // A spit is dropped if the target is gone when it would be released.
            if (--spitWindup == 0 && target != null) spit(level, target);
            return;
        }

        // replonge : durée écoulée, trop de dégâts, proie perdue ou trop éloignée
        boolean leave = stateTicks >= emergedDuration
                || damageThisEmergence >= 45.0F
                || target == null
                || distanceToSqr(target) > 26 * 26;
        if (leave) {
            setState(BURROWING);
            playAction("burrow");
            sound(SoundEvents.WARDEN_DIG, 1.6F, 0.7F);
            return;
        }

        // Past the leave check, target is non-null.
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Bite needs a horizontal distance under 4.5 and prey less than 5.5 blocks above the
        // worm's base; prey below it always passes the height test.
        if (biteCooldown <= 0 && flat < 4.5 && target.getY() - getY() < 5.5) {
            biteWindup = 10; // ~0.5 s d'élan visible
            biteCooldown = enraged ? 24 : 32;
            playAction("attack");
            sound(SoundEvents.RAVAGER_ATTACK, 1.5F, 0.6F);
        } else if (spitCooldown <= 0 && flat >= 3.0 && distanceTo(target) < 24.0F && hasMouthSight(target)) {
            spitWindup = 8;
            spitCooldown = enraged ? 30 : 42;
            playAction("spit");
            sound(SoundEvents.LLAMA_SPIT, 1.6F, 0.5F);
        }
    }

    /** Origine des attaques au niveau de la gueule (~4.3 bloc, face en avant). */
    private Vec3 mouth() {
        // Pitch 0 keeps the offset horizontal; the mouth sits 0.9 blocks ahead along the yaw and
        // 4.3 blocks up.
        Vec3 look = Vec3.directionFromRotation(0, getYRot());
        return new Vec3(getX() + look.x * 0.9, getY() + 4.3, getZ() + look.z * 0.9);
    }

    private boolean hasMouthSight(LivingEntity target) {
        Vec3 from = mouth();
        // Only collision shapes stop the ray and fluids are ignored; a MISS means no solid block
        // stands between the mouth and the target's eyes.
        return level().clip(new ClipContext(from, target.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    private void bite(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 look = Vec3.directionFromRotation(0, getYRot());
        // Bite box centred 2.2 blocks ahead, 3.6 wide, from half a block below to 5 above; damage
        // comes from ATTACK_DAMAGE, which createAttributes sets to 14.
        Vec3 center = position().add(look.scale(2.2));
        sound(SoundEvents.EVOKER_FANGS_ATTACK, 1.6F, 0.5F);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y + 1.5, center.z, 3, 0.8, 0.8, 0.8, 0.0);
        hurtFoes(new AABB(center.x - 1.8, center.y - 0.5, center.z - 1.8, center.x + 1.8, center.y + 5.0, center.z + 1.8),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE), false,
                e -> fling(e, position(), 0.9, 0.4));
    }

    /**
     * Crache des GLAIRES vers la position actuelle de la cible. Enragé, il
     * en crache trois : la première précise, les autres plus dispersées.
     */
    private void spit(ServerLevel level, LivingEntity target) {
        int globs = enraged ? 3 : 1;
        Vec3 from = mouth();
        for (int i = 0; i < globs; i++) {
            BossProjectileEntity glob = new BossProjectileEntity(level, this, BossProjectileEntity.Kind.SPIT);
            glob.setPos(from.x, from.y, from.z);
            double dx = target.getX() - from.x;
            double dz = target.getZ() - from.z;
            // Visée légèrement au-dessus, proportionnelle à la distance,
            // pour compenser la chute des glaires.
            double dy = target.getY(0.5) - from.y;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Aim is raised by 8% of the horizontal distance, so a target 20 blocks away gets 1.6
            // extra. The first glob is thrown with spread 1.0 and the rest with 9.0.
            glob.shoot(dx, dy + horizontal * 0.08, dz, 1.2F, i == 0 ? 1.0F : 9.0F);
            level.addFreshEntity(glob);
        }
    }

    /**
     * Tourne le ver vers la cible : corps et tête sont forcés à la même
     * orientation que le lacet.
     */
    private void face(LivingEntity target) {
        // atan2(dz, dx) gives the angle from +X, and subtracting 90 converts it to a yaw where 0
        // faces +Z: a target straight along +Z yields 90 − 90 = 0.
        float yaw = (float) (Mth.atan2(
                target.getZ() - getZ(), target.getX() - getX()) * (180.0 / Math.PI)) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private BlockState floorState(ServerLevel level) {
        BlockPos pos = blockPosition();
        // Prefers the block underneath, then the worm's own block; air or any fluid falls back to
        // deepslate, so block particles always get a solid texture.
        BlockState state = level.getBlockState(pos.below());
        if (state.isAir()) state = level.getBlockState(pos);
        return state.isAir() || !state.getFluidState().isEmpty() ? Blocks.DEEPSLATE.defaultBlockState() : state;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // enterré ou en fin de plongée : invulnérable, sauf aux dégâts qui
        // ignorent l'invulnérabilité
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && (getState() == BURROWED || (getState() == BURROWING && stateTicks > 10))) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !level().isClientSide) {
            // Adds the amount passed in, before super.hurt applies armor, toward the 45 dive
            // threshold.
            damageThisEmergence += amount;
            // Switches to any attacker that counts as valid prey, even mid-emergence, which also
            // changes which foe it next surfaces under.
            if (source.getEntity() instanceof LivingEntity attacker && attacker != this
                    && isFoe(attacker) && validPrey(attacker)) {
                setTarget(attacker);
            }
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Vanilla melee is disabled; the worm deals damage only through bite and emerge.
        return false;
    }

    @Override
    protected String victoryAdvancement() {
        return "ver_des_trefonds_vaincu";
    }

    @Override
    protected void onVictory(ServerLevel level, ServerPlayer player) {
        BossAdvancements.award(player, "chasseur_de_titans", "ver");
    }

    @Override
    protected int regenDelay() {
        return 300;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Idle loops with a 4-tick blend. The action controller plays nothing until playAction
        // triggers one of the named clips, and the burrow clip holds its last frame.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> state.setAndContinue(IDLE)));
        controllers.add(new AnimationController<DeepWormEntity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("emerge", RawAnimation.begin().thenPlay("animation.ver_des_trefonds.emerge"))
                .triggerableAnim("burrow", RawAnimation.begin().thenPlayAndHold("animation.ver_des_trefonds.burrow"))
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.ver_des_trefonds.attack"))
                .triggerableAnim("spit", RawAnimation.begin().thenPlay("animation.ver_des_trefonds.spit")));
    }

    /** Voix grave et caverneuse. */
    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        // Silent while hidden or transitioning; the ambient sound plays only when EMERGED.
        return getState() == EMERGED ? ModSounds.WORM_AMBIENT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.WORM_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.WORM_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // aucun pas : il se déplace sous la surface
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only enraged and guardRadius are saved; hunt, warning and cooldown counters start fresh
        // after a reload.
        tag.putBoolean("Enraged", enraged);
        tag.putInt("GuardRadius", guardRadius);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        enraged = tag.getBoolean("Enraged");
        guardRadius = tag.getInt("GuardRadius");
        // A reloaded worm always restarts buried and invisible, whatever state it was saved in.
        setState(BURROWED);
    }
}
