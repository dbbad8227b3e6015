/*
 * Runs a flying boss that hovers near a home point while it has no target, and once it holds a
 * player it orbits above them, dives in close and casts meteor rain and homing fragments on
 * countdown timers. Each server tick, bossTick does the work in order: scan for a target, run the
 * half-health transition, check whether phasing should end, grind nearby foes, steer through
 * flyTowards, underRoof and orbitPoint, then cast. The two synced flags, core exposed and phasing,
 * are shared with the client, which reads them for collision and particles. While transitionTicks
 * is above zero, combat, swings and most damage are held off.
 */
package com.sydaza.sydaza.bosses;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

// Avatar du Météorite : boss volant. Orbite autour de la cible, pluie de météores, éclats
// et plongeons. Sous 50 % de vie, l'enveloppe se brise (armure réduite) et le cœur exposé
// accélère les attaques et blesse ce qui l'approche.
public class MeteorAvatarEntity extends AbstractBossEntity {

    /**
     * Id of the armor modifier added when the shell breaks; the hasModifier check on this id keeps
     * the -10 from stacking, so armor drops from 16 to 6 only once.
     */
    private static final net.minecraft.resources.ResourceLocation SHELL_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("sydaza", "avatar_shell_broken");

    /**
     * Synced core-exposed flag. It is set true at the end of the transition and on load is
     * restored from the CoreExposed tag; once true it also stops the half-health check from
     * starting another transition.
     */
    private static final EntityDataAccessor<Boolean> DATA_EXPOSED =
            SynchedEntityData.defineId(MeteorAvatarEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced phasing flag. onUnreachable turns it on, and the exit checks in bossTick or
     * startTransition turn it off; aiStep copies it into noPhysics on both sides.
     */
    private static final EntityDataAccessor<Boolean> DATA_PHASING =
            SynchedEntityData.defineId(MeteorAvatarEntity.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.avatar_de_meteorite.idle");

    /**
     * Angle in radians that grows each combat tick. It places the orbit point, and fragments reuse
     * it, multiplied by 4, to turn their launch crown.
     */
    private double orbitAngle;
    /**
     * Spell and dive cooldowns in ticks. The starting values delay the first meteor rain by 100
     * ticks, fragments by 60 and the first dive by 40; they count down only on ticks that reach
     * the combat part of bossTick.
     */
    private int meteorCooldown = 100;
    private int fragmentCooldown = 60;
    private int swoopCooldown = 40;
    /**
     * Countdown of the shell-breaking transition: 40 when it starts, and above zero means it is
     * still running.
     */
    private int transitionTicks;
    /**
     * Ticks spent phasing, reset when phasing starts or ends; the exit rules compare it against 20
     * and 240.
     */
    private int phasingTicks;
    /**
     * Dive destination fixed when a swoop starts. It is cleared on impact or once isSwinging turns
     * false, so the boss steers at it only while a swing is running.
     */
    @Nullable private Vec3 swoopAt;

    public MeteorAvatarEntity(EntityType<? extends MeteorAvatarEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10, 48d);
        // Entité volante : gravité coupée, jamais despawnée.
        this.setNoGravity(true);
        // The entity is also marked persistent here, and both despawn overrides below return
        // false.
        this.xpReward = 600;
        this.setPersistenceRequired();
    }

    /**
     * With ARMOR 16 and the shell modifier of -10, a broken shell leaves 6 armor; knockback
     * resistance 1 is the full value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 450d)
                .add(Attributes.ATTACK_DAMAGE, 12d)
                .add(Attributes.MOVEMENT_SPEED, 0.3d)
                .add(Attributes.FLYING_SPEED, 0.5d)
                .add(Attributes.ARMOR, 16d)
                .add(Attributes.ARMOR_TOUGHNESS, 6d)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1d)
                .add(Attributes.FOLLOW_RANGE, 48d);
    }

    /**
     * Only look and targeting goals are registered; movement comes from bossTick through
     * flyTowards. The nearest-player goal passes true, so it needs line of sight, while
     * HurtByTargetGoal at priority 1 wins over it.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(6, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 24f));
        this.goalSelector.addGoal(7, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Entries are defined after super so the inherited synced data exists first; both flags
        // start false.
        super.defineSynchedData(builder);
        builder.define(DATA_EXPOSED, false);
        builder.define(DATA_PHASING, false);
    }

    public boolean isCoreExposed() {
        return this.entityData.get(DATA_EXPOSED);
    }

    public boolean isPhasing() {
        return this.entityData.get(DATA_PHASING);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Defaults home to the spawn block when none is set, so idle hovering always has an
        // anchor; arrive can replace it later.
        if (this.home == null)
            this.setHome(this.blockPosition());
        return data;
    }

    /** Marque la prise en charge de l'autel : point de repos + effet d'arrivée. */
    public void arrive(BlockPos altar) {
        // The altar becomes the new home, which idle flight hovers 3 blocks above.
        this.setHome(altar);
        this.setPersistenceRequired();
        playAction("meteor");
        sound(SoundEvents.WITHER_SPAWN, 1.0f, 1.4f);
        announce("message.sydaza.avatar_arrives", 64d, false);
    }

    // ── Vol ───────────────────────────────────────────────────────────────────

    // Pas de gravité : applique la vélocité courante puis l'amortit.
    @Override
    public void travel(Vec3 input) {
        // Ignores the input vector: it moves by the current velocity, then keeps 86 % of it. With
        // no push from flyTowards, speed falls to about a quarter in 9 ticks (0.86^9 ≈ 0.26).
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.86D));
        this.calculateEntityAnimation(false);
    }

    // Collision coupée uniquement en phasing.
    @Override
    public void aiStep() {
        // The phasing flag is synced, so the client also turns off collision and the two sides
        // predict the same motion; gravity is reapplied every tick.
        this.noPhysics = this.isPhasing();
        this.setNoGravity(true);
        super.aiStep();
        if (this.level().isClientSide)
            clientParticles();
    }

    @Override
    protected void checkFallDamage(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
        // Pas de dégâts de chute : entité volante.
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    // ── IA aérienne ──────────────────────────────────────────────────────────

    /** Dérive la vélocité vers un point cible, clampée à une vitesse max de vol. */
    private void flyTowards(Vec3 target, double accel) {
        // Adds a push of length accel toward the target when it is a block or more away, shrinking
        // in step with distance inside one block. For example, with accel 0.04 the push is 0.04 at
        // 5 blocks and 0.02 at 0.5 blocks. The sum is capped at speed 0.65. The early return
        // avoids dividing by a near-zero distance.
        Vec3 toward = target.subtract(this.position());
        double distance = toward.length();
        if (distance < 0.001D)
            return;
        Vec3 desired = toward.scale(Math.min(1.0D, distance) / distance * accel);
        Vec3 next = this.getDeltaMovement().add(desired);
        if (next.length() > 0.65D)
            next = next.normalize().scale(0.65D);
        this.setDeltaMovement(next);
    }

    /** Rabat un point cible sous le premier plafond rencontré en montant depuis le sol,
     *  et le remonte au moins à floor + 0.5. Sans effet en phasing. */
    private Vec3 underRoof(ServerLevel level, Vec3 desired, double floor) {
        // Keeps the column of desired and tests the hitbox at each whole block from floor + 1 up
        // to desired.y. At the first height that collides it returns one block lower, but never
        // below floor + 0.5. Example: floor 64, desired y 70, first collision at 67, result 66. If
        // desired.y is below floor + 1 the loop never runs, and only the floor + 0.5 raise
        // applies.
        if (this.isPhasing())
            return desired;
        java.util.function.Function<Vec3, AABB> hb =
                p -> this.getDimensions(this.getPose()).makeBoundingBox(p);
        for (double y = floor + 1.0; y <= desired.y; y += 1.0) {
            if (!level.noCollision(this, hb.apply(new Vec3(desired.x, y, desired.z))))
                return new Vec3(desired.x, Math.max(floor + 0.5D, y - 1.0D), desired.z);
        }
        return desired.y < floor + 0.5D ? new Vec3(desired.x, floor + 0.5D, desired.z) : desired;
    }

    /** Point d'orbite sans collision autour de la cible : le rayon se resserre si la
     *  géométrie bloque, sinon point juste au-dessus de la cible. */
    private Vec3 orbitPoint(ServerLevel level, LivingEntity target, double radius) {
        // Tries points 3.5 above the target at the orbit angle, cutting the radius by 0.6 each
        // time until it reaches 0.5 or less: 8 gives 8, 4.8, 2.88, 1.73, 1.04, 0.62 (six tries),
        // and 6 gives five tries. Each point is first clamped by underRoof, then its hitbox must
        // be free.
        for (double r = radius; r > 0.5D; r *= 0.6D) {
            Vec3 cell = this.underRoof(level, target.position().add(
                    Math.cos(this.orbitAngle) * r, 3.5D,
                    Math.sin(this.orbitAngle) * r), target.getY());
            if (level.noCollision(this, this.getDimensions(this.getPose()).makeBoundingBox(cell)))
                return cell;
        }
        // Fallback when every ring collides: 2.5 above the target, clamped by underRoof but not
        // checked for collision.
        return this.underRoof(level, target.position().add(0.0D, 2.5D, 0.0D), target.getY());
    }

    private void face(LivingEntity target) {
        // atan2 of the z and x offsets gives an angle from +X; subtracting 90 degrees turns it
        // into entity yaw. Body and head are set too, so the boss turns at once with no smoothing.
        float yaw = (float) (Mth.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())
                * (180D / Math.PI)) - 90f;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    // ── Combat ────────────────────────────────────────────────────────────────

    @Override
    protected void bossTick(ServerLevel level, @Nullable LivingEntity target) {
        // Recherche de cible : joueurs hors créatif/spectateur uniquement.
        if (target == null && this.tickCount % 20 == 0) {
            // The scan runs once every 20 ticks, reaches 32 blocks and skips creative and
            // spectator players.
            Player scanned = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 32d,
                    entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator());
            if (scanned != null) {
                this.setTarget(scanned);
                target = scanned;
            }
        }
        // During the transition the rest of the tick is skipped, so cooldowns, orbiting, phasing
        // checks and grinding all pause.
        if (this.transitionTicks > 0) {
            this.tickTransition(level);
            return;
        }

        // Triggers once health is at or below half, 225 of 450; the exposed flag stops it from
        // firing again.
        if (!this.isCoreExposed() && this.getHealth() <= this.getMaxHealth() * 0.5f) {
            this.startTransition();
            return;
        }

        // Fin du phasing : plus de cible, ou position libre après 240 t,
        // ou libre après 20 t avec ligne de vue sur la cible.
        if (this.isPhasing()) {
            // Phasing ends when there is no target, or the hitbox is free after 240 ticks, or it
            // is free after 20 ticks with the target in sight.
            this.phasingTicks++;
            boolean clear = level.noCollision(this, this.getBoundingBox());
            if (target == null || (this.phasingTicks > 240 && clear)
                    || (clear && this.phasingTicks > 20 && this.hasLineOfSight(target))) {
                this.entityData.set(DATA_PHASING, false);
                this.phasingTicks = 0;
            }
        }

        // Core-exposed: the bare core grinds whatever is near it.
        if (this.isCoreExposed() && this.tickCount % 10 == 0)
            this.grindNearby(level);

        // Without a target the boss drifts toward a point 3 above home, using home's Y as the
        // floor. With no home it holds its current spot, with the floor one block below it.
        if (target == null) {
            Vec3 idlePoint = this.home != null
                    ? Vec3.atBottomCenterOf(this.home).add(0.0D, 3.0D, 0.0D) : this.position();
            double floor = this.home != null ? this.home.getY() : this.getY() - 1.0D;
            this.flyTowards(this.underRoof(level, idlePoint, floor), 0.03D);
            return;
        }

        // From here a target is present; hard selects the faster, tighter and more frequent
        // core-exposed values.
        this.face(target);
        boolean hard = this.isCoreExposed();

        if (this.meteorCooldown > 0)
            this.meteorCooldown--;
        if (this.fragmentCooldown > 0)
            this.fragmentCooldown--;
        if (this.swoopCooldown > 0)
            this.swoopCooldown--;

        // Orbite au-dessus de la cible, plus rapide et plus serrée cœur exposé.
        this.orbitAngle += hard ? 0.035D : 0.025D;
        double orbitRadius = hard ? 6.0D : 8.0D;
        // Drops a dive point left from a swing that has ended, so steering falls back to orbit or
        // approach.
        if (!this.isSwinging())
            this.swoopAt = null;
        // Steering priority: a running dive (push 0.07), then phasing straight at the target
        // (0.05), then closing in when a dive is ready within 10 blocks, and otherwise orbiting
        // (0.04). The chosen point always goes through underRoof with the target's Y as the floor.
        double wantSpeed = this.isPhasing() ? 0.05D : 0.04D;
        Vec3 want;
        // Swoop en cours : fonce vers le point d'impact.
        if (this.swoopAt != null) {
            want = this.swoopAt;
            wantSpeed = 0.07D;
        } else if (this.isPhasing()) {
            // Phasing : approche en ligne droite.
            want = target.position().add(0.0D, 0.5D, 0.0D);
        } else if (this.swoopCooldown <= 0 && this.distanceTo(target) < 10.0f) {
            want = target.position().add(0.0D, 0.2D, 0.0D);
        } else {
            want = this.orbitPoint(level, target, orbitRadius);
        }
        this.flyTowards(this.underRoof(level, want, target.getY()), wantSpeed);

        // The dive starts inside 4.5 blocks (squared 20.25), compared as squared distance to skip
        // a square root.
        if (this.swoopCooldown <= 0 && !this.isSwinging() && this.distanceToSqr(target) < 4.5d * 4.5d) {
            this.swoop(level, target);
        }

        // No spells while a swing is running.
        if (this.isSwinging())
            return;

        // Spells: meteor rain on a long cooldown, fragments while line of sight holds.
        if (this.meteorCooldown <= 0) {
            // Meteor rain has priority, and fragments are tried only when it is not ready. Its
            // cooldown resets to 150, or 105 when exposed, even if meteorRain finds no foes and
            // returns early.
            this.meteorRain(level);
            this.meteorCooldown = hard ? 105 : 150;
        } else if (this.fragmentCooldown <= 0 && this.hasLineOfSight(target) && this.distanceTo(target) < 32.0f) {
            this.fragments(level, target);
            this.fragmentCooldown = hard ? 50 : 70;
        }
    }

    @Override
    protected boolean isTargetUnreachable(LivingEntity target) {
        // Unreachable means out of sight and farther than 3 blocks, or stuck for at least 60 ticks
        // and farther than 6 blocks (the 9 and 36 are squared).
        return (!this.hasLineOfSight(target) && this.distanceToSqr(target) > 9d)
                || (this.stuckTicks >= 60 && this.distanceToSqr(target) > 36d);
    }

    @Override
    protected boolean canHitFromRange(LivingEntity target) {
        // Ranged reach matches the fragment condition: line of sight and under 32 blocks.
        return this.hasLineOfSight(target) && this.distanceTo(target) < 32.0f;
    }

    // Cible inatteignable depuis 60 t : passe en phasing.
    @Override
    protected void onUnreachable(ServerLevel level, LivingEntity target, int stuckTicks) {
        // After 60 stuck ticks the boss starts phasing, which turns off its collision through
        // aiStep. The phasing check stops this from re-triggering every tick.
        if (stuckTicks >= 60 && !this.isPhasing()) {
            this.entityData.set(DATA_PHASING, true);
            this.phasingTicks = 0;
            this.sound(net.minecraft.sounds.SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.5f, 0.6f);
            if (target instanceof Player targetPlayer) {
                targetPlayer.displayClientMessage(Component.translatable("message.sydaza.avatar_phasing"), true);
            }
        }
    }

    // Plonge sur la cible ; les dégâts tombent à l'impact (cf. AbstractBossEntity).
    private void swoop(ServerLevel level, LivingEntity target) {
        // Sets the dive point and cooldown only if startSwing accepts. Nothing here checks
        // swoopCooldown, so callers gate that themselves.
        if (this.startSwing(target)) {
            this.swoopAt = target.position().add(0.0D, 0.2D, 0.0D);
            this.swoopCooldown = this.isCoreExposed() ? 30 : 45;
        }
    }

    @Override
    protected void landSwing(@Nullable LivingEntity target) {
        // The hit box is the bounding box widened by 1.6 + swingSlack, which is 2.0 horizontally
        // and 1 vertically. Each foe hit takes ATTACK_DAMAGE (12 before modifiers), is flung from
        // a point 0.8 above the boss and burns for 3 seconds.
        this.swoopAt = null;
        this.sound(net.minecraft.sounds.SoundEvents.IRON_GOLEM_ATTACK, 1.5f, 0.6f);
        Vec3 origin = this.position().add(0.0D, 0.8D, 0.0D);
        double radius = 1.6D + this.swingSlack();
        this.hurtFoes(this.getBoundingBox().inflate(radius, 1.0D, radius), (float) this.getAttributeValue(
                Attributes.ATTACK_DAMAGE), false, foe -> {
                    fling(foe, origin, 1.2D, 0.4D);
                    foe.igniteForSeconds(3.0f);
                });
        // Rebond après l'impact : s'écarte horizontalement de la cible en remontant.
        if (target != null) {
            // Horizontal offset from the target. It is skipped when almost zero so normalize never
            // gets a zero vector; otherwise the boss bounces away at 0.5 and up at 0.35.
            Vec3 away = this.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
            if (away.lengthSqr() > 1.0E-4D)
                this.setDeltaMovement(away.normalize().scale(0.5D).add(0.0D, 0.35D, 0.0D));
        }
    }

    /**
     * Swing timing values passed to the inherited swing logic; swingSlack also widens the impact
     * box in landSwing.
     */
    @Override
    protected int swingImpact() {
        return 12;
    }

    @Override
    protected int swingDuration() {
        return 23;
    }

    @Override
    protected double swingSlack() {
        return 0.4D;
    }

    @Override
    protected boolean holdsStillWhileSwinging() {
        return false; // mouvement autorisé pendant le swing
    }

    @Override
    protected boolean canStartSwing() {
        // Blocks new swings during the transition, which covers both the dive check in bossTick
        // and doHurtTarget.
        return super.canStartSwing() && this.transitionTicks == 0;
    }

    private void meteorRain(ServerLevel level) {
        // Gathers foes in a box 32 blocks out horizontally and 24 vertically; with none there is
        // no animation, sound or meteor.
        List<LivingEntity> foes = this.foesIn(this.getBoundingBox().inflate(32.0D, 24.0D, 32.0D));
        if (foes.isEmpty())
            return;
        this.playAction("meteor");
        this.sound(SoundEvents.BLAZE_SHOOT, 2.0f, 0.4f);
        this.announce("message.sydaza.avatar_meteors", 40d, true);
        int count = this.isCoreExposed() ? 8 : 5;
        for (int i = 0; i < count; i++) {
            // Meteors go round-robin over the foes. The first pass lands right under each foe, and
            // later ones scatter 1.5 to 5.5 blocks away. With 2 foes and 5 meteors, meteors 0 and
            // 1 hit A and B directly, and 2, 3 and 4 scatter around A, B and A. With more foes
            // than meteors, only the first ones in the list are targeted.
            LivingEntity foe = foes.get(i % foes.size());
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = i < foes.size() ? 0.0D : 1.5D + this.random.nextDouble() * 4.0D;
            Vec3 drop = BossFx.floorBelow(level, new Vec3(
                    foe.getX() + Math.cos(angle) * radius, foe.getY() + 0.5D,
                    foe.getZ() + Math.sin(angle) * radius), 6);
            BossProjectileEntity meteor = new BossProjectileEntity(level, this, BossProjectileEntity.Kind.METEOR);
            // The second argument grows by 4 per meteor, from 20 to 36 for five and up to 48 for
            // eight.
            meteor.setFallTarget(drop, 20 + i * 4);
            level.addFreshEntity(meteor);
        }
    }

    // Éclats à tête chercheuse lancés en couronne autour du boss.
    private void fragments(ServerLevel level, LivingEntity target) {
        this.playAction("cast");
        this.sound(SoundEvents.DEEPSLATE_BREAK, 1.6f, 0.6f);
        int count = this.isCoreExposed() ? 5 : 3;
        for (int i = 0; i < count; i++) {
            // Launch points are spaced evenly around a 1.6-block ring, 1.8 above the feet: 120
            // degrees apart for three and 72 for five. The orbitAngle term turns the ring from one
            // cast to the next.
            double angle = this.orbitAngle * 4.0D + (Math.PI * 2.0D * i / count);
            Vec3 from = new Vec3(this.getX() + Math.cos(angle) * 1.6D, this.getY() + 1.8D,
                    this.getZ() + Math.sin(angle) * 1.6D);
            BossProjectileEntity fragment = new BossProjectileEntity(level, this, BossProjectileEntity.Kind.FRAGMENT);
            fragment.setPos(from.x, from.y, from.z);
            fragment.setHomingTarget(target);
            Vec3 launch = target.getEyePosition().subtract(from);
            // Each fragment is aimed at the target's eyes at speed 0.9 with spread 4, and is also
            // set to home on that target.
            fragment.shoot(launch.x, launch.y, launch.z, 0.9f, 4.0f);
            level.addFreshEntity(fragment);
        }
    }

    // Dégâts de contact autour du cœur nu, avec repoussée.
    private void grindNearby(ServerLevel level) {
        // A box 7 wide and 5 tall centred at mid-height, hit every 10 ticks for 4, so 8 damage per
        // second to anything inside.
        Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D);
        this.hurtFoes(new AABB(center, center).inflate(3.5D, 2.5D, 3.5D), 4.0f, true,
                foe -> fling(foe, center, 0.6D, 0.2D));
    }

    private void startTransition() {
        // Forty ticks, which is two seconds. Clearing phasing brings collision back for the
        // transition.
        this.transitionTicks = 40;
        this.entityData.set(DATA_PHASING, false);
        this.playAction("meteor");
        this.sound(SoundEvents.WITHER_BREAK_BLOCK, 1.5f, 0.5f);
        this.announce("message.sydaza.avatar_core", 64d, false);
    }

    // Pendant la transition le boss est ralenti et invulnérable ; à la fin, le cœur est
    // exposé, l'armure réduite, et une onde de choc repousse et enflamme les ennemis.
    private void tickTransition(ServerLevel level) {
        this.transitionTicks--;
        // Speed is halved each tick, so the boss nearly stops where the transition began.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.5D));
        level.sendParticles(ParticleTypes.LAVA, this.getX(), this.getY() + 1.5D, this.getZ(), 3, 0.8D, 0.8D, 0.8D, 0.1D);
        level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.5D, this.getZ(), 4, 0.6D, 0.6D, 0.6D, 0.05D);
        // Only the final tick goes past here, so the shell breaks exactly once.
        if (this.transitionTicks > 0)
            return;
        this.entityData.set(DATA_EXPOSED, true);
        AttributeInstance armorAttribute = this.getAttribute(Attributes.ARMOR);
        if (armorAttribute != null && !armorAttribute.hasModifier(SHELL_ID))
            armorAttribute.addPermanentModifier(new AttributeModifier(SHELL_ID, -10d, AttributeModifier.Operation.ADD_VALUE));
        this.sound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.6f);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.5D, this.getZ(), 1, 0d, 0d, 0d, 0d);
        // The shockwave comes from 1.5 above the feet, reaches 8 blocks horizontally and 4
        // vertically, deals 6, and flings and burns each foe.
        Vec3 floor = this.position().add(0.0D, 1.5D, 0.0D);
        this.hurtFoes(this.getBoundingBox().inflate(8.0D, 4.0D, 8.0D), 6.0f, true,
                foe -> {
                    fling(foe, floor, 1.6D, 0.6D);
                    foe.igniteForSeconds(3.0f);
                });
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // During the transition every damage source is refused except those tagged to bypass
        // invulnerability.
        if (this.transitionTicks > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return true;
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean doHurtTarget(Entity victim) {
        // Melee presses into a swing swoop (damage still lands at the impact).
        if (victim instanceof LivingEntity living && this.level() instanceof ServerLevel level && !this.isSwinging())
            this.swoop(level, living);
        return this.isSwinging();
    }

    @Override
    protected double engageRange() {
        // Range and regeneration figures passed to the inherited boss logic; 34 sits just past the
        // 32-block scan and spell range.
        return 34.0D;
    }

    @Override
    protected int regenDelay() {
        return 100;
    }

    @Override
    protected float regenPerSecond() {
        return 5.0f;
    }

    @Override
    protected double victoryRange() {
        return 64.0D;
    }

    @Override
    protected int victorySkillXp() {
        return 400;
    }

    @Override
    protected String victoryAdvancement() {
        return "etoile_dechue";
    }

    @Override
    public void die(DamageSource source) {
        // The dead flag is read before super.die so the burst, sound and message play only on the
        // first call.
        boolean wasDead = this.dead;
        super.die(source);
        if (!wasDead && this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.5D, this.getZ(), 1, 0d, 0d, 0d, 0d);
            level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.5D, this.getZ(), 80, 1.5D, 1.5D, 1.5D, 0.2D);
            this.sound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.8f);
            this.announce("message.sydaza.avatar_falls", 96d, false);
        }
    }

    private void clientParticles() {
        // Ambient particles: a flame about half the time, and smoke about a third of the time,
        // drifting down from the base.
        if (this.random.nextInt(2) == 0)
            this.level().addParticle(ParticleTypes.SMALL_FLAME,
                    this.getRandomX(0.8D), this.getY() + 0.5D + this.random.nextDouble() * 2.5D, this.getRandomZ(0.8D),
                    0d, 0.02D, 0d);
        if (this.random.nextInt(3) == 0)
            this.level().addParticle(ParticleTypes.LARGE_SMOKE,
                    this.getRandomX(0.5D), this.getY() + 0.1D, this.getRandomZ(0.5D), 0d, -0.03D, 0d);
        if (this.isCoreExposed()) {
            // Three flames spaced 120 degrees apart on a 2.6-block ring, turning 0.25 radians per
            // tick, so about 25 ticks per full turn.
            double swirl = (this.tickCount * 0.25D) % (Math.PI * 2.0D);
            for (int i = 0; i < 3; i++) {
                double angle = swirl + (Math.PI * 2.0D * i / 3.0D);
                this.level().addParticle(ParticleTypes.FLAME,
                        this.getX() + Math.cos(angle) * 2.6D, this.getY() + 1.5D, this.getZ() + Math.sin(angle) * 2.6D,
                        0d, 0d, 0d);
            }
            if (this.random.nextInt(2) == 0)
                this.level().addParticle(ParticleTypes.END_ROD, this.getRandomX(0.4D), this.getY() + 1.5D,
                        this.getRandomZ(0.4D), 0d, 0.03D, 0d);
        }
        // Reverse-portal particles mark phasing, which only the synced flag makes visible on the
        // client.
        if (this.isPhasing() && this.random.nextInt(2) == 0)
            this.level().addParticle(ParticleTypes.REVERSE_PORTAL,
                    this.getRandomX(1.0D), this.getY() + this.random.nextDouble() * 3.0D, this.getRandomZ(1.0D),
                    0d, 0d, 0d);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Locomotion : idle en boucle ; les actions sont des animations déclenchées.
        controllers.add(new AnimationController<>(this, "locomotion", 4,
                state -> state.setAndContinue(IDLE)));
        controllers.add(new AnimationController<>(this, "action", 2,
                        state -> software.bernie.geckolib.animation.PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.avatar_de_meteorite.attack"))
                .triggerableAnim("cast", RawAnimation.begin().thenPlay("animation.avatar_de_meteorite.cast"))
                .triggerableAnim("meteor", RawAnimation.begin().thenPlay("animation.avatar_de_meteorite.meteor")));
    }

    public float getVoicePitch() {
        return 0.5f;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return com.sydaza.sydaza.entity.ModSounds.AVATAR_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return com.sydaza.sydaza.entity.ModSounds.AVATAR_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return com.sydaza.sydaza.entity.ModSounds.AVATAR_DEATH.get();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the core flag is written here. On reload, the restored flag stops the half-health
        // check, so the transition does not replay.
        tag.putBoolean("CoreExposed", this.isCoreExposed());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(DATA_EXPOSED, tag.getBoolean("CoreExposed"));
    }
}
