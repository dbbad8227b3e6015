/*
 * A hostile boss mob that starts dormant, with its AI off and immune to all damage except types
 * tagged to bypass invulnerability, until awaken() runs. finalizeSpawn calls awaken() for every
 * spawn reason except STRUCTURE, and awaken() is public for other callers. Once awake, the server
 * side of aiStep drives one loop: it ticks queued eruptions, checks health phases every 10 ticks,
 * slams when the target is close, marks eruptions under the target, and every 20 ticks checks
 * whether it is stuck, then breaks blocks or leaps. The awakened and phase flags are saved and
 * reloaded, and DATA_AWAKE copies awakened to clients. The boss bar is refreshed each server AI
 * step and cleared on removal, while GeckoLib controllers play looping walk or idle animations
 * plus triggered attack and slam animations.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.farming.ForgeAltarBlock;
import com.sydaza.sydaza.farming.SporeAltarBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The Forge Lord — lord of the Igneen. A towering boss that lies dormant until awakened.
 */
public class ForgeLordEntity extends Monster implements GeoEntity {

    /** Enrage speed bonus — a stable id so the modifier is never applied twice. */
    private static final ResourceLocation ENRAGE_ID = ResourceLocation.fromNamespaceAndPath("sydaza", "forge_lord_enrage");

    /** Tag marking Igneen minions summoned by the Lord. */
    public static final String MINION_TAG = "forge_lord_minion";

    /**
     * Number of ticks between stuck checks, applied in aiStep as tickCount % STUCK_CHECK_INTERVAL.
     */
    private static final int STUCK_CHECK_INTERVAL = 20;

    /**
     * Number of consecutive blocked checks before smashing or leaping; with the 20-tick interval,
     * the lord acts after it has stalled through three checks, about 60 ticks.
     */
    private static final int STUCK_BAILOUT_CHECKS = 3;

