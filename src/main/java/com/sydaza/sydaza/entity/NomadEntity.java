package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.world.structure.NomadRumors;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.UseItemGoal;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Nomad — a wandering trader that comes in two kinds ({@link #kind()}):
 * the hunter and the merchant.
 */
public class NomadEntity extends WanderingTrader implements GeoEntity {

    /** Hunter — the everyday nomad. */
    public static final int HUNTER = 0;
    /** Merchant. */
    public static final int MERCHANT = 2;
    /** Old id of the cartographer kind — read from saves and migrated on load. */
    private static final int OLD_CARTOGRAPHER = 1;

    /**
     * Synced kind. setKind only ever stores HUNTER or MERCHANT; OLD_CARTOGRAPHER exists only in
     * old saves.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(NomadEntity.class, EntityDataSerializers.INT);

    /** Daily cap of goods one player can sell to a hunter. */
    public static final int DAILY_SALES = 10;
    /**
     * Kept in the player's persistent data, not the nomad's, so the cap counts sales to every
     * hunter together. Holds a compound with "Day" and "Count".
     */
    private static final String SALES_KEY = "sydaza_nomad_sales";
    /** Offer-schema version, so nomads from old saves pick up new offers. */
    private static final String OFFERS_VERSION_KEY = "NomadOffersVersion";
    /**
     * Written on every save. Keep it at least as high as both thresholds below, or every load
     * would refresh the offers again.
     */
    private static final int OFFERS_VERSION = 3;
    /**
     * A save without the key reads as 0, so the oldest nomads also refresh. For example, a hunter
     * saved at version 1 has its offers rebuilt.
     */
    private static final int HUNTER_OFFERS_VERSION = 2;
    private static final int RARE_OFFERS_VERSION = 3;

    /** Old custom name — migrated to the hunter name. */
    private static final String OLD_NAME = "entity.sydaza.nomad_cartographer";

    /** Rest posture, synced to the client for the animation. */
    public static final int AWAKE = 0;
    /** Seated by a campfire. */
    public static final int SITTING = 1;
    /** Asleep. */
    public static final int SLEEPING = 2;
    private static final EntityDataAccessor<Integer> DATA_REST =
            SynchedEntityData.defineId(NomadEntity.class, EntityDataSerializers.INT);

    /**
     * Time of day in ticks, measured within a 24000-tick day. Before this, a nomad near a lit
     * campfire sits instead of sleeping.
     */
    private static final long BEDTIME = 18000L;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.nomade.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.nomade.walk");
    private static final RawAnimation SLEEP = RawAnimation.begin().thenLoop("animation.nomade.sleep");
    private static final RawAnimation SIT = RawAnimation.begin().thenLoop("animation.nomade.sit");
    private static final RawAnimation TRADE = RawAnimation.begin().thenPlay("animation.nomade.trade");
    private static final RawAnimation HEAD_SHAKE = RawAnimation.begin().thenPlay("animation.nomade.head_shake");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /** Sale offers currently locked, with their use counts from before the lock. */
    private final Map<MerchantOffer, Integer> lockedUses = new IdentityHashMap<>();

    public NomadEntity(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_KIND, HUNTER);
        builder.define(DATA_REST, AWAKE);
    }

    // --- Nomad AI ------------------------------------------------------------
    // Replaces the wandering trader's item goals: the invisibility potion is
    // only drunk at night by a nomad without a camp, the milk at daybreak.
    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Removes the inherited item goals first; otherwise the vanilla and nomad versions would
        // both run.
        goalSelector.removeAllGoals(goal -> goal instanceof UseItemGoal);
        goalSelector.addGoal(0, new UseItemGoal<>(this,
                PotionContents.createItemStack(Items.POTION, Potions.INVISIBILITY),
                SoundEvents.WANDERING_TRADER_DISAPPEARED,
                nomad -> nomad.level().isNight() && !nomad.isInvisible() && !isSettled()));
        goalSelector.addGoal(0, new UseItemGoal<>(this, new ItemStack(Items.MILK_BUCKET),
                SoundEvents.WANDERING_TRADER_REAPPEARED,
                nomad -> nomad.level().isDay() && nomad.isInvisible()));
        // Settled nomads rest through the night (see RestGoal).
        goalSelector.addGoal(2, new RestGoal());
    }

    /** True once the nomad has a camp — it only rests once settled. */
    public boolean isSettled() {
        return getPersistentData().contains("sydaza_camp");
    }

    /** How the nomad is spending the night — one of {@link #AWAKE} … {@link #SLEEPING}. */
    public int rest() {
        return entityData.get(DATA_REST);
    }

    private void setRest(int rest) {
        // Skipped when unchanged. The goal calls this every 40 ticks with the same value.
        if (rest() != rest) entityData.set(DATA_REST, rest);
    }

    /** Shakes its head — the nomad refuses to trade more. */
    public void shakeHead() {
        // Triggered on the server only.
        if (!level().isClientSide) triggerAnim("action", "head_shake");
    }

    public int kind() {
        return entityData.get(DATA_KIND);
    }

    public void setKind(int kind) {
        // Anything but the merchant falls back to the hunter.
        entityData.set(DATA_KIND, kind == MERCHANT ? MERCHANT : HUNTER);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        // Nomads still carrying the old cartographer name get the hunter name.
        if (name != null && name.getContents() instanceof TranslatableContents lang
                && OLD_NAME.equals(lang.getKey())) {
            name = Component.translatable("entity.sydaza.nomad_hunter");
        }
        super.setCustomName(name);
    }

    // --- Persistence ---------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Unlocking must come before the parent saves the offers, so the real use counts are
        // written rather than the locked out-of-stock state.
        boolean wasTrading = !lockedUses.isEmpty();
        unlockSales(); // never persist the temporary lock
        super.addAdditionalSaveData(tag);
        // Re-lock so a trade screen that is still open stays capped after the save.
        if (wasTrading) lockSales();
        tag.putInt("NomadKind", kind());
        tag.putInt(OFFERS_VERSION_KEY, OFFERS_VERSION);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, which is HUNTER.
        int kind = tag.getInt("NomadKind");
        if (kind == OLD_CARTOGRAPHER) {
            // Old cartographers become merchants if their stamped tier was rare
            // or legendary, hunters otherwise.
            String tier = getPersistentData().getString("sydaza_merchant");
            kind = ("rare".equals(tier) || "legendary".equals(tier)) ? MERCHANT : HUNTER;
        }
        setKind(kind);
        // Refresh the offers of nomads saved with an older offer schema.
        int saved = tag.getInt(OFFERS_VERSION_KEY);
        if (kind() == HUNTER && saved < HUNTER_OFFERS_VERSION) {
            // Dropping the list makes getOffers rebuild it through updateTrades.
            offers = null;
        } else if (kind() == MERCHANT && saved < RARE_OFFERS_VERSION
                && "rare".equals(getPersistentData().getString("sydaza_merchant"))) {
            // Let rare merchants fill their offers again.
            getPersistentData().remove("sydaza_offers_filled");
        }
    }

    // --- Trade offers --------------------------------------------------------

    @Override
    protected void updateTrades() {
        // Does nothing on the client.
        if (level() instanceof ServerLevel server) NomadTrades.fill(getOffers(), kind(), server, blockPosition());
    }

    // --- Daily sales cap -----------------------------------------------------

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        Player previous = getTradingPlayer();
        // Must run before the player changes; otherwise the next session would inherit the cap of
        // the previous one.
        unlockSales(); // any lock belongs to the previous session
        super.setTradingPlayer(player);
        if (player instanceof ServerPlayer server) {
            setRest(AWAKE); // a trading player wakes the nomad
            // Past the daily cap, a hunter's sale offers show as out of stock.
            if (kind() == HUNTER && salesToday(server) >= DAILY_SALES) {
                lockSales();
                shakeHead();
            } else if (previous == null) {
                triggerAnim("action", "trade");
            }
        }
        // When the trade screen closes, a hunter tells the player a rumor.
        if (player == null && previous instanceof ServerPlayer traveller
                && kind() == HUNTER && isAlive() && !traveller.hasDisconnected()
                && traveller.isAlive() && traveller.level() == level()) {
            NomadRumors.tell(traveller, this, false);
        }
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        super.notifyTrade(offer);
        // Merchant trades and purchases of goods only animate; they never count toward the cap.
        if (kind() != HUNTER || !NomadTrades.isSale(offer)) {
            if (!level().isClientSide) triggerAnim("action", "trade");
            return;
        }
        if (getTradingPlayer() instanceof ServerPlayer server
                && addSale(server) >= DAILY_SALES && lockedUses.isEmpty()) {
            lockSales();
            // Re-send the offers so the open trade screen shows them locked.
            if (server.containerMenu instanceof MerchantMenu menu) {
                // The screen shows whatever the client last received, so the locked offers must be
                // pushed again.
                server.sendMerchantOffers(menu.containerId, getOffers(), 1,
                        getVillagerXp(), showProgressBar(), canRestock());
            }
            server.displayClientMessage(Component.translatable("message.sydaza.nomad_sales_cap"), true);
            shakeHead();
            return;
        }
        if (!level().isClientSide) triggerAnim("action", "trade");
    }

    /** Marks every sale offer out of stock, remembering its use count so it can be restored. */
    private void lockSales() {
        // Client-side offers are a display copy; the lock is kept on the server only.
        if (level().isClientSide) return;
        for (MerchantOffer offer : getOffers()) {
            // Offers already out of stock are not locked, so unlocking cannot revive them. An
            // offer locked twice would remember its out-of-stock count, hence the containsKey
            // check.
            if (NomadTrades.isSale(offer) && !offer.isOutOfStock() && !lockedUses.containsKey(offer)) {
                lockedUses.put(offer, offer.getUses());
                offer.setToOutOfStock();
            }
        }
    }

    private void unlockSales() {
        for (Map.Entry<MerchantOffer, Integer> entry : lockedUses.entrySet()) {
            MerchantOffer offer = entry.getKey();
            // Uses are restored by counting up from zero. For example, an offer locked at 3 uses
            // goes back to 3 once unlocked.
            offer.resetUses();
            for (int i = 0; i < entry.getValue(); i++) offer.increaseUses();
        }
        lockedUses.clear();
    }

    /** How many goods this player has sold to hunters today (resets with the game day). */
    private static int salesToday(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        CompoundTag sales = tag.getCompound(SALES_KEY);
        // A count from any other day reads as 0, which is how the cap resets.
        return sales.getLong("Day") == Quests.today(player.level()) ? sales.getInt("Count") : 0;
    }

    private static int addSale(ServerPlayer player) {
        int count = salesToday(player) + 1;
        // A fresh tag replaces the old one, dropping the previous day's count.
        CompoundTag sales = new CompoundTag();
        sales.putLong("Day", Quests.today(player.level()));
        sales.putInt("Count", count);
        player.getPersistentData().put(SALES_KEY, sales);
        return count;
    }

    // --- Animations ----------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Movement overrides the rest pose; a standing nomad shows SIT, SLEEP or IDLE from the
        // synced rest value.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            if (state.isMoving()) return state.setAndContinue(WALK);
            return state.setAndContinue(switch (rest()) {
                case SITTING -> SIT;
                case SLEEPING -> SLEEP;
                default -> IDLE;
            });
        }));
        // Idle by default; it plays only the triggered "trade" and "head_shake". These names must
        // match the triggerAnim calls.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("trade", TRADE)
                .triggerableAnim("head_shake", HEAD_SHAKE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * Night rest: a settled nomad on the ground, at night, unhurt, out of water
     * and not trading stops where it stands. Before bedtime and near a lit
     * campfire it sits; otherwise it sleeps.
     */
    private class RestGoal extends Goal {
        private int check;

        RestGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        private boolean restful() {
            NomadEntity nomad = NomadEntity.this;
            return nomad.isSettled() && nomad.level().isNight() && !nomad.isTrading()
                    && nomad.getLastHurtByMob() == null && !nomad.isInWater()
                    && nomad.onGround();
        }

        @Override
        public boolean canUse() {
            return restful();
        }

        @Override
        public boolean canContinueToUse() {
            return restful();
        }

        @Override
        public void start() {
            check = 0;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            // check starts at 0, so the first tick after start decides at once. After that it
            // decides every 40 ticks.
            if (--check > 0) return;
            check = 40;
            NomadEntity nomad = NomadEntity.this;
            // For example, a day time of 42000 gives 18000, which is not before BEDTIME, so the
            // nomad sleeps.
            long tod = nomad.level().getDayTime() % 24000L;
            nomad.setRest(tod < BEDTIME && nearFire(nomad) ? SITTING : SLEEPING);
        }

        @Override
        public void stop() {
            // Any interruption, such as dawn, trading, damage or water, returns the nomad to
            // AWAKE.
            setRest(AWAKE);
        }

        private boolean nearFire(NomadEntity nomad) {
            BlockPos at = nomad.blockPosition();
            // Searches a box 11 wide, 5 high and 11 deep (605 blocks) around the nomad.
            for (BlockPos check : BlockPos.betweenClosed(at.offset(-5, -2, -5), at.offset(5, 2, 5))) {
                if (CampfireBlock.isLitCampfire(nomad.level().getBlockState(check))) return true;
            }
            return false;
        }
    }
}
