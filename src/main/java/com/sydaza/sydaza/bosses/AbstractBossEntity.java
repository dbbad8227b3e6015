package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.calendar.CalendarHooks;
import com.sydaza.sydaza.entity.ProximityBossBar;
import com.sydaza.sydaza.skills.PlacedBlocks;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;
import com.sydaza.sydaza.worldgen.StructureGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shared plumbing for Sydaza's bosses: damage immunities, boss-bar, block-smashing
 * chase AI, swing melee, death reward, minion bookkeeping, and persisted home.
 * Subclasses supply their own stats, attack kit and "boss was unreachable" reaction.
 */
public abstract class AbstractBossEntity extends Monster implements GeoEntity {

    /**
     * Read by isAlly and countMinions; summonMinion adds it.
     */
    public static final String MINION_TAG = "sydaza_boss_minion";

    /** The boss's animation cache (GeckoLib). */
    protected final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected final ServerBossEvent bossEvent;
    private final double barRange;

    /**
     * Pending strikes, swing state and counters are not written to save data; only home is.
     */
    private final List<Strike> strikes = new ArrayList<>();

    /** Ticks spent unable to reach the current target (drives {@link #onUnreachable}). */
    protected int unreachableTicks;
    /** Ticks since the boss last had a target in {@link #engageRange} (drives regeneration). */
    protected int idleTicks;
    private @Nullable Vec3 lastCheckPos;
    protected int stuckTicks;
    /** The boss's "home"; it walks back here when idle. */
    protected @Nullable BlockPos home;
    private @Nullable LivingEntity swingTarget;
    private int swingTicks;
    private int swingRecovery;
    /**
     * Set when {@link #playAction} fires before the entity joins its level; replayed on the
     * next server AI step so the animation isn't swallowed.
     */
    private @Nullable String pendingAction;

    /** A delayed AoE beat: where it lands, what kind it is (subclass-defined), and warning timing. */
    public static final class Strike {
        public final Vec3 pos;
        public final int kind;
        public final int total;
        public int ticks;

        Strike(Vec3 pos, int kind, int delay) {
            this.pos = pos;
            this.kind = kind;
            // Clamped to at least 1, so a zero or negative delay still takes one tick, and total
            // is never zero for anything that divides by it.
            this.total = Math.max(1, delay);
            this.ticks = Math.max(1, delay);
        }
    }

