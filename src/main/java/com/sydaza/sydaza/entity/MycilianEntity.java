/*
 * A villager-style colonist that plays one of several roles for one of two factions: it picks
 * combat, work and rest goals by role, sleeps on a claimed bed at night, plays GeckoLib animations
 * and trades. Each trading session runs in order: a reputation check, then applyReputation for
 * discounts and rare-offer locking, then the screen opens, and closing the screen undoes any
 * hidden purchases. tryRestock runs on a timer from aiStep and refills offers once per day, after
 * a merchant draws its staple from the silo or colony storage. Save and load write the marks, the
 * restock state and the lock state, with hidden purchases put back first.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.SmithServices;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.ModItems;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

/**
 * Villageois commun aux deux factions : métiers, repos nocturne sur un lit,
 * commerce et réapprovisionnement journalier.
 */
public class MycilianEntity extends AbstractVillager implements GeoEntity {

    /**
     * Synced flag so the client-side locomotion controller and getAmbientSound can see sleep; it
     * changes only through setResting.
     */
    private static final EntityDataAccessor<Boolean> DATA_RESTING =
            SynchedEntityData.defineId(MycilianEntity.class, EntityDataSerializers.BOOLEAN);

    /** Assis (synchro client pour les animations). */
    private static final EntityDataAccessor<Boolean> DATA_SEATED =
            SynchedEntityData.defineId(MycilianEntity.class, EntityDataSerializers.BOOLEAN);

    /** Usages mémorisés des achats masqués pendant l'échange (-1 = visible). */
    @Nullable private int[] heldPurchaseUses;
    /** Gain maximal des achats laissés visibles. */
    private int heldPurchaseLimit;

    /**
     * Wander radius that setHome passes to restrictTo; MoveTowardsRestrictionGoal pulls the
     * colonist back inside it.
     */
    private static final int HOME_RADIUS = 16;
    private static final int SELL_COUNT = 6;
    /** À partir de cet indice, les offres sont rares. */
    private static final int RARE_START = 11;

    /**
     * Fixed at construction; selects goals, attributes, armour, held item, trades and the
     * triggered action animation.
     */
    private final ColonistRole role;
    private final Faction faction;
    @Nullable private BlockPos home;
    /** Marques d'installation : lit, silo, forge. */
    @Nullable private BlockPos bedPos;
    @Nullable private BlockPos siloPos;
    @Nullable private BlockPos forgePos;
    /**
     * Read by the player-target predicate, isDefenceTarget and shouldRestNow: a wild colonist
     * never sleeps and turns on other-faction colonists even if they are not raiders.
     */
    private boolean wild; // colon sauvage, hors colonie
    /**
     * aiStep discards the colonist once game time passes this value and it has no target.
     */
    private long raidExpire; // fin du raid (game time), 0 = aucun
    /**
     * While set, aiStep keeps a player target; once game time passes it, a player target is
     * dropped.
     */
    private long angerUntil; // fin de la colère d'une attaque de joueur (game time), 0 = non
    /**
     * Compared with Quests.today in tryRestock so offers refill at most once per day; -1 means no
     * restock is recorded.
     */
    private long lastRestockDay = -1;
    /**
     * True while the merchant's rare offers are forced out of stock, with their real uses stored
     * in rareUses.
     */
    private boolean rareOffersLocked;
    /**
     * One stored use count per rare offer, from index RARE_START on; applyReputation resizes it to
     * the current rare count.
     */
    private int[] rareUses = new int[0];
    /**
     * Game time before which tryRestock returns at once; set 1200 ticks ahead after a failed
     * staple draw.
     */
    private long nextRestockTry;
    /**
     * Set by startNewPost and cleared by a successful restock; while true, applyReputation marks
     * every offer out of stock.
     */
    private boolean newPost;

