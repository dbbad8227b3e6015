// Stand-in for Minecraft 1.21.1's Player: plain, only what Sydaza calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int enchantmentSeed;
    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns = createItemCooldowns();
    protected int attackStrengthTicker;
    public int takeXpDelay;
    @Nullable
    private Component displayName;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft also gives players attributes such as sneaking speed and sweeping damage
        // ratio, which this stub does not add.
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SUBMERGED_MINING_SPEED);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean isLocalPlayer() {
        return false;
    }

    // ---- ticking
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        noPhysics = isSpectator();
        super.tick();
        attackStrengthTicker++;
        if (!level().isClientSide() && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        if (!level().isClientSide()) foodData.tick(this);
        cooldowns.tick();
        inventory.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        if (takeXpDelay > 0) takeXpDelay--;
        super.aiStep();
        if (getHealth() > 0.0F && !isSpectator()) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                e.playerTouch(this);
            }
        }
    }

    // ---- identity
    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    @Override
    public Component getDisplayName() {
        // Minecraft also wraps the name in team prefix, suffix and colour and adds hover and click
        // events; this stub returns only the event's name.
        if (displayName == null) {
            displayName = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
        }
        return displayName;
    }

    public void refreshDisplayName() {
        displayName = null;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    // ---- inventory and abilities
    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public void onUpdateAbilities() {
    }

    @Override
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        foodData.eat(properties);
        ItemStack left = super.eat(level, food, properties);
        // What the food leaves behind (a bowl, a bottle): in the hand when it was the last one, else in the inventory.
        if (properties.usingConvertsTo().isPresent() && !hasInfiniteMaterials()) {
            if (left.isEmpty()) return properties.usingConvertsTo().get().copy();
            if (!level.isClientSide()) getInventory().add(properties.usingConvertsTo().get().copy());
        }
        return left;
    }

    public float getLuck() {
        return (float) getAttributeValue(Attributes.LUCK);
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public boolean mayInteract(Level level, BlockPos pos) {
        return level.mayInteract(this, pos);
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        // Minecraft lets a player who may not build still place with an item whose adventure-mode
        // rules allow the target block; this stub ignores the item, position and face.
        return abilities.mayBuild;
    }

    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        if (!gameType.isBlockPlacingRestricted()) return false;
        if (gameType == GameType.SPECTATOR) return true;
        // Minecraft also allows the action when the main-hand item's adventure-mode rules permit
        // breaking that block; this stub only looks at mayBuild.
        return !mayBuild();
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double range = blockInteractionRange() + buffer;
        // Minecraft measures from the eyes to the nearest point of the block's box, not to its
        // centre, so this stub can refuse blocks Minecraft would allow.
        return getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) < range * range;
    }

    public boolean canInteractWithEntity(Entity entity, double buffer) {
        double range = entityInteractionRange() + buffer;
        // Minecraft measures to the nearest point of the entity's bounding box; this stub measures
        // to the entity's position at its feet, so large or tall entities can fall out of range
        // here.
        return getEyePosition().distanceToSqr(entity.position()) < range * range;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
                else inventory.offhand.set(0, stack);
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> {
            }
        }
        onEquipItem(slot, old, stack);
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public HumanoidArm getMainArm() {
        // Minecraft reads the main arm from the player's synced data, so it can be left; this stub
        // always answers right.
        return HumanoidArm.RIGHT;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        if (dropAround) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3));
        }
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public boolean hasContainerOpen() {
        return containerMenu != inventoryMenu;
    }

    // ---- experience
    public void giveExperiencePoints(int points) {
        // Minecraft also raises the player's score by the points given, which this stub does not.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + points, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // Minecraft plays the level-up sound here on each fifth level gained; this stub only
        // changes the numbers.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = random.nextInt();
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed;
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    @Override
    protected int getBaseExperienceReward() {
        return !level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY) && !isSpectator()
                ? Math.min(experienceLevel * 7, 100) : 0;
    }

    @Override
    protected boolean isAlwaysExperienceDropper() {
        return true;
    }

    // ---- stats and food
    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void awardStat(ResourceLocation stat) {
        awardStat(Stats.CUSTOM.get(stat));
    }

    public void awardStat(ResourceLocation stat, int amount) {
        awardStat(Stats.CUSTOM.get(stat), amount);
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    // ---- breaking blocks
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        float speed = inventory.getDestroySpeed(state);
        if (speed > 1.0F) speed += (float) getAttributeValue(Attributes.MINING_EFFICIENCY);
        if (MobEffectUtil.hasDigSpeed(this)) speed *= 1.0F + (MobEffectUtil.getDigSpeedAmplification(this) + 1) * 0.2F;
        MobEffectInstance fatigue = getEffect(MobEffects.DIG_SLOWDOWN);
        if (fatigue != null) {
            speed *= switch (fatigue.getAmplifier()) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 8.1E-4F;
            };
        }
        speed *= (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        if (isEyeInWater()) speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        if (!onGround()) speed /= 5.0F;
        speed = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos)).getNewSpeed();
        return speed;
    }

    private boolean isEyeInWater() {
        return isUnderWater();
    }

    // ---- combat and interaction
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        // Unlike Minecraft, this stub has no sweeping attack and plays no attack sounds or
        // critical-hit particles.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        DamageSource source = damageSources().playerAttack(this);
        if (level() instanceof ServerLevel server) damage = EnchantmentHelper.modifyDamage(server, weapon, target, source, damage);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        boolean vanillaCrit = strength > 0.9F && fallDistance > 0.0F && !onGround() && !isPassenger() && target instanceof LivingEntity;
        CriticalHitEvent crit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, 1.5F, vanillaCrit));
        if (crit.isCriticalHit()) damage *= crit.getDamageMultiplier();
        Vec3 motion = target.getDeltaMovement();
        if (!target.hurt(source, damage)) {
            resetAttackStrengthTicker();
            return;
        }
        // In Minecraft the sprint bonus needs a near-full attack charge; here any hit while
        // sprinting adds it.
        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (isSprinting() ? 1.0F : 0.0F);
        if (knockback > 0 && target instanceof LivingEntity living) {
            living.knockback(knockback * 0.5F, Mth.sin(getYRot() * ((float) Math.PI / 180F)), -Mth.cos(getYRot() * ((float) Math.PI / 180F)));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        setLastHurtMob(target);
        if (target instanceof LivingEntity living) weapon.hurtEnemy(living, this);
        if (level() instanceof ServerLevel server) EnchantmentHelper.doPostAttackEffects(server, target, source);
        causeFoodExhaustion(0.1F);
        // NeoForge resets the attack strength last, so the attack events still read it.
        resetAttackStrengthTicker();
    }

    // Posts PlayerInteractEvent.EntityInteract, then lets the entity (and the held item) react, as the game does.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Minecraft opens the target's menu for a spectator when the target provides one; this
        // stub only returns PASS.
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        ItemStack copy = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < copy.getCount()) stack.setCount(copy.getCount());
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            InteractionResult itemResult = stack.interactLivingEntity(this, living, hand);
            if (itemResult.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        noActionTime = 0;
        if (isDeadOrDying()) return false;
        if (source.scalesWithDifficulty()) {
            Difficulty difficulty = level().getDifficulty();
            if (difficulty == Difficulty.PEACEFUL) amount = 0.0F;
            if (difficulty == Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            if (difficulty == Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !abilities.invulnerable && super.canBeSeenAsEnemy();
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // Minecraft first destroys items with the curse of vanishing; this stub drops everything.
        if (!level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public boolean isPushable() {
        return !abilities.flying && super.isPushable();
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    // ---- saving
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Minecraft also saves the score, shoulder entities and last death location, among others;
        // this stub writes only the fields below.
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putInt("XpSeed", enchantmentSeed);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
        tag.put("EnderItems", enderChestInventory.createTag(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        enchantmentSeed = tag.getInt("XpSeed");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
        if (tag.contains("EnderItems", Tag.TAG_LIST)) enderChestInventory.fromTag(tag.getList("EnderItems", Tag.TAG_COMPOUND), registryAccess());
    }
}
