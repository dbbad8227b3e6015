// Stand-in for Minecraft 1.21.1's LivingEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Keeps health, absorption, effects and item use in plain fields with no synced entity data, so
 * clients never see them, and runs damage, effects, death loot and movement in reduced form; the
 * comments below mark where behavior differs from the game.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new java.util.EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float attackAnim;
    public float oAttackAnim;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH).add(Attributes.OXYGEN_BONUS)
                .add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- attributes and health
    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public final float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    public void heal(float amount) {
        net.neoforged.neoforge.event.entity.living.LivingHealEvent event =
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingHealEvent(this, amount));
        if (event.isCanceled()) return;
        amount = event.getAmount();
        if (amount > 0 && getHealth() > 0) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isBaby() {
        return false;
    }

    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    // ---- effects
    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        // Only the Applicable event can refuse the effect; canBeAffected, which the game's
        // addEffect also consults, is never called here and always returns true.
        if (!applicable.getApplicationResult()) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            effect.onEffectAdded(this);
            return true;
        }
        if (old.update(effect)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(effect.getEffect(), effect);
        if (old == null) onEffectAdded(effect, source);
        else onEffectUpdated(effect, true, source);
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect)).isCanceled()) return false;
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) any |= removeEffect(effect);
        return any;
    }

    // The invisibility effect drives the invisible flag, as in the game.
    protected void updateInvisibilityStatus() {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
        if (effect.is(MobEffects.INVISIBILITY)) updateInvisibilityStatus();
        if (!level().isClientSide()) {
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.onEffectStarted(this);
        }
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide()) {
            MobEffect e = effect.getEffect().value();
            e.removeAttributeModifiers(attributes);
            e.addAttributeModifiers(attributes, effect.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        if (effect.is(MobEffects.INVISIBILITY)) updateInvisibilityStatus();
        if (!level().isClientSide()) {
            effect.getEffect().value().removeAttributeModifiers(attributes);
            if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        }
    }

    protected void tickEffects() {
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = new ArrayList<>(activeEffects.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<Holder<MobEffect>, MobEffectInstance> entry = it.next();
            MobEffectInstance instance = entry.getValue();
            if (!instance.tick(this, () -> onEffectUpdated(instance, true, null))) {
                if (!level().isClientSide() && activeEffects.get(entry.getKey()) == instance) {
                    NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                    activeEffects.remove(entry.getKey());
                    onEffectRemoved(instance);
                }
            }
        }
    }

    // ---- equipment
    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    public Iterable<ItemStack> getAllSlots() {
        List<ItemStack> all = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) all.add(getItemBySlot(slot));
        return all;
    }

    @Override
    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public boolean hasItemInSlot(EquipmentSlot slot) {
        return !getItemBySlot(slot).isEmpty();
    }

    public boolean isHolding(Item item) {
        return isHolding(stack -> stack.is(item));
    }

    public boolean isHolding(Predicate<ItemStack> predicate) {
        return predicate.test(getMainHandItem()) || predicate.test(getOffhandItem());
    }

    protected void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {
    }

    // Moves the attribute modifiers of changed equipment on and off, as the game does each tick.
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            // Only the attribute modifiers move here; NeoForge also posts
            // LivingEquipmentChangeEvent for each changed slot, which this stub never does.
            if (ItemStack.matches(old, now)) continue;
            old.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        if (!level.isClientSide()) {
            for (net.minecraft.world.food.FoodProperties.PossibleEffect possible : properties.effects()) {
                if (random.nextFloat() < possible.probability()) addEffect(possible.effect());
            }
        }
        // No eating sound or eat game event here, both of which the game's eat produces.
        food.consume(1, this);
        return food;
    }

    // ---- swinging and using items
    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Swing length is fixed at 6 ticks, so a swing can restart from tick 3; the game lengthens
        // or shortens it with mining fatigue and haste and sends the swing to clients.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this)));
        if (event.isCanceled()) return;
        useItem = stack;
        useItemRemaining = event.getDuration();
        usedHand = hand;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(getUsedItemHand()), useItem)) {
            stopUsingItem();
            return;
        }
        // No LivingEntityUseItemEvent.Tick is posted, so listeners cannot change the remaining
        // ticks as they can under NeoForge.
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide()) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = getUsedItemHand();
        ItemStack using = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, using, useItemRemaining, result)).getResultStack();
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    public void releaseUsingItem() {
        // No LivingEntityUseItemEvent.Stop is posted first, unlike NeoForge, where cancelling it
        // skips releaseUsing.
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedHand = null;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.canPerformAction(net.neoforged.neoforge.common.ItemAbilities.SHIELD_BLOCK)
                && useItem.getUseDuration(this) - useItemRemaining >= 5;
    }

    // ---- combat memory
    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) lastHurtMob = living;
        else lastHurtMob = null;
        lastHurtMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    public double getVisibilityPercent(@Nullable Entity looker) {
        // Invisible entities always get 0.07, which the game gives only when no armor is worn; the
        // game raises it with each worn armor piece and also lowers visibility for sneaking.
        double visibility = isInvisible() ? 0.07 : 1.0;
        return NeoForge.EVENT_BUS.post(new LivingEvent.LivingVisibilityEvent(this, looker, visibility)).getVisibilityModifier();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // Lands on the first solid block at or below the spot, if the body fits there.
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        // The broadcast flag is ignored; the game uses it to show teleport particles.
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y, z).mutable();
        while (pos.getY() > level().getMinBuildHeight() && !level().getBlockState(pos.below()).blocksMotion()) pos.move(0, -1, 0);
        if (pos.getY() <= level().getMinBuildHeight()) return false;
        AABB box = getDimensions(getPose()).makeBoundingBox(x, pos.getY(), z);
        if (!level().noCollision(this, box) || level().containsAnyLiquid(box)) return false;
        teleportTo(x, pos.getY(), z);
        if (this instanceof Mob mob) mob.getNavigation().stop();
        return true;
    }

    public AABB getHitbox() {
        return getBoundingBox();
    }

    public void knockback(double strength, double x, double z) {
        net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event =
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        x = event.getRatioX();
        z = event.getRatioZ();
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    // ---- damage
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        noActionTime = 0;
        if (amount < 0) amount = 0;
        if (amount > 0 && isDamageSourceBlocked(source)) {
            LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, container, true));
            // The whole blow is stopped and the shield takes no wear; NeoForge lets the event
            // block only part of the damage, and the game damages the shield.
            if (!block.isCanceled() && block.getBlocked()) {
                amount = 0;
                if (source.getDirectEntity() instanceof LivingEntity attacker) blockUsingShield(attacker);
            }
        }
        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt, container);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount, container);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
            if (attacker instanceof Player player) setLastHurtByPlayer(player);
        }
        if (fullHit && amount > 0) {
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                knockback(0.4, dx, dz);
            }
        }
        // Death follows at once with no totem of undying check, unlike the game.
        if (isDeadOrDying()) {
            die(source);
        } else if (fullHit) {
            playHurtSound(source);
        }
        // A fresh hit fully stopped by a shield still returns true here; in the game a blocked
        // blow returns false unless some damage got through.
        return amount > 0 || fullHit;
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        // Piercing arrows are not exempted, though the game lets them pass through a raised
        // shield.
        if (!isBlocking() || source.is(DamageTypeTags.BYPASSES_SHIELD)) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 view = calculateViewVector(0.0F, getYHeadRot());
        Vec3 towards = position().subtract(from); // from the source toward the blocker: a blow from in front meets the view
        towards = new Vec3(towards.x, 0.0, towards.z).normalize();
        return towards.dot(view) < 0.0;
    }

    protected void blockUsingShield(LivingEntity attacker) {
        attacker.blockedByShield(this);
    }

    protected void blockedByShield(LivingEntity defender) {
        knockback(0.5, defender.getX() - getX(), defender.getZ() - getZ());
    }

    protected void actuallyHurt(DamageSource source, float amount, DamageContainer container) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        container.setNewDamage(amount);
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container)).getNewDamage();
        if (amount <= 0) return;
        float absorbed = Math.min(getAbsorptionAmount(), amount);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float left = amount - absorbed;
        if (left > 0) {
            setHealth(getHealth() - left);
            if (source.getEntity() instanceof Player player) player.causeFoodExhaustion(source.getFoodExhaustion());
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        // Armor loses no durability here; the game wears it down before applying this reduction.
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float effective = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        // Protection enchantments are not applied; the game also cuts damage by them here after
        // resistance.
        return amount;
    }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // No LivingFallEvent is posted and the fall-damage-immune entity tag is not checked, both
        // of which the game does first.
        float safe = (float) getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int damage = Mth.ceil((distance - safe) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    // ---- death
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        dead = true;
        // Kill score is always 0 here; the game passes the dying entity's death score.
        if (credit != null) credit.awardKillScore(this, 0, source);
        if (level() instanceof ServerLevel server && (killer == null || killer.killedEntity(server, this))) {
            dropAllDeathLoot(server, source);
        }
        SoundEvent sound = getDeathSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0 && tickCount - lastHurtByPlayerTime < 100;
        List<ItemEntity> captured = new ArrayList<>();
        captureDrops = captured;
        if (shouldDropLoot() && level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBLOOT)) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        captureDrops = null;
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, captured, recentlyHit));
        if (!event.isCanceled()) event.getDrops().forEach(level::addFreshEntity);
        dropExperience(source.getEntity());
    }

    @Nullable
    private List<ItemEntity> captureDrops;

    // Drops go through the death capture while dying, so LivingDropsEvent sees them.
    @Nullable
    @Override
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (captureDrops == null) return super.spawnAtLocation(stack, yOffset);
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        captureDrops.add(item);
        return item;
    }

    protected boolean shouldDropLoot() {
        return !isBaby();
    }

    protected void dropEquipment() {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public ResourceKey<LootTable> getLootTable() {
        return getType().getDefaultLootTable();
    }

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        if (!(level() instanceof ServerLevel server) || server.getServer() == null) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(getLootTable());
        LootParams.Builder params = new LootParams.Builder(server)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        if (recentlyHit && lastHurtByPlayer != null) params = params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        for (ItemStack stack : table.getRandomItems(params.create(LootContextParamSets.ENTITY))) spawnAtLocation(stack);
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    public final int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        // Returns the base reward as is; the game lets the killer's enchantments change it.
        return getBaseExperienceReward();
    }

    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    protected void dropExperience(@Nullable Entity killer) {
        if (!(level() instanceof ServerLevel server)) return;
        boolean byPlayer = lastHurtByPlayerTime > 0 && tickCount - lastHurtByPlayerTime < 100;
        // The doMobLoot game rule is not checked for experience here, though the game checks it.
        if (!isAlwaysExperienceDropper() && !(byPlayer && shouldDropExperience())) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward(server, killer)));
        if (event.isCanceled()) return;
        ExperienceOrb.award(server, position(), event.getDroppedExperience());
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // ---- ticking
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) detectEquipmentUpdates();
        updatingUsingItem();
        if (!level().isClientSide() && getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        aiStep();
        updateSwingTime();
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        // No drowning, suffocation or air supply handling follows here, unlike the game's
        // baseTick.
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0 && tickCount - lastHurtByPlayerTime >= 100) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (!level().isClientSide()) tickEffects();
    }

    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        // Jumps on every grounded tick while jumping is set; the game waits out a 10-tick jump
        // delay and swims in fluids instead.
        if (jumping && onGround()) jumpFromGround();
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        // Returns the raw attribute; the game scales it by the block's jump factor and adds jump
        // boost, and its jumpFromGround adds a forward push when sprinting.
        return (float) getAttributeValue(Attributes.JUMP_STRENGTH);
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // Plain travel: walk input turns into motion at the mob's speed; motion decays each tick; no gravity unless airborne over a solid world.
    public void travel(Vec3 input) {
        float moveSpeed = getSpeed() > 0 ? getSpeed() : (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
        moveRelative(onGround() ? moveSpeed * 0.21600002F / 0.16277136F * 0.1F : 0.02F, input);
        Vec3 motion = getDeltaMovement();
        if (!onGround() && !isNoGravity() && hasSolidBelow()) {
            motion = motion.add(0, -getGravity(), 0);
            setDeltaMovement(motion);
        }
        move(MoverType.SELF, motion);
        Vec3 after = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(after.x * friction, (onGround() ? 0 : after.y * 0.98), after.z * friction);
        calculateEntityAnimation(false);
    }

    // Gravity only pulls when something solid lies below within 64 blocks, so entities in an empty world stay put.
    private boolean hasSolidBelow() {
        BlockPos.MutableBlockPos pos = blockPosition().mutable();
        for (int i = 0; i < 64 && pos.getY() > level().getMinBuildHeight(); i++) {
            pos.move(0, -1, 0);
            if (level().getBlockState(pos).blocksMotion()) return true;
        }
        return false;
    }

    public void calculateEntityAnimation(boolean includeHeight) {
    }

    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && e != this)) doPush(other);
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean onClimbable() {
        return !isSpectator() && getInBlockState().is(net.minecraft.tags.BlockTags.CLIMBABLE);
    }

    public boolean isSensitiveToWater() {
        return false;
    }

    // Pick-up animation packet in the game; nothing to show here.
    public void take(Entity entity, int amount) {
    }

    public boolean isFreezing() {
        return getTicksFrozen() > 0;
    }

    public boolean isSleeping() {
        // Always false, where the game reports true while a sleeping position is set.
        return false;
    }

    public boolean isFallFlying() {
        // Always false, where the game reads the entity's gliding flag.
        return false;
    }

    public boolean isAffectedByPotions() {
        return !isDeadOrDying();
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    public void lookAt(Entity target, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dy = target.getEyeY() - getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        // Snaps straight to the target, ignoring both turn limits; the game's Mob.lookAt turns at
        // most those amounts per call.
        setYRot((float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F);
        setXRot((float) (-(Mth.atan2(dy, h) * 180.0F / (float) Math.PI)));
    }

    // ---- saving
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance effect : activeEffects.values()) list.add(effect.save());
            tag.put("active_effects", list);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
                if (effect != null) activeEffects.put(effect.getEffect(), effect);
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
