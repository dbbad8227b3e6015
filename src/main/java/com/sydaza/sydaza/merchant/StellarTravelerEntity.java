package com.sydaza.sydaza.merchant;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.social.SocialNames;
import com.sydaza.sydaza.world.structure.NomadMerchants;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.InteractGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Stellar Traveler — a legendary merchant who arrives in a burst of sparks, stays for
 * {@value #STAY} ticks, and then leaves the same way. She cannot be hurt; a deliberate blow earns
 * a warning, and a second one within a short while makes her leave early.
 */
public class StellarTravelerEntity extends AbstractVillager implements GeoEntity {

    public static final String ID = "voyageur_stellaire";

    /** One in-game day: 24000 ticks. */
    public static final int STAY = 24000;

    private static final int ARRIVE_TICKS = 30;
    private static final int DEPART_TICKS = 30;

    /** How far she will wander from her home. */
    private static final int HOME_RADIUS = 10;

    /** A second offence within this many ticks of the warning makes her leave. */
    private static final int PATIENCE_TICKS = 600;

    /** Direct hits within this spacing are read as the same attack rather than two. */
    private static final int BLOW_GAP_TICKS = 10;

    /** How long past her departure time she waits for an ongoing trade to end. */
    private static final int TRADE_GRACE_TICKS = 1200;

    public static final int STAYING = 0;
    public static final int ARRIVING = 1;
    public static final int DEPARTING = 2;

    // ── State ───────────────────────────────────────────────────────────

    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(StellarTravelerEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.voyageur_stellaire.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.voyageur_stellaire.walk");
    private static final RawAnimation ARRIVE = RawAnimation.begin().thenPlayAndHold("animation.voyageur_stellaire.arrive");
    private static final RawAnimation DEPART = RawAnimation.begin().thenPlayAndHold("animation.voyageur_stellaire.depart");
    private static final RawAnimation TRADE = RawAnimation.begin().thenPlay("animation.voyageur_stellaire.trade");
    private static final RawAnimation HEAD_SHAKE = RawAnimation.begin().thenPlay("animation.voyageur_stellaire.head_shake");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Game time of the scheduled departure — set on spawn, restored on load. */
    private long departAt = Long.MIN_VALUE;
    /** Ticks left in the current ARRIVING / DEPARTING phase. */
    private int phaseTicks;
    /** The arrival burst fires only once. */
    private boolean burstDone;

    /** Centre of her restriction: where she spawned, or the spot given by {@link #settle}. */
    @Nullable
    private BlockPos home;
    /** The colony she visits and its people, used to name it in calendar entries. Null when she came outside any. */
    @Nullable
    private BlockPos colony;
    @Nullable
    private Faction people;
    @Nullable
    private String calendarKey;

    /** Game time of her last warning, and the player whose swing was last registered and when. */
    private long lastOffence = Long.MIN_VALUE;
    @Nullable
    private UUID aimedBy;
    private long aimedAt = Long.MIN_VALUE;

    public StellarTravelerEntity(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
        // A chunk unload must never discard her and take the schedule with it.
        setPersistenceRequired();
    }

    /**
     * Holds her on her stand: no knockback from hits or explosions, and a long follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PHASE, STAYING);
    }

    public int phase() {
        return entityData.get(DATA_PHASE);
    }

    private void setPhase(int phase, int ticks) {
        entityData.set(DATA_PHASE, phase);
        phaseTicks = ticks;
    }

    public boolean inTransit() {
        return phase() != STAYING;
    }

    // ── Goals ───────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // At priority 0 with MOVE and LOOK flags, TransitGoal blocks every later goal needing
        // those flags, trading and strolling included, while she is arriving or departing.
        goalSelector.addGoal(0, new TransitGoal());
        goalSelector.addGoal(1, new TradeWithPlayerGoal(this));
        goalSelector.addGoal(1, new LookAtTradingPlayerGoal(this));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.35D));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.3D));
        goalSelector.addGoal(7, new InteractGoal(this, Player.class, 3.0F, 1.0F));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    // ── Spawning & schedule ────────────────────────────────────────────────────────────────────────────────────

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // Counted in game time, so the stay lasts one STAY of ticks that the world actually runs.
        departAt = level.getLevel().getGameTime() + STAY;
        setHome(blockPosition());
        // She starts in ARRIVING, held in place until the arrive phase ends.
        setPhase(ARRIVING, ARRIVE_TICKS);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /**
     * Gives her ground and her purpose, right after {@link #finalizeSpawn}. Without this, her home stays where she
     * spawned and no calendar entry is closed when she leaves.
     *
     * @param colony      the colony she visits, or {@code null} when there is none
     * @param people      the people of that colony, used to name it
     * @param calendarKey the calendar entry finished when she leaves or dies, or {@code null} for none
     */
    public void settle(BlockPos home, @Nullable BlockPos colony, @Nullable Faction people, @Nullable String calendarKey) {
        setHome(home);
        // Kept as an immutable copy so a mutable position passed in cannot move it later.
        this.colony = colony == null ? null : colony.immutable();
        this.people = people;
        this.calendarKey = calendarKey;
    }

    /** The calendar key for the traveller with this id — unique per traveller. */
    public static String calendarKey(UUID id) {
        // "legendary_merchant:" followed by the UUID; one key per traveller, so two visits never
        // share an entry.
        return "legendary_merchant:" + id;
    }

    private void setHome(BlockPos pos) {
        home = pos.immutable();
        // MoveTowardsRestrictionGoal brings her back once she strays beyond HOME_RADIUS blocks of
        // this point.
        restrictTo(home, HOME_RADIUS);
    }

    // ── She never despawns, can't be leashed, and can't be pushed while in transit ─────────────────────────────────

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean isPushable() {
        // She cannot be shoved off her spot while the arrive or depart animation plays.
        return !inTransit() && super.isPushable();
    }

    // ── Ambient shimmer on the client; everything else runs on the server ──────────────────────────────────────

    @Override
    public void aiStep() {
        super.aiStep();

        if (this.level().isClientSide && isAlive() && !isInvisible()) {
            // A ring of sparks — denser while in transit, so the appearance reads.
            int chance = phase() == STAYING ? 8 : 2;
            if (random.nextInt(chance) == 0) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double radius = 0.6 + random.nextDouble() * 0.4;
                this.level().addParticle(phase() == STAYING ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD,
                        getX() + Math.cos(angle) * radius, getY() + 0.8 + random.nextDouble() * 1.2,
                        getZ() + Math.sin(angle) * radius, 0.0D, 0.01D, 0.0D);
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if (departAt == Long.MIN_VALUE) {
            // Defensive: an entity loaded without finalizeSpawn and without a saved schedule.
            departAt = server.getGameTime() + STAY;
        }

        switch (phase()) {
            case ARRIVING -> {
                // Plays once, on the first ARRIVING server tick; the flag keeps later ticks from
                // repeating it.
                if (!burstDone) {
                    burstDone = true;
                    burst(server, true);
                }
                // 30 ticks at 20 per second, so arrival and departure each last 1.5 seconds.
                if (--phaseTicks <= 0) {
                    setPhase(STAYING, 0);
                }
            }
            case DEPARTING -> {
                if (--phaseTicks <= 0) {
                    leave(server);
                }
            }
            default -> {
                // She leaves once departAt is reached but waits while a trade is open, for at most
                // TRADE_GRACE_TICKS more. Spawned at tick 0, she goes at 24000, or at 25200 at the
                // latest if someone keeps trading.
                if (server.getGameTime() >= departAt
                        && (!isTrading() || server.getGameTime() >= departAt + TRADE_GRACE_TICKS)) {
                    startDeparture(server, null);
                } else if (random.nextInt(400) == 0) {
                    playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.6F, 0.7F + random.nextFloat() * 0.3F);
                }
            }
        }
    }

    /* Starts her departure — the schedule ran out, or she was offended — and files the outcome
    in the calendar when she has an entry there. */
    private void startDeparture(ServerLevel level, @Nullable Component outcome) {
        // Ends any trade still open when she leaves, including one the grace period above has run
        // out on.
        if (isTrading()) {
            stopTrading();
        }
        setPhase(DEPARTING, DEPART_TICKS);
        getNavigation().stop();
        level.playSound(null, blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.NEUTRAL, 1.0F, 1.2F);
        // Without a calendar key nothing is filed.
        if (calendarKey != null) {
            Calendar.finish(level, calendarKey, outcome != null
                    ? outcome
                    : Component.translatable("calendar.sydaza.stellar_traveler.departed", colonyName()));
        }
    }

    private void leave(ServerLevel level) {
        burst(level, false);
        discard();
    }

    private Component colonyName() {
        // Both are needed to name the colony; otherwise the entry uses the generic somewhere text.
        return colony != null && people != null
                ? SocialNames.of(people, colony)
                : Component.translatable("calendar.sydaza.stellar_traveler.somewhere");
    }

    private void burst(ServerLevel level, boolean arriving) {
        double x = getX();
        double y = getY() + 1.0;
        double z = getZ();
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 40, 0.5, 0.9, 0.5, arriving ? 0.08 : 0.15);
        level.sendParticles(ParticleTypes.FIREWORK, x, y + 0.4, z, 24, 0.4, 0.6, 0.4, 0.12);
        level.sendParticles(fragments(), x, y, z, 30, 0.5, 0.8, 0.5, 0.2);
        if (!arriving) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 30, 0.4, 0.9, 0.4, 0.05);
        }
        level.playSound(null, blockPosition(), arriving ? SoundEvents.BEACON_ACTIVATE : SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.NEUTRAL, 1.0F, arriving ? 1.4F : 0.8F);
        // A quiet crystalline note under the main sound.
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL,
                1.0F, arriving ? 1.0F : 0.7F);
    }

    private static ParticleOptions fragments() {
        // Falls back to obsidian fragments when minerai_meteorique is not registered.
        Block fallback = BuiltInRegistries.BLOCK.getOptional(
                ResourceLocation.fromNamespaceAndPath("sydaza", "minerai_meteorique"))
                .orElse(Blocks.OBSIDIAN);
        return new BlockParticleOption(ParticleTypes.BLOCK, fallback.defaultBlockState());
    }

    // ── How others touch her ──────────────────────────────────────────────

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (attacker instanceof Player) {
            // Records who swung and on which tick, for struckOnPurpose.
            aimedBy = attacker.getUUID();
            aimedAt = level().getGameTime();
        }
        return super.skipAttackInteraction(attacker);
    }

    // ── Damage: unkillable, but a deliberate blow earns a warning — and a second one a departure ──────────────────

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only damage tagged to bypass invulnerability takes the normal damage path, so it is the
        // one way she can be hurt or die.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        // Blows are judged on the server only, and only while she is staying; during arrival or
        // departure they neither warn nor count.
        if (!level().isClientSide && level() instanceof ServerLevel server
                && !inTransit() && source.getEntity() instanceof Player player && !player.isSpectator()) {
            if (struckOnPurpose(source, player, server.getGameTime())) {
                long now = server.getGameTime();
                // Hits this close together count as one blow.
                if (lastOffence != Long.MIN_VALUE && now >= lastOffence && now - lastOffence < BLOW_GAP_TICKS) {
                    // The swallowed hit neither warns nor moves lastOffence, so the spacing is
                    // always counted from the warning itself. A lastOffence later than now fails
                    // both now >= lastOffence tests and is handled as if there had been no
                    // warning.
                    return false;
                }
                // A blow at least BLOW_GAP_TICKS and at most PATIENCE_TICKS after the warning
                // sends her away. With a warning at tick 1000, a hit at 1005 is ignored, one at
                // 1300 starts the departure, and one at 1700 is a fresh warning. lastOffence is
                // not touched here because she is then in transit and no later blow is read.
                if (lastOffence != Long.MIN_VALUE && now >= lastOffence && now - lastOffence <= PATIENCE_TICKS) {
                    player.displayClientMessage(Component.translatable("message.sydaza.stellar_traveler.offended"), true);
                    startDeparture(server, Component.translatable(
                            "calendar.sydaza.stellar_traveler.offended", colonyName()));
                } else {
                    lastOffence = now;
                    triggerAnim("action", "head_shake");
                    playSound(SoundEvents.WANDERING_TRADER_NO, getSoundVolume(), getVoicePitch());
                    player.displayClientMessage(Component.translatable("message.sydaza.stellar_traveler.warning"), true);
                }
            }
            // She never takes the damage either way.
            return false;
        }
        // Every other source is dropped, so she takes no damage from it.
        return false;
    }

    /**
     * Whether this blow was meant.
     *
     * <p>A projectile always counts. A melee hit counts only when it comes from the player whose swing was
     * registered in {@link #skipAttackInteraction} on this very tick.
     */
    private boolean struckOnPurpose(DamageSource source, Player player, long now) {
        if (source.getDirectEntity() instanceof Projectile) {
            return true;
        }
        // skipAttackInteraction runs for the player's own swing on the same tick, just before this
        // hurt call, so matching aimedAt and aimedBy mark a swing aimed at her. Player-caused
        // damage with no such swing on this tick is not counted as meant.
        return source.getDirectEntity() == player && aimedAt == now && player.getUUID().equals(aimedBy);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Only damage that bypasses invulnerability gets here; unless she was already leaving, the calendar entry
     * is closed as a vanishing.
     */
    @Override
    public void die(DamageSource source) {
        // startDeparture has already filed the outcome, so a death while departing must not close
        // the entry a second time.
        if (level() instanceof ServerLevel server && calendarKey != null && phase() != DEPARTING) {
            Calendar.finish(server, calendarKey, Component.translatable(
                    "calendar.sydaza.stellar_traveler.vanished", colonyName()));
        }
        super.die(source);
    }

    // ── Trading ────────────────────────────────────────────────────────────────────────────────────────────────

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Spawn eggs, and a dead, busy or baby traveller, fall back to the vanilla handling.
        if (held.getItem() instanceof SpawnEggItem || !isAlive() || isTrading() || isBaby()) {
            return super.mobInteract(player, hand);
        }

        if (hand == InteractionHand.MAIN_HAND) {
            player.awardStat(Stats.TALKED_TO_VILLAGER);
        }
        // The client reports success without opening anything; the server decides whether a trade
        // starts.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // She trades only while staying and holding offers. With no offers she refuses; in transit
        // she does nothing. Either way the click is consumed.
        if (!inTransit() && !getOffers().isEmpty()) {
            setTradingPlayer(player);
            triggerAnim("action", "trade");
            openTradingScreen(player, getDisplayName(), 1);
            return InteractionResult.CONSUME;
        }
        if (!inTransit()) {
            triggerAnim("action", "head_shake");
            playSound(SoundEvents.WANDERING_TRADER_NO, getSoundVolume(), getVoicePitch());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        super.notifyTrade(offer);
        triggerAnim("action", "trade");
        if (getTradingPlayer() instanceof ServerPlayer player) {
            ModAdvancements.grant(player, "monde/marchand_legendaire");
        }
    }

    @Override
    protected void updateTrades() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Offers are filled on the server only; the client keeps what it is sent.
        NomadMerchants.fillLegendary(getOffers(), server, blockPosition(), random);
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        if (offer.shouldRewardExp()) {
            // Between 3 and 6 experience per rewarded trade.
            level().addFreshEntity(new ExperienceOrb(level(), getX(), getY() + 0.5, getZ(),
                    3 + random.nextInt(4)));
        }
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    // ── Sounds: the wandering trader's voice pitched lower, amethyst for hits and death ───────────────────────────

    @Override
    protected SoundEvent getAmbientSound() {
        if (inTransit()) {
            // Silent while arriving or departing.
            return null;
        }
        return isTrading() ? SoundEvents.WANDERING_TRADER_TRADE : SoundEvents.WANDERING_TRADER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AMETHYST_BLOCK_BREAK;
    }

    @Override
    protected SoundEvent getTradeUpdatedSound(boolean yes) {
        return yes ? SoundEvents.WANDERING_TRADER_YES : SoundEvents.WANDERING_TRADER_NO;
    }

    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    public float getVoicePitch() {
        // A quarter lower than the inherited pitch, for her voice and her refusal sound.
        return super.getVoicePitch() * 0.75F;
    }

    // ── Persistence ──────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("StellarDepartAt", departAt);
        tag.putInt("StellarPhase", phase());
        tag.putInt("StellarPhaseTicks", phaseTicks);
        if (home != null) tag.put("StellarHome", NbtUtils.writeBlockPos(home));
        if (colony != null) tag.put("StellarColony", NbtUtils.writeBlockPos(colony));
        if (people != null) tag.putInt("StellarPeople", people.ordinal());
        if (calendarKey != null) tag.putString("StellarCalendarKey", calendarKey);
        tag.putLong("StellarLastOffence", lastOffence);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without a schedule keeps the sentinel, and the next server tick gives her a fresh
        // full STAY.
        departAt = tag.contains("StellarDepartAt") ? tag.getLong("StellarDepartAt") : Long.MIN_VALUE;
        // A missing phase tag reads as 0, which is STAYING. Phase ticks are kept at 1 or more; a
        // departure saved with none left still ends on its first server tick.
        int phase = tag.getInt("StellarPhase");
        // A save taken mid-arrival resumes as staying; a departure resumes where it was.
        setPhase(phase == DEPARTING ? DEPARTING : STAYING, Math.max(1, tag.getInt("StellarPhaseTicks")));
        // burstDone is not saved; marking it done keeps a reloaded traveller from bursting a
        // second time.
        burstDone = true;
        NbtUtils.readBlockPos(tag, "StellarHome").ifPresent(this::setHome);
        colony = NbtUtils.readBlockPos(tag, "StellarColony").orElse(null);
        // Faction is stored by ordinal, so reordering its constants changes what existing saves
        // load as.
        people = tag.contains("StellarPeople") ? Faction.byOrdinal(tag.getInt("StellarPeople")) : null;
        calendarKey = tag.contains("StellarCalendarKey") ? tag.getString("StellarCalendarKey") : null;
        lastOffence = tag.contains("StellarLastOffence") ? tag.getLong("StellarLastOffence") : Long.MIN_VALUE;
        // super.readAdditionalSaveData can reset the persistence flag from the tag, so it is
        // forced on again afterwards.
        setPersistenceRequired();
    }

    // ── GeckoLib ───────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            if (phase() == ARRIVING) {
                return state.setAndContinue(ARRIVE);
            } else if (phase() == DEPARTING) {
                return state.setAndContinue(DEPART);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // One-shot reactions: a trade animation, and a head shake on refusal or warning.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("trade", TRADE)
                .triggerableAnim("head_shake", HEAD_SHAKE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * Freezes her in place while phase is not {@link #STAYING}, so her arrive / depart
     * animations play without sliding across the ground.
     */
    private class TransitGoal extends Goal {

        TransitGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return inTransit();
        }

        @Override
        public void start() {
            getNavigation().stop();
        }
    }
}