    /**
     * Per-instance GeckoLib animation state returned by getAnimatableInstanceCache; the field
     * initializer passes this before the constructor finishes, which is why the this-escape
     * warning is suppressed.
     */
    @SuppressWarnings("this-escape")
    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache = software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);
    /** Client-synced awake state. */
    private static final EntityDataAccessor<Boolean> DATA_AWAKE = SynchedEntityData.defineId(ForgeLordEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Looping clips chosen by the locomotion controller: WALK while moving, IDLE otherwise.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.igneen.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.igneen.walk");

    /** A delayed eruption: damage + fire that detonates a moment after its warning ring appears. */
    private static final class Eruption {
        final Vec3 pos;
        /**
         * The countdown is decremented once per server tick in tickEruptions, and the eruption
         * detonates when it reaches zero or less; pos is fixed when the eruption is marked.
         */
        int ticks;
        Eruption(Vec3 pos, int ticks) { this.pos = pos; this.ticks = ticks; }
    }

    /**
     * The player set is maintained by ProximityBossBar.update, stopSeenByPlayer and remove, and
     * the name follows getDisplayName through setCustomName and readAdditionalSaveData.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Pending eruptions, touched only on the server; they are not written by
     * addAdditionalSaveData, so a reloaded lord starts with none.
     */
    private final List<Eruption> eruptions = new ArrayList<>();
    /**
     * awakened is the server-side flag, mirrored into DATA_AWAKE for clients; phase2 and phase3
     * latch once each so that every health threshold summons only one wave.
     */
    private boolean awakened, phase2, phase3;
    /**
     * Cooldowns are counted in ticks and only decrease while a live target exists, so the first
     * slam can come no sooner than 80 ticks after a target is acquired.
     */
    private int slamCooldown = 80;
    private int eruptionCooldown = 120;

    public ForgeLordEntity(EntityType<? extends ForgeLordEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 600;
        // Dormant until awakened.
        this.setNoAi(true);
        // Keeps the mob from despawning, together with the removeWhenFarAway and
        // shouldDespawnInPeaceful overrides.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // With 340 max health, the phase checks trigger at 204 HP (60%) and 102 HP (30%).
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 340.0)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.ARMOR, 10.0);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void registerGoals() {
        // Lower numbers take priority: floating first, then the melee chase, which keeps pursuing
        // even without sight (the true flag), then strolling and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Faction "aim": the Lord fights back against whoever harms it (except Igneens), and hunts
        // the player or a Mycilian-faction colonist that strays into reach.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, IgneenEntity.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Rechecks roughly every 10 ticks, requires line of sight but no reachable path, and the
        // predicate accepts only Mycilians of the MYCILIAN faction.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, MycilianEntity.class, 10, true, false,
                t -> t instanceof MycilianEntity m && m.getFaction() == Faction.MYCILIAN));
    }

    public boolean isAwakened() {
        // Reads the synced value, so it gives the right answer on clients as well, which matters
        // for the particle-free checks such as invulnerability and the ambient sound.
        return entityData.get(DATA_AWAKE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every new lord starts dormant; awaken() and readAdditionalSaveData are the only places
        // that change this value.
        builder.define(DATA_AWAKE, false);
    }

    // Dormant = sealed: only damage that bypasses invulnerability can hurt it before wake.
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // A dormant lord ignores ordinary hits such as a player's sword; once awake, the vanilla
        // rules apply.
        if (!isAwakened() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return true;
        return super.isInvulnerableTo(source);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // The hammer is equipped before super.finalizeSpawn, and a drop chance of 0 means it never
        // falls as loot.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.FORGE_LORD_HAMMER.get()));
        setDropChance(EquipmentSlot.MAINHAND, 0f);
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // A structure-placed lord lies dormant; spawned any other way it awakens at once.
        if (reason != MobSpawnType.STRUCTURE) awaken();
        return data;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Fire is applied only when the vanilla hit actually lands, and it burns for 8 seconds.
        if (hit) target.igniteForSeconds(8);
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // On clients, about every other tick spawns one flame within 3.5 blocks above the feet,
        // and the method returns so that no boss logic runs client-side.
        if (level().isClientSide) {
            // Embers churning around the lord.
            if (random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.FLAME,
                        getRandomX(0.8), getY() + random.nextDouble() * 3.5, getRandomZ(0.8), 0, 0.04, 0);
            }
            return;
        }
        // Checks the server field rather than the synced data; a dormant lord runs none of the
        // logic below.
        if (!awakened) return;
        tickEruptions();
        if (tickCount % 10 == 0) checkPhases();

        LivingEntity target = getTarget();
        // Eruptions already marked keep ticking without a target, but both cooldowns freeze until
        // a live target returns.
        if (target == null || !target.isAlive()) return;

        if (slamCooldown > 0) slamCooldown--;
        else if (distanceTo(target) < 7) {
            slam();
            slamCooldown = phase3 ? 90 : 150;
        }

        if (eruptionCooldown > 0) eruptionCooldown--;
        else {
            markEruptions(target);
            eruptionCooldown = phase3 ? 130 : 220;
        }

        // When its direct route is blocked, first break the obstruction, then use a short leap
        // instead of standing against a wall forever.
        if (tickCount % STUCK_CHECK_INTERVAL == 0) checkStuck(target);
    }

    /** Stop lord AoE from eating its own kin (any Igneen, or an Igneen-faction Mycilian that isn't the mark). */
    private boolean isKin(LivingEntity e) {
        // Every Igneen counts as kin; an Igneen-faction Mycilian is spared unless it is the lord's
        // current target.
        if (e instanceof IgneenEntity) return true;
        return e instanceof MycilianEntity m && m.getFaction() == Faction.IGNEEN && e != getTarget();
    }

    // --- Pathfinding recovery ---------------------------------------------------------------

    @Nullable private Vec3 lastCheckPos;
    /**
     * Counts consecutive blocked checks; lastCheckPos stays null until the first check, which
     * always counts as movement.
     */
    private int stuckChecks;

    /**
     * Throttled (every {@link #STUCK_CHECK_INTERVAL} ticks): if the target is still far and we barely
     * moved, the straight-line steer is blocked. After enough consecutive blocked checks, try smashing
     * the obstruction, else jump forward.
     */
    private void checkStuck(LivingEntity target) {
        // Moving means covering more than 1 block in straight-line distance since the previous
        // check, because the squared distance is compared with 1.0.
        boolean moved = lastCheckPos == null
                || position().distanceToSqr(lastCheckPos) > 1.0;
        lastCheckPos = position();
        // Reset when we made real progress or are already close to the target.
        if (moved || distanceTo(target) < 4.0) {
            stuckChecks = 0;
            return;
        }
        if (++stuckChecks < STUCK_BAILOUT_CHECKS) return; // give the first reattempt a clean shot
        stuckChecks = 0;                                  // then hammer again
        // Smashing is tried first; the leap happens only when no block was broken, including when
        // grief is disallowed.
        if (!smashThrough(target)) leapAt(target);
    }

    /**
     * Break solid blocks one step ahead along the charge direction toward the target. Unbreakable,
     * very hard, block-entity and protected blocks are left whole.
     * @return {@code true} if anything was torn away.
     */
    private boolean smashThrough(LivingEntity target) {
        // Runs only on a server level, and only when the entity-grief hook allows this mob to
        // break blocks.
        if (!(level() instanceof ServerLevel sl) || !EventHooks.canEntityGrief(sl, this)) return false;
        Vec3 to = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        // If the target is directly above or below, there is no horizontal direction, so nothing
        // is broken.
        if (to.lengthSqr() < 1.0E-4) return false;
        to = to.normalize();
        // Footprint swept one step ahead, clipped to the block band we occupy (feet up to our top).
        AABB ahead = getBoundingBox().move(to.x, 0, to.z).inflate(0.2, 0, 0.2);
        // Starting at feet + 0.1 excludes the floor: with feet at y 64.0, the range begins in
        // block 64 and leaves block 63 intact. Using top − 0.01 likewise excludes the block just
        // above the head.
        BlockPos lo = BlockPos.containing(ahead.minX, getY() + 0.1, ahead.minZ);
        BlockPos hi = BlockPos.containing(ahead.maxX, ahead.maxY - 0.01, ahead.maxZ);
        int broken = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState state = sl.getBlockState(p);
            // Caps a single smash at 16 blocks; the cap is checked before each candidate block.
            if (broken >= 16) break;
            if (!canSmash(sl, p, state)) continue;
            // Drops the block's items and attributes the break to the lord.
            sl.destroyBlock(p, true, this);
            broken++;
        }
        if (broken > 0) {
            // The animation, lava particles and sound play only when at least one block actually
            // broke.
            triggerAnim("action", "slam");
            sl.sendParticles(ParticleTypes.LAVA, getX() + to.x, getY() + 1.5, getZ() + to.z, 12, 0.6, 1.0, 0.6, 0.2);
            sl.playSound(null, blockPosition(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 1.5f, 0.6f);
        }
        return broken > 0;
    }

    /** Whether the boss can shatter {@code state} — anything except air, altars, the colony heart, block entities and resistant blocks. */
    private static boolean canSmash(ServerLevel sl, BlockPos p, BlockState state) {
        if (state.isAir()) return false;
        // Blocks with no collision shape never block movement, so they are left alone.
        if (state.getCollisionShape(sl, p).isEmpty()) return false;   // walk-through (grass, vines) — skip
        if (state.hasBlockEntity()) return false;                     // no chests / spawners
        float hardness = state.getDestroySpeed(sl, p);
        // A negative hardness means unbreakable; 50 is obsidian's hardness, so obsidian and
        // anything harder survive.
        if (hardness < 0f || hardness >= 50f) return false;           // bedrock / obsidian — hold firm
        return !(state.getBlock() instanceof ForgeAltarBlock)
                && !(state.getBlock() instanceof SporeAltarBlock)
                && !state.is(ModBlocks.COLONY_HEART.get());
    }

    /** Last-resort leap: a short forward-and-over vault, big enough to clear a low wall/slope it can't path. */
    private void leapAt(LivingEntity target) {
        Vec3 to = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        double len = to.length();
        // Horizontal speed is min(1.3, 0.18 × distance), pointed at the target: 5 blocks away
        // gives 0.9, and 10 blocks away hits the 1.3 cap instead of 1.8.
        Vec3 dir = len > 1.0E-4 ? to.scale(Math.min(1.3, len * 0.18) / len) : Vec3.ZERO;
        // Upward speed is 0.6 plus 0.12 per block the target stands higher, capped at an extra
        // 0.5: a target 3 blocks up gives 0.96, while a target level or below gives 0.6.
        double up = 0.6 + Math.max(0.0, Math.min(0.5, (target.getY() - getY()) * 0.12));
        setDeltaMovement(dir.x, up, dir.z);
        // Flags the velocity change so it is sent to clients.
        this.hasImpulse = true;
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2, getZ(), 30, 1.0, 0.1, 1.0, 0.1);
            sl.playSound(null, blockPosition(), SoundEvents.RAVAGER_STEP, SoundSource.HOSTILE, 1.5f, 0.6f);
        }
    }

    /** Unseals the lord, enables its AI, and announces the awakening to nearby players and the calendar. */
    public void awaken() {
        // Repeated calls do nothing, so the roar, messages and calendar entry happen once per
        // lord.
        if (awakened) return;
        awakened = true;
        entityData.set(DATA_AWAKE, true);
        // Turning AI back on lets the registered goals start running.
        setNoAi(false);
        playSound(ModSounds.LORD_ROAR.get(), 2.0f, 1.0f);
        for (Player p : level().players()) {
            // 3600 is 60 squared, so players within 60 blocks get the message on their action bar.
            if (p.distanceToSqr(this) < 3600)
                p.displayClientMessage(Component.translatable("message.sydaza.lord_awakens"), true);
        }
        if (level() instanceof ServerLevel sl) {
            // The awakening is recorded in the calendar only on the server, under the IGNEEN
            // faction and at the lord's position.
            com.sydaza.sydaza.calendar.Calendar.note(com.sydaza.sydaza.calendar.CalendarType.BOSS)
                    .people(Faction.IGNEEN).title(getDisplayName())
                    .detail(Component.translatable("message.sydaza.lord_awakens"))
                    .at(sl, blockPosition()).record(sl);
        }
    }

    private void checkPhases() {
        // If one 10-tick window drops health from above 60% to 30% or below, both branches run in
        // the same call, summoning 3 guards and then 4.
        float hp = getHealth() / getMaxHealth();
        if (!phase2 && hp <= 0.6f) {
            phase2 = true;
            summonGuards(3);
        }
        if (!phase3 && hp <= 0.3f) {
            phase3 = true;
            summonGuards(4);
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            // The fixed id keeps the +0.06 bonus (0.25 becomes 0.31) from stacking; permanent
            // modifiers are saved with the attributes, so this check also holds after a reload.
            if (speed != null && !speed.hasModifier(ENRAGE_ID))
                speed.addPermanentModifier(new AttributeModifier(ENRAGE_ID, 0.06, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Ground pound — fire and force erupt around it. */
    private void slam() {
        // Server only. The slam hits non-kin living entities within 6.5 blocks horizontally and 2
        // blocks vertically of the lord's box, for 7 damage, a 1.6 knockback away from the lord
        // and 4 seconds of fire.
        if (!(level() instanceof ServerLevel sl)) return;
        triggerAnim("action", "slam");
        sl.sendParticles(ParticleTypes.LAVA, getX(), getY() + 0.3, getZ(), 60, 3.5, 0.2, 3.5, 0.3);
        sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2, getZ(), 80, 4.0, 0.1, 4.0, 0.15);
        sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4f, 0.6f);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.5, 2.0, 6.5),
                e -> e != this && e.isAlive() && !e.isSpectator() && !isKin(e))) {
            e.hurt(sl.damageSources().mobAttack(this), 7f);
            e.knockback(1.6, getX() - e.getX(), getZ() - e.getZ());
            e.igniteForSeconds(4);
        }
    }

    /** Telegraph volcanic eruptions under the target — rings of flame, then the burst follows. */
    private void markEruptions(LivingEntity target) {
        // Marks 5 eruptions, or 8 in phase 3. The first lands exactly on the target, and each
        // other lands at a random angle 1.5 to 5 blocks away; every one detonates 30 ticks later.
        int count = phase3 ? 8 : 5;
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = i == 0 ? 0 : 1.5 + random.nextDouble() * 3.5;
            eruptions.add(new Eruption(new Vec3(target.getX() + Math.cos(a) * r, target.getY(),
                    target.getZ() + Math.sin(a) * r), 30));
        }
        playSound(SoundEvents.BLAZE_SHOOT, 1.5f, 0.5f);
    }

    private void tickEruptions() {
        // Called only from the awake server branch of aiStep.
        if (!(level() instanceof ServerLevel sl) || eruptions.isEmpty()) return;
        Iterator<Eruption> it = eruptions.iterator();
        while (it.hasNext()) {
            Eruption e = it.next();
            e.ticks--;
            // Starting from 30, warning flames appear at 27, 24 and so on down to 0, which gives
            // ten bursts; the last coincides with the detonation.
            if (e.ticks % 3 == 0) // warning flames before the burst
                sl.sendParticles(ParticleTypes.FLAME, e.pos.x, e.pos.y + 0.1, e.pos.z, 4, 0.5, 0.0, 0.5, 0.0);
            if (e.ticks > 0) continue;
            // Removing through the iterator keeps the loop valid while entries are dropped.
            it.remove();
            sl.sendParticles(ParticleTypes.LAVA, e.pos.x, e.pos.y + 0.5, e.pos.z, 25, 0.5, 0.6, 0.5, 0.2);
            sl.sendParticles(ParticleTypes.FLAME, e.pos.x, e.pos.y + 1.0, e.pos.z, 30, 0.4, 1.0, 0.4, 0.1);
            sl.playSound(null, BlockPos.containing(e.pos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8f, 1.4f);
            // Each detonation hits non-kin entities within 1.7 blocks horizontally and 2.5 blocks
            // vertically of the point, for 8 indirect magic damage and 5 seconds of fire.
            for (LivingEntity v : sl.getEntitiesOfClass(LivingEntity.class,
                    new AABB(e.pos, e.pos).inflate(1.7, 2.5, 1.7),
                    x -> x != this && x.isAlive() && !x.isSpectator() && !isKin(x))) {
                v.hurt(sl.damageSources().indirectMagic(this, this), 8f);
                v.igniteForSeconds(5);
            }
        }
    }

    /**
     * At 60% and 30% HP the lord summons Igneen soldiers and archers to fight alongside it. They take
     * on its current target.
     */
    private void summonGuards(int count) {
        if (!(level() instanceof ServerLevel sl)) return;
        // Skip the wave when enough minions are already alive in the area so repeated waves can't
        // flood the arena.
        List<IgneenEntity> existing = sl.getEntitiesOfClass(IgneenEntity.class,
                getBoundingBox().inflate(30), g -> g.getTags().contains(MINION_TAG));
        // When 6 or more tagged minions are within 30 blocks, the whole wave is skipped; otherwise
        // the full count spawns, so 5 existing plus a wave of 4 gives 9.
        if (existing.size() >= 6) return;
        sl.playSound(null, blockPosition(), ModSounds.LORD_ROAR.get(), SoundSource.HOSTILE, 1.5f, 1.2f);
        for (int i = 0; i < count; i++) {
            // One guard in three, on average, is an archer.
            IgneenRole role = random.nextInt(3) == 0 ? IgneenRole.ARCHER : IgneenRole.SOLDIER;
            IgneenEntity guard = ModEntities.IGNEENS.get(role).get().create(sl);
            // Entity creation can fail; that guard is skipped and the rest of the wave continues.
            if (guard == null) continue;
            double a = random.nextDouble() * Math.PI * 2;
            // Guards are placed on a 4-block ring at the lord's height, facing a random direction.
            guard.moveTo(getX() + Math.cos(a) * 4, getY(), getZ() + Math.sin(a) * 4, random.nextFloat() * 360f, 0f);
            // Spawn setup runs before tagging, targeting and adding, so the tag and target are not
            // overwritten by it.
            guard.finalizeSpawn(sl, sl.getCurrentDifficultyAt(guard.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            guard.addTag(MINION_TAG); // marks summoned minions apart from pre-existing Igneens
            // Hands over the lord's current target, which may be null.
            guard.setTarget(getTarget());
            sl.addFreshEntity(guard);
        }
        for (Player p : sl.players()) {
            // 1600 is 40 squared, so the summon message reaches players within 40 blocks.
            if (p.distanceToSqr(this) < 1600)
                p.displayClientMessage(Component.translatable("message.sydaza.lord_summons"), true);
        }
    }

    @Override
    public void swing(net.minecraft.world.InteractionHand hand, boolean updateSelf) {
        super.swing(hand, updateSelf);
        // The attack animation is triggered only on the server, each time the lord swings.
        if (!level().isClientSide) triggerAnim("action", "attack");
    }

    // --- Boss bar -------------------------------------------------------------------------------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Refreshes the boss bar each server AI step with a range of 48.
        ProximityBossBar.update(bossEvent, this, 48);
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Slain or despawned: release everyone in range from the bar.
        ProximityBossBar.clear(bossEvent);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Drops a player from the bar as soon as they stop tracking the lord.
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar title matching a renamed lord.
        bossEvent.setName(this.getDisplayName());
    }

    // --- Persistence ----------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the three flags are stored; cooldowns, stuck tracking and pending eruptions restart
        // from their initial values.
        tag.putBoolean("Awakened", awakened);
        tag.putBoolean("Phase2", phase2);
        tag.putBoolean("Phase3", phase3);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        awakened = tag.getBoolean("Awakened");
        phase2 = tag.getBoolean("Phase2");
        phase3 = tag.getBoolean("Phase3");
        // Derives the synced flag and the AI switch from the loaded flag, so that a saved awake
        // lord resumes fighting and a dormant one stays sealed.
        entityData.set(DATA_AWAKE, awakened);
        setNoAi(!awakened);
        // Restores a custom name on the bar after loading.
        if (this.hasCustomName()) bossEvent.setName(this.getDisplayName());
    }

    // --- Boss rules -----------------------------------------------------------------------------

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // A boss never despawns because of distance from players.
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Survives a switch to peaceful difficulty.
        return false;
    }

    // --- Animation ------------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends between walk and idle over 4 ticks, depending on whether the entity is moving.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // This controller plays nothing by default and runs only the attack and slam clips
        // triggered by name.
        controllers.add(new AnimationController<>(this, "action", 2, state -> software.bernie.geckolib.animation.PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.igneen.attack"))
                .triggerableAnim("slam", RawAnimation.begin().thenPlay("animation.igneen.slam")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public float getVoicePitch() {
        // A fixed low pitch is applied to the lord's voice sounds.
        return 0.6F;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Returning null keeps the lord silent while it is dormant.
        return isAwakened() ? ModSounds.LORD_AMBIENT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSounds.LORD_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.LORD_DEATH.get();
    }
}