    protected AbstractBossEntity(EntityType<? extends AbstractBossEntity> type, Level level,
                                 BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay, double barRange) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(Component.translatable(type.getDescriptionId()), color, overlay);
        this.barRange = barRange;
    }

    /** Mini bosses use a tighter boss-bar range than full bosses. */
    public boolean isMiniBoss() {
        // A bar range of 10 counts as a mini boss; 10.5 counts as a full boss.
        return barRange <= 10;
    }

    // ---- subclass hooks ----

    /** Called once per tick after the boss has taken its step and targeting housekeeping ran. */
    protected abstract void bossTick(ServerLevel level, @Nullable LivingEntity target);

    /** Called when the boss has been unable to reach its target for a while. */
    protected abstract void onUnreachable(ServerLevel level, LivingEntity target, int ticks);

    /** The advancement granted to a player in range when this boss dies. */
    protected abstract String victoryAdvancement();

    /**
     * @return {@code true} if the boss's attacks can land on a target it can't walk to (it hits
     * from range) - then "can't path at them" shouldn't count against it.
     */
    protected boolean canHitFromRange(LivingEntity target) {
        return false;
    }

    // ---- tunables ----

    /** Range for granting the victory advancement on death. */
    protected double victoryRange() { return 32; }

    protected int victorySkillXp() { return 100; }

    /** Ticks the boss must go without fighting before it starts regenerating. */
    protected int regenDelay() { return 200; }

    /** HP restored per second while out of combat. */
    protected float regenPerSecond() { return 2f; }

    /** How close a target must be for the boss to count as engaged (no regen while in sight range). */
    protected double engageRange() { return 40; }

    // ---- delayed strikes ----

    /** The registered type for an Sydaza entity id, or null if it isn't registered. */
    @Nullable
    public static EntityType<?> optionalType(String id) {
        // Returns null for an id not registered under the sydaza namespace.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(
                ResourceLocation.fromNamespaceAndPath("sydaza", id)).orElse(null);
    }

    /** Queue a beat that happens after {@code delay} ticks - the player's window to react. */
    protected void addStrike(Vec3 pos, int kind, int delay) {
        strikes.add(new Strike(pos, kind, delay));
    }

    /** Drop all pending strikes (interrupt, death). */
    protected void clearStrikes() {
        strikes.clear();
    }

    /** Number of outstanding strikes. */
    protected int pendingStrikes() {
        return strikes.size();
    }

    /** Rising particles/sound while the beat brews ({@code strike.ticks} counts down to the hit). */
    protected void strikeWarning(ServerLevel level, Strike strike) {
    }

    /** The delayed payoff - sound, particles, and damage. */
    protected void strikeHit(ServerLevel level, Strike strike) {
    }

    // ---- shared behaviour ----

    private void tickStrikes(ServerLevel level) {
        if (strikes.isEmpty()) {
            return;
        }
        // Iterates over a copy because entries are removed here and strikeHit may queue new ones.
        // Strikes added during the loop start ticking on the next step.
        for (Strike strike : new ArrayList<>(strikes)) {
            // Decrements before the check: a delay of 20 gives 19 warning ticks and the hit on the
            // 20th; a delay of 0 or 1 hits on the first tick.
            strike.ticks--;
            if (strike.ticks > 0) {
                strikeWarning(level, strike);
            } else {
                strikes.remove(strike);
                strikeHit(level, strike);
            }
        }
    }

    // ---- swing melee ----
    //
    // While it swings the boss plants its feet. The blow only lands at the impact tick, against a
    // target that is still in reach then, so stepping away during the wind-up avoids it.

    /** Ticks into the committed swing at which the blow lands. */
    protected int swingImpact() { return 13; }

    /** Total swing length; no new swing starts before it is over. */
    protected int swingDuration() { return 25; }

    /** Extra horizontal reach, in blocks, added to the attack box when the blow lands. */
    protected double swingSlack() { return 0.75; }

    /** Plant the feet while swinging. */
    protected boolean holdsStillWhileSwinging() { return true; }

    public boolean isSwinging() {
        return swingTicks > 0;
    }

    /** Off cooldown, not already mid-swing and not dying. */
    protected boolean canStartSwing() {
        return swingTicks == 0 && swingRecovery == 0 && !isDeadOrDying();
    }

    /** Begin a committed swing that lands {@link #swingImpact()} ticks later. */
    protected boolean startSwing(LivingEntity target) {
        if (level().isClientSide || !canStartSwing()) {
            return false;
        }
        playAction("attack");
        this.swingTarget = target;
        // An impact of 0 or less still lands one tick later.
        this.swingTicks = Math.max(1, swingImpact());
        // The cooldown is never shorter than the wind-up. With the defaults (impact 13, duration
        // 25), the blow lands on tick 13 and canStartSwing stays false until tick 25.
        this.swingRecovery = Math.max(swingTicks, swingDuration());
        return true;
    }

    /** Break off a swing without landing it. */
    protected void cancelSwing() {
        // swingRecovery keeps running, so a cancelled swing still costs its full cooldown.
        this.swingTarget = null;
        this.swingTicks = 0;
    }

    /** The creature a live swing is aimed at, or null. */
    @Nullable
    protected LivingEntity getSwingTarget() {
        return swingTarget;
    }

    /** Could the blow land on this creature right now? */
    protected boolean inSwingReach(LivingEntity target) {
        double slack = swingSlack();
        return getAttackBoundingBox().inflate(slack, 0.25, slack).intersects(target.getHitbox());
    }

    /** Land the blow now, against whatever is still a foe and still in reach. */
    protected void landSwing(@Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || !isFoe(target)) {
            return;
        }
        // A wall between boss and target stops the blow.
        if (inSwingReach(target) && getSensing().hasLineOfSight(target) && super.doHurtTarget(target)) {
            onSwingHit(target);
        }
    }

    /** Extra effect on a connecting blow (boss-specific knockback, status). */
    protected void onSwingHit(LivingEntity target) {
    }

    private void tickSwing() {
        if (swingRecovery > 0) {
            swingRecovery--;
        }
        if (swingTicks <= 0) {
            return;
        }
        LivingEntity target = this.swingTarget;
        if (holdsStillWhileSwinging()) {
            holdStill();
        }
        if (target != null && target.isAlive()) {
            getLookControl().setLookAt(target, 30F, 30F);
        }
        // The field is cleared before the blow lands, so getSwingTarget returns null inside
        // landSwing and onSwingHit. The captured target is still checked for reach at this moment,
        // not at wind-up.
        if (--swingTicks == 0) {
            this.swingTarget = null;
            landSwing(target);
        }
    }

    /**
     * Melee goal that only attacks when the boss can start a new swing.
     */
    public static class SwingMeleeGoal extends MeleeAttackGoal {
        private final AbstractBossEntity boss;

        public SwingMeleeGoal(AbstractBossEntity boss, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(boss, speedModifier, followingTargetEvenIfNotSeen);
            this.boss = boss;
        }

        @Override
        protected boolean isTimeToAttack() {
            // An attack needs both the vanilla melee cooldown and the swing cooldown to be clear.
            return super.isTimeToAttack() && boss.canStartSwing();
        }
    }

    /** True if this creature belongs to the boss side (other boss, tagged minion) - never a foe. */
    public static boolean isAlly(Entity entity) {
        return entity instanceof AbstractBossEntity || entity.getTags().contains(MINION_TAG);
    }

    /** Whether the boss should point an area attack at this creature: living, not ally, and actually a foe. */
    public boolean isFoe(LivingEntity entity) {
        // Allies are excluded before the player check, so a tagged player is never a foe.
        if (entity == this || !entity.isAlive() || entity.isSpectator() || isAlly(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative();
        }
        // The boss's own target is fair game.
        if (entity == getTarget()) {
            return true;
        }
        // A non-player mob is a foe only if it is the boss's target or is targeting a boss ally.
        // Bystander mobs are spared by area attacks.
        return entity instanceof Mob mob && mob.getTarget() != null && isAlly(mob.getTarget());
    }

    /** The creatures a blast at this box would hurt: {@link #isFoe} applied over the whole area. */
    protected List<LivingEntity> foesIn(AABB box) {
        return level().getEntitiesOfClass(LivingEntity.class, box, this::isFoe);
    }

    /** Damage every foe in the box; {@code after} fires for each one it actually hits (knockback...). */
    protected int hurtFoes(AABB box, float damage, boolean magic, @Nullable Consumer<LivingEntity> after) {
        int hurt = 0;
        for (LivingEntity victim : foesIn(box)) {
            var source = magic ? damageSources().indirectMagic(this, this) : damageSources().mobAttack(this);
            // hurt returns false for invulnerable or cooldown-protected victims. Those are not
            // counted and do not get the after callback.
            if (victim.hurt(source, damage)) {
                hurt++;
                if (after != null) {
                    after.accept(victim);
                }
            }
        }
        return hurt;
    }

    /** Knock a victim away from a point, honouring knockback resistance. */
    public static void fling(LivingEntity victim, Vec3 from, double horizontal, double up) {
        double resist = victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Resistance 0.6 gives scale 0.4: horizontal push times 0.4, vertical times 0.64. Full
        // resistance removes the horizontal push but keeps 0.4 of the lift.
        double scale = Math.max(0, 1.0 - resist);
        Vec3 away = new Vec3(victim.getX() - from.x, 0, victim.getZ() - from.z);
        // A victim standing on the point has no horizontal direction; normalizing a zero vector
        // would give NaN.
        away = away.lengthSqr() > 1.0E-4 ? away.normalize() : Vec3.ZERO;
        victim.push(away.x * horizontal * scale, up * (0.4 + 0.6 * scale), away.z * horizontal * scale);
        // Marks the velocity change so the server sends it to clients.
        victim.hurtMarked = true;
    }

    /** True when the boss can't realistically reach the target (path failure / stuck / far above). */
    protected boolean isTargetUnreachable(LivingEntity target) {
        if (isWithinMeleeAttackRange(target) || canHitFromRange(target)) {
            return false;
        }
        Path path = getNavigation().getPath();
        boolean pathBlocked = path != null && !path.canReach();
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Perched means more than 2.5 blocks above the boss and within 6 blocks horizontally (36 =
        // 6 squared).
        boolean perched = target.getY() - getY() > 2.5 && dx * dx + dz * dz < 36.0;
        // stuckTicks >= 40 means two checks in a row, about 2 seconds, without moving.
        return pathBlocked || stuckTicks >= 40 || perched;
    }

    private boolean tickReach(LivingEntity target) {
        if (tickCount % 20 == 0) {
            boolean moved = lastCheckPos == null || position().distanceToSqr(lastCheckPos) > 1.0;
            lastCheckPos = position();
            // stuckTicks grows by 20 per check without at least 1 block of movement (squared
            // distance 1). Being in melee range also resets it. The first check always counts as
            // moved.
            stuckTicks = (moved || isWithinMeleeAttackRange(target)) ? 0 : stuckTicks + 20;
        }
        if (isTargetUnreachable(target)) {
            unreachableTicks++;
            return true;
        }
        // Drains three times faster than it builds: 60 unreachable ticks are gone after 20
        // reachable ones.
        unreachableTicks = Math.max(0, unreachableTicks - 3);
        return false;
    }

    /**
     * Chew through obstructions toward the target: blocks one step ahead are shattered.
     * Respects {@link EventHooks#canEntityGrief}. @return true if anything broke.
     */
    protected boolean smashTowards(LivingEntity target) {
        if (!(level() instanceof ServerLevel level) || !EventHooks.canEntityGrief(level, this)) {
            return false;
        }
        Vec3 dir = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        if (dir.lengthSqr() < 1.0e-4) {
            return false;
        }
        dir = dir.normalize();
        // The body box, shifted one block toward the target and widened 0.2 on each horizontal
        // side.
        AABB box = getBoundingBox().move(dir.x, 0, dir.z).inflate(0.2, 0, 0.2);
        int broken = 0;
        // Starts 0.1 above the feet so the floor isn't broken, and stops 0.01 below the box top so
        // the block above the head isn't included.
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, getY() + 0.1, box.minZ),
                BlockPos.containing(box.maxX, box.maxY - 0.01, box.maxZ))) {
            BlockState state = level.getBlockState(pos);
            // At most 24 blocks break per call; the loop keeps going but skips the rest.
            if (broken >= 24 || !canSmash(level, pos, state)) {
                continue;
            }
            if (!CommonHooks.canEntityDestroy(level, pos, this)) {
                continue;
            }
            // Broken blocks drop as items.
            level.destroyBlock(pos, true, this);
            broken++;
        }
        if (broken > 0) {
            level.playSound(null, blockPosition(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                    SoundSource.HOSTILE, 1.5F, 0.5F);
        }
        return broken > 0;
    }

    /**
     * Natural terrain only: placed blocks, terracotta, packed and blue ice, unbreakable or very
     * hard blocks and blocks without collision are spared.
     */
    public static boolean canSmash(ServerLevel level, BlockPos pos, BlockState state) {
        if (!StructureGuard.isNaturalTerrain(state) || state.is(BlockTags.TERRACOTTA)
                || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)
                || PlacedBlocks.isPlaced(level, pos)) {
            return false;
        }
        float hardness = state.getDestroySpeed(level, pos);
        // A negative hardness means unbreakable. Hardness 50 and above (obsidian) is spared.
        // Blocks without collision, such as plants, never block movement, so they are left.
        return hardness >= 0f && hardness < 50f && !state.getCollisionShape(level, pos).isEmpty();
    }

    /** Lunge at the target: a horizontal hop plus a gentle vertical arc. */
    protected void leapAt(LivingEntity target) {
        Vec3 flat = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        double length = flat.length();
        // Horizontal speed is min(1.3, 0.18 x distance): 5 blocks gives 0.9, and 10 blocks hits
        // the 1.3 cap. A target straight above gives no horizontal push.
        Vec3 push = length > 1.0e-4 ? flat.scale(Math.min(1.3, length * 0.18) / length) : Vec3.ZERO;
        // Lift ranges from 0.6 to 1.2: a target 3 blocks up gives 0.99, and a target below gives
        // 0.6.
        double lift = 0.6 + Math.max(0, Math.min(0.6, (target.getY() - getY()) * 0.13));
        setDeltaMovement(push.x, lift, push.z);
        hasImpulse = true;
        playSound(SoundEvents.RAVAGER_STEP, 1.5F, 0.6F);
    }

    // ---- lifecycle ----

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs before the level check, so the bar is refreshed every AI step.
        ProximityBossBar.update(bossEvent, this, barRange);
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // The slot is cleared before replaying, because playAction could queue again.
        if (pendingAction != null) {
            String action = this.pendingAction;
            this.pendingAction = null;
            playAction(action);
        }
        tickStrikes(level);
        tickSwing();
        LivingEntity target = getTarget();
        // Dead, creative or spectating targets are dropped before engagement and reach are
        // measured.
        if (target != null && (!target.isAlive()
                || (target instanceof Player player && (player.isCreative() || player.isSpectator())))) {
            setTarget(null);
            target = null;
        }
        // Engaged = has a target within engage range.
        boolean engaged = target != null && distanceToSqr(target) < engageRange() * engageRange();
        idleTicks = engaged ? 0 : idleTicks + 1;
        // Out of combat for longer than the regen delay: heal once per second.
        if (idleTicks > regenDelay() && tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
            heal(regenPerSecond());
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    getX(), getY() + getBbHeight() * 0.6, getZ(),
                    3, getBbWidth() * 0.4, getBbHeight() * 0.3, getBbWidth() * 0.4, 0);
        }
        if (target != null) {
            if (tickReach(target)) {
                onUnreachable(level, target, unreachableTicks);
            }
        } else {
            // Counters reset so the next target starts fresh; lastCheckPos is kept.
            unreachableTicks = 0;
            stuckTicks = 0;
            // Nothing to chase: walk back home when idle and more than 12 blocks away.
            if (home != null && idleTicks > regenDelay() && tickCount % 40 == 0
                    && blockPosition().distSqr(home) > 144 && getNavigation().isDone()) {
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
            }
        }
        // Runs last, after strikes, swing, target pruning and reach tracking, with the pruned
        // target.
        bossTick(level, target);
    }

    /** Plant the boss in place for committed attack beats (no sliding/turning through the blow). */
    protected void holdStill() {
        getNavigation().stop();
        // Speed 0 at the current position stops the move control from carrying on toward an old
        // goal.
        getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
    }

    /**
     * Trigger a GeckoLib animation on the entity's {@code action} controller (server side only).
     * Any animation other than {@code attack} cancels a running swing.
     */
    protected void playAction(String animation) {
        if (level().isClientSide) {
            return;
        }
        // Only "attack" keeps a running swing; any other animation aborts it.
        if (swingTicks > 0 && !"attack".equals(animation)) {
            cancelSwing();
        }
        // A single slot: a second call before joining replaces the first.
        if (!isAddedToLevel()) {
            // Not in the level yet: queue it; customServerAiStep replays it once the entity has joined.
            this.pendingAction = animation;
            return;
        }
        triggerAnim("action", animation);
    }

    protected void sound(SoundEvent sound, float volume, float pitch) {
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** Play a sound at an arbitrary point - pending particle cues and delayed strikes. */
    protected static void soundAt(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, pos.x, pos.y, pos.z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** A ring of particles: the shared grammar of "something is coming for you". */
    protected static void ring(ServerLevel level, ParticleOptions particle, Vec3 center,
                               double radius, int count, double dy) {
        for (int i = 0; i < count; i++) {
            // Evenly spaced, so 8 particles land 45 degrees apart. A count of 0 sends nothing and
            // never divides.
            double angle = Math.PI * 2 * i / count;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y + dy,
                    center.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Show a translated message to every player within {@code radius}. */
    protected void announce(String key, double radius, boolean actionBar) {
        for (Player player : level().players()) {
            if (player.distanceToSqr(this) < radius * radius) {
                player.displayClientMessage(Component.translatable(key), actionBar);
            }
        }
    }

    /** How many tagged boss minions are still alive within {@code radius}. */
    protected int countMinions(double radius) {
        // Counts every tagged minion in range, whichever boss summoned it.
        return level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(radius),
                mob -> mob.isAlive() && mob.getTags().contains(MINION_TAG)).size();
    }

    /**
     * Summon a minion near {@code near}, tagged as a boss ally and aimed at {@code target} if given.
     * Returns null if the type is missing or doesn't create a mob.
     */
    @Nullable
    protected Mob summonMinion(ServerLevel level, @Nullable EntityType<?> type, Vec3 near,
                               double spread, @Nullable LivingEntity target) {
        if (type == null) {
            return null;
        }
        Entity created = type.create(level);
        // A created entity that isn't a Mob is discarded rather than left unspawned.
        if (!(created instanceof Mob mob)) {
            if (created != null) {
                created.discard();
            }
            return null;
        }
        boolean placed = false;
        // Up to 8 tries at 0.5 to 1 times spread from near. A spot counts only if it is
        // collision-free with a non-air block below.
        for (int tries = 0; tries < 8 && !placed; tries++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = spread * (0.5 + random.nextDouble() * 0.5);
            Vec3 at = BossFx.floorBelow(level, new Vec3(near.x + Math.cos(angle) * distance,
                    near.y + 1, near.z + Math.sin(angle) * distance), 6);
            mob.moveTo(at.x, at.y, at.z, random.nextFloat() * 360F, 0);
            placed = level.noCollision(mob) && !level.getBlockState(mob.blockPosition().below()).isAir();
        }
        if (!placed) {
            // Fallback: exactly at near, even if that spot collides.
            mob.moveTo(near.x, near.y, near.z, random.nextFloat() * 360F, 0);
        }
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
        // The tag is added before the mob joins the level, so isAlly and countMinions see it from
        // its first tick.
        mob.addTag(MINION_TAG);
        if (target != null) {
            mob.setTarget(target);
        }
        level.addFreshEntity(mob);
        return mob;
    }

    public void setHome(@Nullable BlockPos home) {
        // Stored immutable, since a mutable BlockPos passed in could change afterwards.
        this.home = home == null ? null : home.immutable();
    }

    @Nullable
    public BlockPos getHome() {
        return home;
    }

    @Override
    public void die(DamageSource source) {
        // Only react to the first death.
        boolean wasDead = this.dead;
        super.die(source);
        if (wasDead || !(level() instanceof ServerLevel level)) {
            return;
        }
        clearStrikes();
        CalendarHooks.bossDefeated(level, this, source.getEntity(), null);
        double range = victoryRange();
        for (ServerPlayer player : level.players()) {
            // The killer is rewarded even out of range; a player who is both killer and in range
            // is rewarded once.
            if (player.distanceToSqr(this) < range * range || source.getEntity() == player) {
                BossAdvancements.grant(player, victoryAdvancement());
                SkillManager.gainXp(player, SkillCategory.FIGHTER, victorySkillXp());
                onVictory(level, player);
            }
        }
    }

    /** Extra rewards for one victorious player. */
    protected void onVictory(ServerLevel level, ServerPlayer player) {
    }

    // ---- solitude ----

    /** Whether Peaceful despawns this boss: only when it isn't persistent. */
    protected boolean shouldDespawnInPeaceful() {
        return !isPersistenceRequired();
    }

    /** Dormant = Peaceful and not despawning: no movement, no target, no strikes or swings. */
    public boolean isDormant() {
        // A persistent boss goes dormant in Peaceful instead of despawning.
        return level().getDifficulty() == Difficulty.PEACEFUL && !shouldDespawnInPeaceful();
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isDormant();
    }

    @Override
    public void aiStep() {
        // While the entity is immobile, vanilla aiStep skips serverAiStep, so customServerAiStep
        // doesn't run. Dormancy cleanup and the boss-bar refresh happen here instead, every server
        // tick.
        if (!level().isClientSide && isDormant()) {
            if (getTarget() != null) {
                setTarget(null);
            }
            clearStrikes();
            cancelSwing();
            ProximityBossBar.update(bossEvent, this, barRange);
        }
        super.aiStep();
    }

    // ---- damage immunities + immovable ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only damage tagged to bypass invulnerability can hurt a dormant boss.
        if (isDormant() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.DROWN) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.CACTUS) || source.is(DamageTypes.SWEET_BERRY_BUSH)
                || source.is(DamageTypes.FLY_INTO_WALL) || source.is(DamageTypes.STALAGMITE))) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Lava and magma deal at most 1 damage per hit.
        if (source.is(DamageTypes.LAVA) || source.is(DamageTypes.HOT_FLOOR)) {
            // This is a cap per hit, so a lava hit of 4 becomes 1.
            amount = Math.min(amount, 1.0F);
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Returning false skips fall damage entirely, on top of the FALL immunity above.
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // The bar is cleared for every removal reason, including unloading.
        ProximityBossBar.clear(bossEvent);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // A player who stops tracking the boss is also dropped from its bar.
        bossEvent.removePlayer(player);
    }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (home != null) {
            tag.put("BossHome", NbtUtils.writeBlockPos(home));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a saved key the home is null, and the boss never walks back.
        home = NbtUtils.readBlockPos(tag, "BossHome").orElse(null);
    }

    // ---- GeckoLib plumbing ----

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
