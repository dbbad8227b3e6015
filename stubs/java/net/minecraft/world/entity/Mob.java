// Stand-in for Minecraft 1.21.1's Mob: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import java.util.Arrays;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Holds a mob's AI controllers, goal selectors, target, equipment with drop chances, home
 * restriction and saved flags; serverAiStep ticks sensing, the target and goal selectors,
 * navigation, then move, look and jump controls in that order.
 */
public abstract class Mob extends LivingEntity implements Leashable, net.minecraft.world.entity.Targeting {
    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    public int ambientSoundTime;
    @Nullable
    private LivingEntity target;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack bodyArmorItem = ItemStack.EMPTY;
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];
    protected float bodyArmorDropChance;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean noAi;
    private boolean aggressive;
    private boolean leftHanded;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        Arrays.fill(handDropChances, 0.085F);
        Arrays.fill(armorDropChances, 0.085F);
        this.bodyArmorDropChance = 0.085F;
        if (!level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    // ---- target
    @Nullable
    @Override
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    /**
     * Every entity type passes here, whereas the public Mob refuses the ghast type.
     */
    public boolean canAttackType(EntityType<?> type) {
        return true;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getHitbox());
    }

    /**
     * With a vehicle this stub intersects the two boxes, whereas the public Mob spans both boxes
     * horizontally before widening by this reach.
     */
    protected AABB getAttackBoundingBox() {
        Entity vehicle = getVehicle();
        AABB box = vehicle != null ? vehicle.getBoundingBox().intersect(getBoundingBox()) : getBoundingBox();
        double reach = Math.sqrt(2.04) - 0.6;
        return box.inflate(reach, 0.0, reach);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        if (level() instanceof ServerLevel server) {
            damage = net.minecraft.world.item.enchantment.EnchantmentHelper.modifyDamage(server, getWeaponItem(), target, source, damage);
        }
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0 && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(getYRot() * ((float) Math.PI / 180F)), -Mth.cos(getYRot() * ((float) Math.PI / 180F)));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            if (level() instanceof ServerLevel server) {
                net.minecraft.world.item.enchantment.EnchantmentHelper.doPostAttackEffects(server, target, source);
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    // ---- ai ticking
    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    protected final void serverAiStep() {
        noActionTime++;
        if (noAi) return;
        sensing.tick();
        if ((tickCount + getId()) % 2 == 0 || tickCount <= 1) {
            targetSelector.tick();
            goalSelector.tick();
        } else {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    /**
     * Only runs the living-entity step; the public Mob also picks up nearby items here when loot
     * pickup is allowed.
     */
    @Override
    public void aiStep() {
        super.aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    /**
     * Snaps straight to the target and ignores both limits, whereas the public Mob turns at most
     * those amounts per call.
     */
    public void lookAt(Entity target, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dy = target.getEyeY() - getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        setYRot((float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F);
        setXRot((float) (-(Mth.atan2(dy, h) * 180.0F / (float) Math.PI)));
    }

    // ---- interaction
    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Goes straight to mobInteract, skipping the leash handling the public Mob does first.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- spawning and persistence
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Only picks handedness; the public Mob also adds a random follow-range bonus here.
        setLeftHanded(getRandom().nextFloat() < 0.05F);
        return data;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random, DifficultyInstance difficulty) {
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        return !level.containsAnyLiquid(getBoundingBox()) && level.isUnobstructed(this);
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    /**
     * Despawns only in peaceful, else resets noActionTime; the public Mob also removes distant
     * non-persistent mobs by player distance, which this stub never checks.
     */
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) discard();
        else noActionTime = 0;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void setBaby(boolean baby) {
    }

    public boolean isLeftHanded() {
        return leftHanded;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    @Override
    public HumanoidArm getMainArm() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    // ---- restriction
    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < restrictRadius * restrictRadius;
    }

    public void restrictTo(BlockPos pos, int radius) {
        restrictCenter = pos;
        restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public float getRestrictRadius() {
        return restrictRadius;
    }

    public void clearRestriction() {
        restrictRadius = -1.0F;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    // ---- equipment
    @Override
    public Iterable<ItemStack> getHandSlots() {
        return Arrays.asList(handItems);
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return Arrays.asList(armorItems);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()];
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorItem;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()] = stack;
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack;
            case ANIMAL_ARMOR -> bodyArmorItem = stack;
        }
        onEquipItem(slot, old, stack);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> bodyArmorDropChance = chance;
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorDropChance;
        };
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        setDropChance(slot, 2.0F);
    }

    /**
     * Unlike the public Mob, no enchantment can block a drop here and dropped items keep full
     * durability instead of random wear.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            if (!stack.isEmpty() && (chance > 1.0F || (recentlyHit && random.nextFloat() < chance))) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getBaseExperienceReward() {
        return xpReward;
    }

    // ---- saving
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Each filled slot goes under its own equip_ key with no drop chances, unlike the public
        // Mob's hand and armor lists, so the two save layouts do not read each other.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) tag.put("equip_" + slot.getName(), stack.save(registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            String key = "equip_" + slot.getName();
            if (tag.contains(key, Tag.TAG_COMPOUND)) {
                setItemSlot(slot, ItemStack.parseOptional(registryAccess(), tag.getCompound(key)));
            }
        }
    }
}