    public MycilianEntity(EntityType<? extends MycilianEntity> type, Level level,
            ColonistRole role, Faction faction) {
        // The superclass constructor has already added the registerGoals set on the server, so the
        // role switch below can remove MeleeAttackGoal or the stroll goal from it.
        super(type, level);
        this.role = role;
        this.faction = faction;
        setCanPickUpLoot(false);

        // repos nocturne, même priorité que l'échange
        goalSelector.addGoal(1, new MycilianRestGoal(this));
        // Adds role-specific goals; roles without a case get only what ColonistJobs.addGoals adds.
        switch (role) {
            case FARMER -> {
                goalSelector.addGoal(3, new FarmerDeliverGoal(this));
                goalSelector.addGoal(3, new FarmerTendCropsGoal(this));
            }
            case GUARD, MAGE -> {
                if (role == ColonistRole.MAGE) {
                    // le sort remplace le corps-à-corps
                    goalSelector.removeAllGoals(g -> g instanceof MeleeAttackGoal);
                    // Takes priority 2, the slot the removed melee goal held, so the mage attacks
                    // only with bolts.
                    goalSelector.addGoal(2, new MageBoltGoal(this));
                }
                goalSelector.addGoal(3, new GuardPatrolGoal(this));
                // Mob targets are filtered through isDefenceTarget, rescanned about every 10
                // ticks, and must be in view. The next goal, for players, reads wild and
                // reputation each time it runs, so setWild after spawn changes who is attacked: at
                // reputation 10 a wild colonist attacks and a settled one does not; at -50 both
                // do.
                targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this,
                        Mob.class, 10, true, false, this::isDefenceTarget));
                // joueurs hostiles (réputation <= -50), ou peu connus (< 20)
                // pour un colon sauvage
                targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this,
                        Player.class, 10, true, false, target ->
                        target instanceof Player player
                        && (MycilianReputation.get(player, faction) <= -50
                        || (wild && MycilianReputation.get(player, faction) < 20))));
            }
            // Smiths get a forge goal but no defence targeting.
            case SMITH -> goalSelector.addGoal(3, new SmithForgeGoal(this));
            case ELDER -> {
                // l'Ancien tient la place
                goalSelector.removeAllGoals(g -> g instanceof WaterAvoidingRandomStrollGoal);
                // Stroll is removed first so nothing pulls the Elder away from its throne goal.
                goalSelector.addGoal(2, new ElderThroneGoal(this));
            }
            default -> {
            }
        }
        // buts propres au métier
        ColonistJobs.addGoals(this, role, goalSelector, targetSelector);
    }

    public ColonistRole getRole() {
        return role;
    }

    public Faction getFaction() {
        return faction;
    }

    public boolean isWild() {
        return wild;
    }

    public void setWild(boolean wild) {
        this.wild = wild;
    }

    public void setRaidExpire(long expire) {
        this.raidExpire = expire;
    }

    /** Cible de défense : monstres et colons ennemis, jamais ses propres camarades. */
    private boolean isDefenceTarget(LivingEntity entity) {
        // Checks go in order, and the first match decides the result.
        if (entity instanceof Warden) { return false; } // jamais le Warden
        if (entity instanceof MycilianEntity other) {
            if (other.faction == this.faction) { return false; }
            // A colonist of another faction is a target only if this one is wild or the other
            // carries the mycilian_raider tag.
            return wild || other.getTags().contains("mycilian_raider");
        }
        // Igneen entities are targeted only by MYCILIAN-faction colonists; for the other faction
        // they fall through to false.
        if (entity instanceof IgneenEntity) {
            return this.faction == Faction.MYCILIAN;
        }
        return entity instanceof Monster;
    }

    /** Nom de clip GeckoLib : {@code animation.<faction>.<clip>}. */
    private String anim(String clip) {
        // For the clip "walk", this gives "animation." + faction.id + ".walk", so the two factions
        // use separate clip sets.
        return "animation." + faction.id + "." + clip;
    }

    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

    /**
     * Contrôleurs d'animation : locomotion (repos > assis > marche > idle) et
     * couche d'action déclenchée par gestes.
     */
    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
        // The looping clips are built once here and reused by the locomotion predicate on each
        // evaluation.
        var idle = software.bernie.geckolib.animation.RawAnimation.begin().thenLoop(anim("idle"));
        var walk = software.bernie.geckolib.animation.RawAnimation.begin().thenLoop(anim("walk"));
        var sleep = software.bernie.geckolib.animation.RawAnimation.begin().thenLoop(anim("sleep"));
        var sit = software.bernie.geckolib.animation.RawAnimation.begin().thenLoop(anim("sit"));
        // The checks go in order, so a colonist flagged both resting and seated plays sleep; the 4
        // is the blend time in ticks.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            if (isResting()) { return state.setAndContinue(sleep); }
            if (isSeated()) { return state.setAndContinue(sit); }
            return state.setAndContinue(state.isMoving() ? walk : idle);
        }));
        // The predicate always stops, so this layer plays nothing until triggerAnim names one of
        // the clips below.
        controllers.add(new AnimationController<MycilianEntity>(this, "action", 2,
                state -> PlayState.STOP)
                // déclenchables via triggerAnim
                .triggerableAnim("attack",
                        software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(anim("attack")))
                .triggerableAnim("cast",
                        software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(anim("cast")))
                .triggerableAnim("hammer",
                        software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(anim("hammer")))
                .triggerableAnim("harvest",
                        software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(anim("harvest")))
                .triggerableAnim("gesture",
                        software.bernie.geckolib.animation.RawAnimation.begin().thenPlay(anim("gesture"))));
    }

    @Override
    public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** Tout geste joue l'animation d'action adaptée au rôle. */
    @Override
    public void swing(net.minecraft.world.InteractionHand hand, boolean sendPacket) {
        super.swing(hand, sendPacket);
        // Only the server triggers the action clip; the client still runs the plain swing.
        if (!level().isClientSide) {
            // Roles without a case fall back to "attack".
            String action = switch (role) {
                case FARMER, COOK -> "harvest";
                case MAGE -> "cast";
                case SMITH, MINER -> "hammer";
                default -> "attack";
            };
            triggerAnim("action", action);
        }
    }

    /**
     * Guards and mages share armour, targeting and the no-sleep rule through this check.
     */
    public boolean isGuardLike() {
        return role == ColonistRole.GUARD || role == ColonistRole.MAGE;
    }

    @Nullable
    public BlockPos getHome() {
        return home;
    }

    @Nullable
    public BlockPos getBedPos() {
        return bedPos;
    }

    @Nullable
    public BlockPos getSiloPos() {
        return siloPos;
    }

    @Nullable
    public BlockPos getForgePos() {
        return forgePos;
    }

    /**
     * Also re-applies the wander restriction, so a new home moves the radius too.
     */
    public void setHome(BlockPos pos) {
        this.home = pos;
        restrictTo(pos, HOME_RADIUS);
    }

    /**
     * Any mark may be null: with no bed the colonist never rests, and with no silo a merchant
     * restocks without drawing a staple.
     */
    public void setMarks(@Nullable BlockPos bed, @Nullable BlockPos silo, @Nullable BlockPos forge) {
        this.bedPos = bed;
        this.siloPos = silo;
        this.forgePos = forge;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes(ColonistRole role) {
        // Armour by role: GUARD 2.0, MAGE 0.5, all others 0; health, speed and damage come from
        // the role.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, role.maxHealth)
                .add(Attributes.MOVEMENT_SPEED, role.speed)
                .add(Attributes.ATTACK_DAMAGE, role.attackDamage)
                // armure selon le rôle
                .add(Attributes.ARMOR, role == ColonistRole.GUARD ? 2.0
                        : role == ColonistRole.MAGE ? 0.5 : 0.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both flags start false, so a new colonist is awake and standing.
        builder.define(DATA_RESTING, false);
        builder.define(DATA_SEATED, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: FloatGoal at 0 keeps it afloat before anything else, and trading
        // shares priority 1 with the rest goal added in the constructor.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new TradeWithPlayerGoal(this));
        goalSelector.addGoal(1, new LookAtTradingPlayerGoal(this));
        // corps-à-corps, poursuit sa cible même hors de vue
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        // Walks back toward home when outside the radius set by setHome.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.9D));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // réplique aux agresseurs et alerte les voisins
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    /**
     * Marque le colon comme agressé : il riposte jusqu'au game time donné,
     * puis l'oublie.
     */
    public void angerAt(net.minecraft.world.entity.LivingEntity attacker, long untilGameTime) {
        // aiStep reads this deadline to drop a player target once it passes; waking below makes
        // sure the attacked colonist is not left asleep while it fights back.
        this.angerUntil = untilGameTime;
        setTarget(attacker);
        if (isResting()) {
            setResting(false);
        }
    }

    /** Nuit : entre 13000 et 23000 du tick du jour. */
    public boolean isNight() {
        // getDayTime keeps counting past one day, so it is reduced first: 37000 % 24000 = 13000,
        // which is night; 23000 is already day.
        long time = level().getDayTime() % 24000L;
        return time >= 13000L && time < 23000L;
    }

    /** Conditions pour dormir sur son lit : nuit, lit réclamé, civil au calme. */
    public boolean shouldRestNow() {
        // Every condition must hold: a guard, a mage, the Elder or a wild colonist never rests,
        // and any target, trade or recent hurt keeps it awake.
        return !isGuardLike()
                // l'Ancien ne dort jamais : il tient son trône
                && role != ColonistRole.ELDER
                && !wild
                && bedPos != null
                && isNight()
                && getTarget() == null
                && !isTrading()
                && hurtTime == 0;
    }

    public boolean isResting() {
        // Read from synced data so client and server agree.
        return entityData.get(DATA_RESTING);
    }

    public boolean isSeated() {
        return entityData.get(DATA_SEATED);
    }

    public void setSeated(boolean seated) {
        entityData.set(DATA_SEATED, seated);
    }

    public void setResting(boolean resting) {
        // Synced to clients for the sleep animation.
        entityData.set(DATA_RESTING, resting);
        if (resting) {
            // Navigation stops so a colonist put to sleep does not keep walking along an old path.
            getNavigation().stop();
        }
    }

    /**
     * Client : particules (spores ou flammèches). Serveur : fin de colère,
     * départ des raiders, réapprovisionnement.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) {
            // Each client tick has a 1 in 25 chance to add one particle: spores drift down for
            // MYCILIAN, flames rise for the other faction.
            if (random.nextInt(25) == 0) {
                if (faction == Faction.MYCILIAN) {
                    level().addParticle(net.minecraft.core.particles.ParticleTypes.SPORE_BLOSSOM_AIR,
                            getRandomX(0.6), getY() + 1.7, getRandomZ(0.6),
                            0.0, -0.02, 0.0);
                } else {
                    level().addParticle(net.minecraft.core.particles.ParticleTypes.SMALL_FLAME,
                            getRandomX(0.5), getY() + 1.9, getRandomZ(0.5),
                            0.0, 0.02, 0.0);
                }
            }
        } else {
            // Only a player target is dropped when anger expires; a mob target is kept.
            if (angerUntil > 0 && level().getGameTime() > angerUntil) {
                angerUntil = 0;
                if (getTarget() instanceof Player) {
                    setTarget(null);
                }
            }
            // raid expiré et sans cible : le raider disparaît
            if (raidExpire > 0 && level().getGameTime() > raidExpire && getTarget() == null) {
                // Return at once so a removed raider does not attempt a restock.
                discard();
                return;
            }
            // commerçants et Ancien tentent un réapprovisionnement toutes les 200 ticks
            if ((isTrader() || role == ColonistRole.ELDER)
                    && tickCount % 200 == 0) {
                // tryRestock applies its own day and retry gates, so most of these calls return
                // early.
                tryRestock();
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The advancement is granted on each server-side interaction, before the sleep check, so
        // even a sleeping colonist counts.
        if (!level().isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            ModAdvancements.grant(sp, "premiere_rencontre");
        }
        // endormi : refuse l'interaction
        if (isResting()) {
            if (!level().isClientSide) {
                player.displayClientMessage(Component.translatable("message.sydaza.mycilian_sleeping"), true);
            }
            // Consumes the click so a sleeping colonist opens no menu and falls to no default
            // handling.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // en combat, pas de socialisation
        if (isAlive() && getTarget() == null) {
            // métiers d'abord (avant commerce/forge)
            InteractionResult jobResult = ColonistJobs.interact(this, player);
            // A non-null job result ends the interaction before trading, forge or menu handling.
            if (jobResult != null) {
                return jobResult;
            }
            // geste d'accueil des commerçants et de l'Ancien
            if (!level().isClientSide && (isTrader() || role == ColonistRole.ELDER)) {
                // Played for traders and the Elder even when the steps below then refuse or open a
                // menu.
                triggerAnim("action", "gesture");
            }
            // Busy traders skip this branch and fall through to the smith, Elder and super checks.
            if (isTrader() && !isTrading()) {
                if (!level().isClientSide) {
                    // Reputation -20 is refused and -19 is served.
                    if (MycilianReputation.get(player, faction) <= -20) {
                        player.displayClientMessage(
                                Component.translatable("message.sydaza.merchant_refuses"), true);
                    } else {
                        // Prices and locks must be set before openTradingScreen sends the offer
                        // list to the client.
                        applyReputation(player);
                        setTradingPlayer(player);
                        openTradingScreen(player, getDisplayName(), 1);
                    }
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            // forgeron : services
            if (role == ColonistRole.SMITH) {
                // Smith services run server-side only; the client just reports success.
                if (!level().isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) {
                    SmithServices.talk(sp, this);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            // l'Ancien : menu
            if (role == ColonistRole.ELDER) {
                if (!level().isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) {
                    com.sydaza.sydaza.colony.ElderMenu.open(sp, this);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        // Reached when the colonist has a target, is dead, or its role matched no branch above.
        return super.mobInteract(player, hand);
    }

    /** Ouvre la boutique si le colon est libre et vivant. */
    public void openShop(ServerPlayer player) {
        // Unlike mobInteract, this applies no reputation refusal and plays no gesture.
        if (!isTrading() && isAlive()) {
            applyReputation(player);
            setTradingPlayer(player);
            openTradingScreen(player, getDisplayName(), 1);
        }
    }

    /** Vrai si le métier commerce. */
    public boolean isTrader() {
        return ColonistJobs.isTrader(this);
    }

    @Override
    protected void updateTrades() {
        // Called by getOffers when no offers exist yet, to build the role and faction list.
        ColonistTrades.fill(getOffers(), role, faction);
    }

    /**
     * Prépare les offres pour un joueur :
     *  - nouveau poste : tout est épuisé ;
     *  - rabais sur les ventes selon la réputation (1 par tranche de 20, 3 au plus) ;
     *  - marchand : les offres rares ne sont ouvertes qu'à partir de 60 de
     *    réputation ; sinon leurs usages sont mémorisés et elles sont épuisées.
     */
    private void applyReputation(Player player) {
        ColonistTrades.beforeTrade(this);
        MerchantOffers offers = getOffers();
        // A new post opens with every offer out of stock until the next successful restock.
        if (newPost) { // nouveau poste : rien n'est vendu
            for (MerchantOffer offer : offers) {
                offer.setToOutOfStock();
            }
        }
        int reputation = MycilianReputation.get(player, faction);
        // One point per full 20 reputation, capped at 3 and never negative: 45 gives 2, 100 gives
        // 3, -30 gives 0.
        int discount = Math.min(3, Math.max(0, reputation / 20));
        boolean trusted = reputation >= 60;
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Resetting first keeps discounts from stacking when the shop is opened again.
            offer.resetSpecialPriceDiff(); // recalcul depuis le prix de base
            if (ColonistTrades.isSale(offer)) {
                // rabais sur les ventes seulement
                offer.addToSpecialPriceDiff(-discount);
            }
        }
        ColonistTrades.applyPriceFactor(offers, player);
        // Offers from index RARE_START on count as rare: with 14 offers, 3 are rare; with 11 or
        // fewer, none.
        int purchases = Math.max(0, offers.size() - RARE_START);
        // offres rares : marchands seulement
        if (role != ColonistRole.MERCHANT || purchases == 0) {
            return;
        }
        // Arrays.copyOf keeps the existing entries and pads new ones with 0 or drops extras.
        if (rareUses.length != purchases) {
            rareUses = java.util.Arrays.copyOf(rareUses, purchases);
        }
        // The lock changes only on a state change: an untrusted player at an already locked shop,
        // or a trusted one at an open shop, changes nothing.
        if (!trusted && !rareOffersLocked) {
            // réputation insuffisante : on mémorise les usages et on ferme
            for (int i = 0; i < purchases; i++) {
                MerchantOffer offer = offers.get(RARE_START + i);
                rareUses[i] = offer.getUses();
                offer.setToOutOfStock();
            }
            rareOffersLocked = true;
        } else if (trusted && rareOffersLocked) {
            // réputation atteinte : les usages mémorisés sont restaurés
            for (int i = 0; i < purchases; i++) {
                MerchantOffer offer = offers.get(RARE_START + i);
                offer.resetUses();
                // Uses are replayed one by one up to maxUses: stored 2 with max 4 leaves 2 trades;
                // a stored Integer.MAX_VALUE leaves the offer fully used.
                for (int j = 0; j < Math.min(rareUses[i], offer.getMaxUses()); j++) {
                    offer.increaseUses();
                }
            }
            rareOffersLocked = false;
        }
    }

    /**
     * Nouveau poste : toutes les offres sont épuisées jusqu'au
     * réapprovisionnement d'un jour suivant.
     */
    public void startNewPost(long gameDay) {
        // Recording today makes tryRestock skip the rest of this day, so stock returns on a later
        // day.
        lastRestockDay = gameDay;
        newPost = true;
        for (MerchantOffer offer : getOffers()) {
            offer.setToOutOfStock();
        }
    }

    /**
     * Réapprovisionnement journalier. Le marchand doit puiser sa denrée de
     * base dans son silo ou dans la réserve de la colonie ; sinon il
     * réessaie plus tard.
     */
    private void tryRestock() {
        // Restock is keyed by colony day and retried by game time.
        long day = com.sydaza.sydaza.colony.Quests.today(level());
        long now = level().getGameTime();
        // Returns if today is already restocked or a failed draw set a retry time that has not yet
        // passed.
        if (day == lastRestockDay || now < nextRestockTry) {
            return;
        }
        // Only a merchant with a silo pays for restock: 8 of its staple item, from the silo first
        // and from colony storage as a fallback.
        if (role == ColonistRole.MERCHANT && siloPos != null) {
            Item input = ColonistTrades.staple(faction).asItem();
            if (!takeFromSilo(input, 8) && !takeFromColonyChest(input, 8)) {
                // 1200 ticks later; lastRestockDay is not updated, so the same day can still
                // succeed.
                nextRestockTry = now + 1200; // ~1 min : on réessaiera
                return;
            }
        }
        // State changes only after the staple is paid or not needed.
        lastRestockDay = day;
        newPost = false;
        MerchantOffers offers = getOffers();
        for (MerchantOffer offer : offers) {
            // Every offer is refilled here, including hidden and locked ones, which are closed
            // again below.
            offer.resetUses();
        }
        // achats masqués : usages remis à zéro, masquage réappliqué
        if (heldPurchaseUses != null) {
            // Hidden entries (0 or more) drop to 0 so a later unlock restores fresh stock; entries
            // at -1 stay visible.
            for (int i = 0; i < heldPurchaseUses.length; i++) {
                if (heldPurchaseUses[i] >= 0) {
                    heldPurchaseUses[i] = 0;
                }
            }
            hidePurchases();
        }
        // offres rares verrouillées : elles restent épuisées
        if (rareOffersLocked) {
            // Zeroed stored uses mean a later unlock in applyReputation gives fully stocked rare
            // offers.
            Arrays.fill(rareUses, 0);
            for (int i = RARE_START; i < offers.size(); i++) {
                offers.get(i).setToOutOfStock();
            }
        }
    }

    private boolean takeFromSilo(Item item, int amount) {
        // Only a block entity that is a Container counts; any other block at siloPos yields false.
        BlockEntity silo = level().getBlockEntity(siloPos);
        return silo instanceof Container container && takeFrom(container, item, amount);
    }

    /** Réserve de la colonie où se trouve le colon. */
    private boolean takeFromColonyChest(Item item, int amount) {
        // Colony storage is looked up only on the server.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) {
            return false;
        }
        // Uses the colony around the colonist's current position, not around its home or silo.
        var col = com.sydaza.sydaza.colony.ColonyHeart.colonyAt(sl, blockPosition());
        return col != null && com.sydaza.sydaza.colony.dev.ColonyStorage.take(sl, col, item, amount);
    }

    private static boolean takeFrom(Container container, Item item, int amount) {
        // Counts all matching slots first so the removal is all-or-nothing.
        int available = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            var stack = container.getItem(slot);
            if (stack.is(item)) {
                available += stack.getCount();
            }
        }
        // Needing 8 with 5 available removes nothing and returns false.
        if (available < amount) {
            return false;
        }
        int removed = 0;
        // Takes from slots in order: with 5 and 6 in two slots, it takes 5 then 3.
        for (int slot = 0; slot < container.getContainerSize() && removed < amount; slot++) {
            var stack = container.getItem(slot);
            if (stack.is(item)) {
                removed += container.removeItem(slot, Math.min(amount - removed, stack.getCount())).getCount();
            }
        }
        // Marks the container changed so the removal is saved.
        container.setChanged();
        return true;
    }

    // --- Achats masqués pendant l'échange ----

    /**
     * Masque les achats dont le gain dépasse la limite (qui ne peut que
     * baisser) ; ils reviennent à la fin de l'échange.
     */
    public void lockPurchases(int revenue) {
        // The first call records the limit and marks every offer visible (-1); later calls only
        // lower it: 30 then 20 gives 20, and 50 afterwards keeps 20.
        if (heldPurchaseUses == null) {
            heldPurchaseUses = new int[getOffers().size()];
            java.util.Arrays.fill(heldPurchaseUses, -1);
            heldPurchaseLimit = revenue;
        } else {
            heldPurchaseLimit = Math.min(heldPurchaseLimit, revenue);
        }
        hidePurchases();
    }

    /** Seuls les achats sont masqués. */
    private void hidePurchases() {
        MerchantOffers offers = getOffers();
        // The bound covers an offer list that has grown since the array was sized.
        for (int i = 0; i < Math.min(offers.size(), heldPurchaseUses.length); i++) {
            MerchantOffer offer = offers.get(i);
            // Stores the real uses once, when a purchase first exceeds the limit; an entry of 0 or
            // more is already held.
            if (heldPurchaseUses[i] < 0 && Currency.isPurchase(offer)
                    && Currency.payout(offer) > heldPurchaseLimit) {
                heldPurchaseUses[i] = offer.getUses();
            }
            // Held offers are set out of stock on each call, which re-applies the hiding after a
            // restock refilled them.
            if (heldPurchaseUses[i] >= 0) {
                offer.setToOutOfStock();
            }
        }
    }

    private void unlockPurchases() {
        // Nothing is held when no lockPurchases has run since the last unlock.
        if (heldPurchaseUses == null) {
            return;
        }
        MerchantOffers offers = getOffers();
        for (int i = 0; i < Math.min(offers.size(), heldPurchaseUses.length); i++) {
            // Restores stored uses by replaying increaseUses, capped at maxUses.
            if (heldPurchaseUses[i] >= 0) {
                MerchantOffer offer = offers.get(i);
                offer.resetUses();
                for (int j = 0; j < Math.min(heldPurchaseUses[i], offer.getMaxUses()); j++) {
                    offer.increaseUses();
                }
            }
        }
        // Clearing the array lets the next lockPurchases start a fresh limit.
        heldPurchaseUses = null;
    }

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        // A null player means the trade is ending, so hidden purchases return before the
        // superclass clears the trader.
        if (player == null) {
            unlockPurchases();
        }
        super.setTradingPlayer(player);
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        super.notifyTrade(offer);
        // Only a ServerPlayer trader earns reputation, sale tracking, the advancement and colony
        // growth.
        if (getTradingPlayer() instanceof net.minecraft.server.level.ServerPlayer sp) {
            // Each completed trade adds 1 reputation with this colonist's faction.
            MycilianReputation.addFromService(sp, faction, 1);
            com.sydaza.sydaza.colony.currency.SaleCap.onTrade(sp, this, offer);
            ModAdvancements.grant(sp, "commercant_des_profondeurs");
            // chaque échange fait croître la colonie voisine
            com.sydaza.sydaza.colony.ColonyGrowth.addNear(
                    sp.serverLevel(), blockPosition(), 1);
        }
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // The orb is worth 3 to 6 experience (3 + 0..3), dropped half a block above the colonist's
        // feet.
        if (offer.shouldRewardExp() && level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.addFreshEntity(new net.minecraft.world.entity.ExperienceOrb(
                    serverLevel, getX(), getY() + 0.5D, getZ(), 3 + random.nextInt(4)));
        }
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // Colonists produce no offspring.
        return null;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // A colonist spawned without a home adopts its spawn position, which also restricts its
        // wander radius.
        if (home == null) {
            setHome(blockPosition());
        }
        // Equipment is set before the superclass finishes the spawn.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /** Arme le colon selon son métier et sa faction. */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        boolean mycilian = faction == Faction.MYCILIAN;
        // Guard, miner and mage get faction weapons; other roles ask ColonistJobs, which may
        // return null.
        net.minecraft.world.item.Item held = switch (role) {
            case GUARD -> mycilian ? ModItems.MYCILIAN_PIKE.get() : ModItems.IGNEEN_HALBERD.get();
            case MINER -> mycilian ? ModItems.MYCILIAN_PICKAXE.get() : ModItems.MAGMA_PICKAXE.get();
            case MAGE -> mycilian ? ModItems.MYCILIAN_STAFF.get() : ModItems.IGNEEN_STAFF.get();
            default -> ColonistJobs.tool(role, mycilian); // outil du métier, peut être null
        };
        // Nothing is equipped for null, and a drop chance of 0 means the tool never drops on
        // death.
        if (held != null) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(held));
            setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // un achat masqué ne doit pas voyager dans la sauvegarde
        int[] hidden = heldPurchaseUses;
        // Unlocking before the superclass writes the offers saves their real uses instead of the
        // hidden out-of-stock state.
        unlockPurchases();
        super.addAdditionalSaveData(tag);
        // Rebuilds the hidden set from the restored uses and hides those offers again, so saving
        // does not close the ongoing trade's restrictions.
        if (hidden != null) {
            int[] live = new int[hidden.length];
            for (int i = 0; i < live.length; i++) {
                live[i] = hidden[i] >= 0 && i < getOffers().size()
                        ? getOffers().get(i).getUses() : -1;
            }
            heldPurchaseUses = live;
            hidePurchases();
        }
        // Null marks are left out, and getPos reads a missing key back as null.
        putPos(tag, "Home", home);
        putPos(tag, "Bed", bedPos);
        putPos(tag, "Silo", siloPos);
        putPos(tag, "Forge", forgePos);
        tag.putLong("LastRestockDay", lastRestockDay);
        tag.putBoolean("Wild", wild);
        tag.putLong("RaidExpire", raidExpire);
        tag.putBoolean("RareLocked", rareOffersLocked);
        tag.putIntArray("RareUses", rareUses);
        tag.putLong("NextRestockTry", nextRestockTry);
        tag.putBoolean("NewPost", newPost);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Home keeps the current value; setHome also re-applies the wander restriction.
        BlockPos restoredHome = getPos(tag, "Home");
        if (restoredHome != null) {
            setHome(restoredHome);
        }
        bedPos = getPos(tag, "Bed");
        siloPos = getPos(tag, "Silo");
        forgePos = getPos(tag, "Forge");
        // Saves without this key restock on the first try.
        lastRestockDay = tag.contains("LastRestockDay") ? tag.getLong("LastRestockDay") : -1;
        rareOffersLocked = tag.getBoolean("RareLocked");
        // Without saved data the array starts as two Integer.MAX_VALUE entries: a later unlock
        // caps each at maxUses, leaving those rare offers used up, and copyOf pads any extra ones
        // with 0.
        rareUses = tag.contains("RareUses") ? tag.getIntArray("RareUses")
                : new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
        // getLong gives 0 for a missing key, so there is no retry delay.
        nextRestockTry = tag.getLong("NextRestockTry");
        newPost = tag.getBoolean("NewPost");
        wild = tag.getBoolean("Wild");
        raidExpire = tag.getLong("RaidExpire");
    }

    private static void putPos(CompoundTag tag, String key, @Nullable BlockPos pos) {
        // Writes only non-null positions.
        if (pos != null) {
            tag.put(key, NbtUtils.writeBlockPos(pos));
        }
    }

    @Nullable
    private static BlockPos getPos(CompoundTag tag, String key) {
        // Returns null when the key is missing or does not read as a position.
        return NbtUtils.readBlockPos(tag, key).orElse(null);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Colonists are never removed for distance from players.
        return false; // les colons restent même sans joueur au chunk
    }

    // --- Sons selon la faction ----------------

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // A sleeping colonist makes no ambient sound.
        if (isResting()) {
            return null;
        }
        return faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_AMBIENT.get()
                : ModSounds.IGNEEN_AMBIENT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // One ambient sound chance every 140 ticks.
        return 140; // ~7 s
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_HURT.get()
                : ModSounds.IGNEEN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_DEATH.get()
                : ModSounds.IGNEEN_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Footsteps play at volume 0.15, quieter than the other sounds, which use the default
        // volume.
        playSound(faction == Faction.MYCILIAN
                ? ModSounds.MYCILIAN_STEP.get()
                : ModSounds.IGNEEN_STEP.get(), 0.15F, 1.0F);
    }
}
