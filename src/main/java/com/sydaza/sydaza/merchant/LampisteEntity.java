/*
 * A stationary trader built on the vanilla villager base, with GeckoLib animation. finalizeSpawn
 * pins a home and a restriction radius. Structure spawns also record a facing and clear decorated,
 * so the next server AI step hangs two map frames behind home. customServerAiStep counts the
 * grudge down and refreshes offers through LampisteTrades once per day, while mobInteract gates
 * the trading screen on dozing, grudge and empty offers. The nested DozeGoal drives the synced
 * dozing flag, which the locomotion animation, the ambient sound and interaction all read. Home,
 * facing, decoration, restock day, grudge and an offers version are kept in NBT so this state
 * survives reloads.
 */
package com.sydaza.sydaza.merchant;

import com.sydaza.sydaza.colony.Quests;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.InteractGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Lampiste: a fixed merchant. Unlike the wandering trader he keeps a home, dozes there at
 * night, hangs two framed maps by his house when spawned by a structure, restocks once per day
 * and refuses to trade for a while after a player hurts him.
 */
public class LampisteEntity extends AbstractVillager implements GeoEntity {

    /** Registry / spawn-egg id. */
    public static final String ID = "lampiste";

    /** Radius around home that Lampiste is restricted to. */
    private static final int HOME_RADIUS = 12;
    /** Ticks of refusal after a player attack. */
    private static final int GRUDGE_TICKS = 1200;
    /**
     * The version is written on every save and compared in readAdditionalSaveData to decide
     * whether stored offers are dropped.
     */
    private static final String OFFERS_VERSION_KEY = "LampisteOffersVersion";
    /** Saved offers older than this version are discarded and regenerated. */
    private static final int OFFERS_VERSION = 2;

    // Data attributes.
    private static final EntityDataAccessor<Boolean> DATA_DOZING =
            SynchedEntityData.defineId(LampisteEntity.class, EntityDataSerializers.BOOLEAN);

    // GeckoLib animations.
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.lampiste.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.lampiste.walk");
    private static final RawAnimation SLEEP = RawAnimation.begin().thenLoop("animation.lampiste.sleep");
    /**
     * thenPlay rather than thenLoop: trade and head-shake play once when triggered on the action
     * controller, while idle, walk and sleep loop on the locomotion controller.
     */
    private static final RawAnimation TRADE = RawAnimation.begin().thenPlay("animation.lampiste.trade");
    private static final RawAnimation HEAD_SHAKE = RawAnimation.begin().thenPlay("animation.lampiste.head_shake");

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Home position: where he dozes and stays near. */
    @Nullable
    private BlockPos home;
    /** His facing when placed by a structure (null otherwise); used to place the framed maps. */
    @Nullable
    private Direction houseFront;
    /** Whether the framed maps have already been hung. */
    private boolean decorated = true;
    /** Day of the last barter restock. */
    private long lastRestockDay = -1;
    /** Ticks of wariness left after a player attack — until then, refuses to talk. */
    private int grudge;

