// Stand-in for Minecraft 1.21.1's Entity: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String PERSISTENT_DATA = "NeoForgeData";

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    public int tickCount;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public float fallDistance;
    public boolean isInPowderSnow;
    public boolean wasInPowderSnow;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean silent;
    private boolean glowingTag;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private Pose pose = Pose.STANDING;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity
    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- names
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    /**
     * Unlike the game, which formats the name for the entity's team and adds a hover event and the
     * UUID as insertion text, the plain name is returned.
     */
    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean shouldShowName() {
        return isCustomNameVisible() && hasCustomName();
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    // The stand-in keeps no scoreboard, so no entity is on a team.
    @Nullable
    public PlayerTeam getTeam() {
        return null;
    }

    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- position and motion
    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(getX(), getY() - 0.2, getZ());
    }

    public BlockState getBlockStateOn() {
        return level.getBlockState(getOnPos());
    }

    public BlockState getInBlockState() {
        return level.getBlockState(blockPosition);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        // The game's absMoveTo wraps yRot within 360 degrees and clamps xRot to -90..90; here the
        // angles go to moveTo as given.
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        // Unlike the game, which moves the entity only on a server level and then repositions its
        // riders, this also moves it on the client and leaves passengers where they were.
        moveTo(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 add) {
        setDeltaMovement(deltaMovement.add(add));
    }

    public void push(double x, double y, double z) {
        // The game's push also sets hasImpulse to true; this one only adds to the motion.
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public void push(Entity other) {
        // Unlike the game, no push is skipped for two riders of the same vehicle or for an entity
        // with noPhysics set.
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
            dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
            if (!isVehicle() && isPushable()) push(-dx, 0, -dz);
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0, dz);
        }
    }

    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * ((float) Math.PI / 180F));
        float cos = Mth.cos(getYRot() * ((float) Math.PI / 180F));
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    // Plain movement: the entity goes where it is pushed; a solid block stops it (stepping up one block).
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        double nx = getX() + delta.x;
        double ny = getY() + delta.y;
        double nz = getZ() + delta.z;
        horizontalCollision = false;
        verticalCollision = false;
        if (delta.y < 0 && isSolidAt(getX(), ny, getZ())) {
            ny = Math.floor(ny) + 1.0;
            verticalCollision = true;
            setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
        } else if (delta.y > 0 && isSolidAt(getX(), ny + getBbHeight(), getZ())) {
            ny = getY();
            verticalCollision = true;
        }
        // Unlike the game, which tests the whole bounding box against block shapes and climbs only
        // as high as the entity's step height, single points are tested against full blocks here,
        // so any entity climbs a whole block when the two points above are clear.
        if ((delta.x != 0 || delta.z != 0) && isSolidAt(nx, ny, nz)) {
            if (!isSolidAt(nx, ny + 1.0, nz) && !isSolidAt(getX(), ny + 1.0 + getBbHeight(), getZ())) {
                ny = Math.floor(ny) + 1.0;
            } else {
                nx = getX();
                nz = getZ();
                horizontalCollision = true;
            }
        }
        setPos(nx, ny, nz);
        onGround = isSolidAt(nx, ny - 0.01, nz);
        if (onGround) {
            if (fallDistance > 0) {
                checkFallDamage(delta.y, true, getBlockStateOn(), getOnPos());
            }
        } else if (delta.y < 0) {
            fallDistance -= (float) delta.y;
        }
        checkInsideBlocks();
    }

    // As the game does at the end of a move: each block the entity's box stands in is told the entity is inside it.
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox();
        BlockPos from = BlockPos.containing(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos to = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) state.entityInside(level, pos.immutable(), this);
        }
    }

    private boolean isSolidAt(double x, double y, double z) {
        return level.getBlockState(BlockPos.containing(x, y, z)).blocksMotion();
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // Unlike the game, which calls the landed-on block's fallOn so the block can change
            // the damage, causeFallDamage is called directly with a multiplier of 1.
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        }
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // The game's version passes the fall on to each passenger unless the type is
        // fall-damage-immune; here nothing happens.
        return false;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isFree(double dx, double dy, double dz) {
        // Unlike the game, which also returns false when the moved box holds any liquid, only
        // collision is checked.
        return level.noCollision(this, getBoundingBox().move(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public void setYHeadRot(float rot) {
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYBodyRot(float rot) {
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        // The game interpolates both angles by partialTick; here the current rotation is used for
        // every partialTick.
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * ((float) Math.PI / 180F);
        float y = -yRot * ((float) Math.PI / 180F);
        float cy = Mth.cos(y);
        float sy = Mth.sin(y);
        float cx = Mth.cos(x);
        float sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- size
    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.eyeHeight = dimensions.eyeHeight();
        setPos(getX(), getY(), getZ());
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public double getEyeY() {
        return getY() + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        // The game interpolates between the old and current position; here partialTick is ignored.
        return getEyePosition();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    // ---- flags
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
        // In the game setShiftKeyDown sets only a shared flag and the pose is updated elsewhere;
        // here it also sets the pose, so isCrouching follows the shift key at once.
        setPose(down ? Pose.CROUCHING : Pose.STANDING);
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSteppingCarefully() {
        return isShiftKeyDown();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        // The game reads the swimming shared flag; this stub never reports swimming.
        return false;
    }

    public boolean isInWater() {
        // The game finds water and lava from fluid heights over the whole bounding box, updated
        // each tick; here only the fluid in the block at the feet counts, for isInWater and
        // isInLava alike.
        return level.getFluidState(blockPosition).is(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isInWaterOrRain() {
        return isInWater() || level.isRainingAt(blockPosition);
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition).is(net.minecraft.tags.FluidTags.LAVA);
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return null;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        // The game compares root vehicles, so an entity and its own rider count too; here only two
        // riders of the same direct vehicle do.
        return vehicle != null && vehicle == other.vehicle;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    public boolean canUsePortal(boolean allowPassengers) {
        // The game's canUsePortal refuses a passenger unless allowPassengers is set; this stub
        // tests isVehicle instead.
        return isAlive() && (allowPassengers || !isVehicle());
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- fire and freezing
    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    // ---- passengers
    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(passengers);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Unlike the game, nothing stops an entity from riding one of its own riders, the vehicle
        // is not asked whether it accepts a passenger, and there is no boarding cooldown.
        if (vehicle == this || this.vehicle == vehicle || (!force && !canRide(vehicle))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown();
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    // ---- ticking
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        if (remainingFireTicks > 0 && !level.isClientSide()) {
            if (fireImmune()) {
                // The game clears the fire once this drops below zero; here a fire-immune entity's
                // counter can go negative, as 6 becomes 2 and then -2.
                setRemainingFireTicks(remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !isInLava()) hurt(damageSources().onFire(), 1.0F);
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        // Unlike the game, standing in water does not put the fire out, and lava does not halve
        // fallDistance.
        if (isInLava() && !fireImmune()) {
            igniteForSeconds(15.0F);
            hurt(damageSources().lava(), 4.0F);
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public void playSound(SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void handleEntityEvent(byte id) {
    }

    // ---- damage
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean isInvulnerableTo(DamageSource source) {
        boolean vanilla = isRemoved()
                || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer())
                || (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune())
                || (source.is(net.minecraft.tags.DamageTypeTags.IS_FALL) && type.is(net.minecraft.tags.EntityTypeTags.FALL_DAMAGE_IMMUNE));
        EntityInvulnerabilityCheckEvent event = new EntityInvulnerabilityCheckEvent(this, source, vanilla);
        NeoForge.EVENT_BUS.post(event);
        return event.isInvulnerable();
    }

    public boolean hurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) markHurt();
        return false;
    }

    protected void markHurt() {
        hurtMarked = true;
    }

    public boolean killedEntity(ServerLevel level, LivingEntity killed) {
        return true;
    }

    public void awardKillScore(Entity killed, int score, DamageSource source) {
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    public void thunderHit(ServerLevel level, net.minecraft.world.entity.LightningBolt bolt) {
        if (remainingFireTicks <= 0) igniteForSeconds(8.0F);
        else setRemainingFireTicks(remainingFireTicks + 1);
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    // ---- interaction
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean mayInteract(Level level, BlockPos pos) {
        return true;
    }

    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                hitFluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public void playerTouch(Player player) {
    }

    public ItemStack getPickResult() {
        return ItemStack.EMPTY;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- removal
    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isAddedToLevel() {
        return !isRemoved() && level.getEntity(uuid) == this;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        // The game stops this entity's own riding only for reasons that destroy it (KILLED,
        // DISCARDED); here it always does, so unloading or changing dimension also takes it off
        // its vehicle.
        stopRiding();
    }

    public void onRemovedFromLevel() {
    }

    protected void removeAfterChangingDimensions() {
        setRemoved(RemovalReason.CHANGED_DIMENSION);
    }

    public void restoreFrom(Entity original) {
        CompoundTag tag = original.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    // ---- saving
    public boolean save(CompoundTag tag) {
        if (isPassenger() || !shouldBeSaved()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    @Nullable
    public final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Unlike the game, riders are not written under Passengers, so saving a vehicle drops
        // them.
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // The game stores the name as JSON text; only the plain string is kept here and read back
        // as a literal, so styles and translations are lost.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put(PERSISTENT_DATA, persistentData.copy());
        CompoundTag attachments = serializeAttachments(level.registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        // The game zeroes any saved motion component larger than 10 and clamps the position to the
        // world limits; here the values are taken as saved.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rot.size() == 2) {
            setYRot(rot.getFloat(0));
            setXRot(rot.getFloat(1));
        }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName", Tag.TAG_STRING) ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        ticksFrozen = tag.getInt("TicksFrozen");
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains(PERSISTENT_DATA, Tag.TAG_COMPOUND)) persistentData = tag.getCompound(PERSISTENT_DATA).copy();
        if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) deserializeAttachments(level.registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    protected static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