    public LampisteEntity(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
        // Lets ground paths be planned through doors, which OpenDoorGoal then opens and closes.
        if (getNavigation() instanceof GroundPathNavigation groundNav) {
            groundNav.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adds 20 health, 0.5 movement speed and a 32-block follow range to the base mob
        // attributes. The goal speeds below are multipliers on that 0.5.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Dozing is synced so the client can choose the sleep animation and silence ambient
        // sounds. It starts false.
        builder.define(DATA_DOZING, false);
    }

    public boolean isDozing() {
        return entityData.get(DATA_DOZING);
    }

    /**
     * Only called server-side, from hurt and DozeGoal. SynchedEntityData then carries the value to
     * clients.
     */
    private void setDozing(boolean dozing) {
        entityData.set(DATA_DOZING, dozing);
    }

    /**
     * Lower numbers win. Swimming, trading, fleeing and panic (0–1) pre-empt dozing (2). Dozing
     * claims MOVE, LOOK and JUMP, so it suppresses the later walking and looking goals while it
     * runs. Avoidance uses walk speed 0.5 and sprint speed 0.55, and Pillagers (15) and Evokers
     * (12) are noticed from farther than the others (8).
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new TradeWithPlayerGoal(this));
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Zombie.class, 8.0F, 0.5D, 0.55D));
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Evoker.class, 12.0F, 0.5D, 0.55D));
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Vindicator.class, 8.0F, 0.5D, 0.55D));
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Vex.class, 8.0F, 0.5D, 0.55D));
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Pillager.class, 15.0F, 0.5D, 0.55D));
        goalSelector.addGoal(1, new PanicGoal(this, 0.55D));
        goalSelector.addGoal(1, new LookAtTradingPlayerGoal(this));
        goalSelector.addGoal(2, new DozeGoal());
        goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        // Steers him back inside the HOME_RADIUS restriction set by setHome when he strays.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.35D));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.3D));
        goalSelector.addGoal(7, new InteractGoal(this, Player.class, 3.0F, 1.0F));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // Every spawn type anchors home at the spawn block and makes him persistent. Only
        // structure spawns also get the framed maps.
        setHome(blockPosition());
        setPersistenceRequired();
        if (spawnType == MobSpawnType.STRUCTURE) {
            // Placed by a structure: remember the facing and hang the maps on a later tick.
            houseFront = Direction.fromYRot(getYRot());
            // decorated defaults to true, so other spawn types never hang maps. Clearing it here
            // is what schedules hangMaps.
            decorated = false;
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    private void setHome(BlockPos pos) {
        // immutable() stops a mutable position passed in from shifting home later. restrictTo
        // keeps him within 12 blocks, and MoveTowardsRestrictionGoal steers toward that centre.
        home = pos.immutable();
        restrictTo(home, HOME_RADIUS);
    }

    /**
     * He never despawns by distance. Together with setPersistenceRequired, this keeps him in the
     * world.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Everything below changes server-only state, so the client side stops here.
        if (!(level() instanceof ServerLevel serverLevel)) return;

        // His grudge gates the trading screen (see mobInteract).
        if (grudge > 0) grudge--;

        // Hang the framed maps once, on the first server tick after a structure spawn.
        if (!decorated) {
            // The flag is set before hanging, so the attempt happens once. hangFrame silently
            // skips any spot that does not fit.
            decorated = true;
            hangMaps(serverLevel);
        }

        // Fresh barter wares once per in-game day, checked every 40 ticks during daytime.
        if (tickCount % 40 == 0 && serverLevel.isDay()) {
            // The 40-tick throttle limits how often this runs. Comparing day numbers makes the
            // restock fire at most once per day, on the first daytime check after the value
            // returned by Quests.today changes.
            long today = Quests.today(serverLevel);
            if (today != lastRestockDay) {
                lastRestockDay = today;
                // offers can be null before the first interaction or after an outdated save was
                // discarded. In that case nothing is restocked here, and updateTrades fills the
                // list when it is next needed.
                if (offers != null) LampisteTrades.restock(offers);
            }
        }
    }

    /** Hangs two framed maps on the wall behind his home position. */
    private void hangMaps(ServerLevel serverLevel) {
        // Nothing happens unless a facing exists, which comes from a structure spawn or a saved
        // front.
        if (houseFront == null || home == null) return;
        Direction right = houseFront.getCounterClockWise();
        // The frames go two blocks behind home, opposite his facing, and one block up. The second
        // frame is one block counter-clockwise of the facing. Example: home (0,64,0) facing SOUTH
        // gives frames at (0,65,-2) and (1,65,-2).
        BlockPos spot = home.relative(houseFront.getOpposite(), 2).above();
        // A small biome-preview map of the area around his home.
        ItemStack sketch = MapItem.create(serverLevel, home.getX(), home.getZ(), (byte) 1, false, false);
        MapItem.renderBiomePreviewMap(serverLevel, sketch);
        // Sets the base item name, replacing the default map title.
        sketch.set(DataComponents.ITEM_NAME,
                Component.translatable("map.sydaza.lampiste_sketch"));
        hangFrame(serverLevel, spot, houseFront, sketch);
        // An empty map in the frame next to it.
        hangFrame(serverLevel, spot.relative(right), houseFront, new ItemStack(Items.MAP));
    }

    /** Hangs one map frame if the spot is free, its wall behind, and no frame already up. */
    private static void hangFrame(ServerLevel serverLevel, BlockPos pos, Direction facing, ItemStack content) {
        // The frame cell must be air and the block one step opposite the facing must be solid,
        // since that block is the wall the frame hangs on.
        if (!serverLevel.getBlockState(pos).isAir()
                || !serverLevel.getBlockState(pos.relative(facing.getOpposite())).isSolid()) return;
        // Any frame already in this block's box blocks a second one, so frames never stack.
        if (!serverLevel.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame.class,
                new net.minecraft.world.phys.AABB(pos)).isEmpty()) return;
        net.minecraft.world.entity.decoration.ItemFrame frame =
                new net.minecraft.world.entity.decoration.ItemFrame(serverLevel, pos, facing);
        // survives() runs the vanilla hanging-entity placement checks before the frame is added.
        if (!frame.survives()) return;
        // The item is set before the frame enters the level, with the update side effects turned
        // off.
        frame.setItem(content, false);
        serverLevel.addFreshEntity(frame);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack heldItem = player.getItemInHand(hand);
        // Spawn eggs, a dead entity, an ongoing trade or a baby all fall back to the base
        // behaviour.
        if (heldItem.getItem() instanceof SpawnEggItem || !isAlive() || isTrading() || isBaby()) {
            return super.mobInteract(player, hand);
        }
        // The stat counts main-hand interactions only, and it is awarded before the client
        // returns.
        if (hand == InteractionHand.MAIN_HAND) player.awardStat(Stats.TALKED_TO_VILLAGER);
        // The client just reports success, and the server decides between refusal and trading.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (isDozing()) {
            player.displayClientMessage(Component.translatable("message.sydaza.lampiste.asleep"), true);
            return InteractionResult.CONSUME;
        }
        // An empty list gets one more fill attempt before he decides whether he has anything to
        // sell.
        if (getOffers().isEmpty()) updateTrades();
        // Hurt lately or nothing to sell: he shakes his head.
        if (grudge > 0 || getOffers().isEmpty()) {
            refuse(player);
            return InteractionResult.CONSUME;
        }
        // The trading player is set before the screen opens, so isTrading stays true during the
        // trade and DozeGoal's sleepy() stays false.
        this.setTradingPlayer(player);
        triggerAnim("action", "trade");
        // Level 1, combined with showProgressBar returning false, hides the villager level bar.
        this.openTradingScreen(player, this.getDisplayName(), 1);
        return InteractionResult.CONSUME;
    }

    private void refuse(Player player) {
        triggerAnim("action", "head_shake");
        playSound(SoundEvents.WANDERING_TRADER_NO, getSoundVolume(), getVoicePitch());
        player.displayClientMessage(Component.translatable("message.sydaza.lampiste.refuses"), true);
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        super.notifyTrade(offer);
        // Plays the one-shot trade animation on every completed trade, as well as on opening the
        // screen.
        triggerAnim("action", "trade");
    }

    @Override
    protected void updateTrades() {
        // Only runs on the server thread, and calls from any other thread leave the offers
        // untouched.
        if (this.level() instanceof ServerLevel level && !level.getServer().isSameThread()) return;
        LampisteTrades.fill(getOffers(), this.random);
        if (this.level() instanceof ServerLevel serverLevel) {
            // The fill counts as today's restock, so customServerAiStep does not restock again the
            // same day.
            lastRestockDay = Quests.today(serverLevel);
        }
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        if (offer.shouldRewardExp()) {
            // Gives 3 to 6 XP per rewarded trade, as an orb spawned half a block up.
            int xp = 3 + this.random.nextInt(4);
            this.level().addFreshEntity(new ExperienceOrb(this.level(), this.getX(), this.getY() + 0.5D, this.getZ(), xp));
        }
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null; // Lampiste does not breed.
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide) {
            // Any successful damage wakes him, whatever the source. Only players set the grudge,
            // and every new hit resets it to the full 1200 ticks.
            setDozing(false);
            if (source.getEntity() instanceof Player) grudge = GRUDGE_TICKS; // a minute on his guard
        }
        return hurt;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null means he makes no ambient sound while asleep.
        if (isDozing()) return null;
        return isTrading() ? SoundEvents.WANDERING_TRADER_TRADE : SoundEvents.WANDERING_TRADER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.WANDERING_TRADER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WANDERING_TRADER_DEATH;
    }

    @Override
    protected SoundEvent getTradeUpdatedSound(boolean isYesSound) {
        return isYesSound ? SoundEvents.WANDERING_TRADER_YES : SoundEvents.WANDERING_TRADER_NO;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.WANDERING_TRADER_YES;
    }

    @Override
    public float getVoicePitch() {
        // Lowers the base voice pitch by 15%, which also affects the refusal sound.
        return super.getVoicePitch() * 0.85F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // home and front are written only when set, and the reader treats a missing key as null.
        if (home != null) tag.put("LampisteHome", net.minecraft.nbt.NbtUtils.writeBlockPos(home));
        if (houseFront != null) tag.putString("LampisteFront", houseFront.getSerializedName());
        tag.putBoolean("LampisteDecorated", decorated);
        tag.putLong("LampisteRestockDay", lastRestockDay);
        tag.putInt("LampisteGrudge", grudge);
        tag.putInt(OFFERS_VERSION_KEY, OFFERS_VERSION);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setHome also reapplies the restriction radius on load.
        net.minecraft.nbt.NbtUtils.readBlockPos(tag, "LampisteHome").ifPresent(this::setHome);
        houseFront = tag.contains("LampisteFront") ? Direction.byName(tag.getString("LampisteFront")) : null;
        // A missing key reads as decorated, so entities saved without it never hang maps.
        decorated = !tag.contains("LampisteDecorated") || tag.getBoolean("LampisteDecorated");
        // -1 means no restock is recorded yet, so the next daytime check restocks.
        lastRestockDay = tag.contains("LampisteRestockDay") ? tag.getLong("LampisteRestockDay") : -1;
        grudge = tag.getInt("LampisteGrudge");
        // A missing key reads as version 0 and also counts as old. Nulling offers makes the next
        // getOffers call run updateTrades.
        if (tag.getInt(OFFERS_VERSION_KEY) < OFFERS_VERSION) offers = null; // refill from LampisteTrades
        // Lampiste is always an adult.
        setAge(Math.max(0, getAge()));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks. Sleep overrides walk and idle while dozing.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            if (isDozing()) return state.setAndContinue(SLEEP);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller plays nothing on its own. It only runs trade or head_shake when
        // triggerAnim names them, with a 2-tick blend.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("trade", TRADE)
                .triggerableAnim("head_shake", HEAD_SHAKE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * Night routine: walk back home and doze there. After 1200 ticks of walking he gives up and
     * dozes where he is.
     */
    private class DozeGoal extends Goal {

        /**
         * Counts down to the next path request. It starts at 0, so the first tick paths at once.
         */
        private int repath;
        /**
         * Ticks spent walking home during this activation.
         */
        private int walking;

        DozeGoal() {
            // Claiming move, look and jump pauses lower-priority goals that use them.
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        private boolean sleepy() {
            // He stays awake while trading, while he still remembers a mob that hurt him, or in
            // water. The goal ends as soon as any of these holds.
            return level().isNight() && !isTrading() && getLastHurtByMob() == null
                    && !LampisteEntity.this.isInWater();
        }

        @Override
        public boolean canUse() {
            return sleepy();
        }

        @Override
        public boolean canContinueToUse() {
            return sleepy();
        }

        @Override
        public void start() {
            repath = 0;
            walking = 0;
        }

        @Override
        public void tick() {
            LampisteEntity self = LampisteEntity.this;
            // Without a home he dozes on the spot.
            BlockPos spot = self.home != null ? self.home : self.blockPosition();

            // distSqr of 2.5 or less means roughly within 1.58 blocks, for example one block off
            // on both x and z gives 2. The post-increment counts this tick, and walking only
            // resets on start, so after 1200 walking ticks he keeps dozing wherever he is.
            if (self.blockPosition().distSqr(spot) <= 2.5D || walking++ >= 1200) {
                self.getNavigation().stop();
                self.setDozing(true);
                return;
            }
            // He is awake while still walking home, so being pushed off the spot before the limit
            // wakes him.
            self.setDozing(false);
            if (--repath <= 0) {
                // Re-issues the path every 40 ticks at speed 0.4, aimed at the centre of the
                // block.
                repath = 40;
                self.getNavigation().moveTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, 0.4D);
            }
        }

        @Override
        public void stop() {
            // Clears dozing whenever the goal ends, for example at daybreak or when a trade
            // starts.
            LampisteEntity.this.setDozing(false);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick keeps the 40- and 1200-tick counters in real ticks.
            return true;
        }
    }
}
