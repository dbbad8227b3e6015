package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.common.FireflyJarItem;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.creatures.FireflyColor;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;

/**
 * Le Luciole — a flying, invulnerable firefly steered by a
 * {@link FlyingMoveControl}. On the server it keeps a light block at its
 * position.
 *
 * <p>A wild firefly can be caught in a jar and bred with food. An owned
 * firefly hovers near its owner, is retired when its owner's generation
 * changes, and fades after its owner has been absent for a while.</p>
 */
public class FireflyEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(FireflyEntity.class, EntityDataSerializers.INT);

    private UUID owner;
    private BlockPos lightPos;
    private int orphanTicks;
    private int loveTicks;
    private FireflyColor loveColor = FireflyColor.NATURELLE;
    private int breedCooldown;

    /**
     * 18 is the vanilla block-update flag pair 2 + 16: send the change to clients but skip
     * neighbour shape updates. The same flags are used to place and to clear the light.
     */
    private static final int LIGHT_FLAGS = 18;
    // In love, a firefly loiters close to a partner before mating.
    private static final int LOVE_TICKS = 600;
    // After breeding, a firefly settles a while before it can mate again.
    private static final int BREED_COOLDOWN = 6000;
    // A pair within a crowd this large pairs off without reproducing.
    private static final int CROWD_LIMIT = 12;
    // Player persistent-data key holding the current generation of owned
    // fireflies; an owned firefly of an older generation is discarded.
    public static final String GENERATION_KEY = "sydaza_firefly_generation";
    private int generation;

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.FIREFLY_AMBIENT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240; // a rare, gentle chirrup
    }

    public FireflyEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Max turn of 20 degrees per tick; true lets the firefly hover in place, which the goals
        // rely on when no target is wanted.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        // Invulnerable, so only discard() removes it, and every removal path goes through
        // remove(), which clears the light block.
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.FLYING_SPEED, 0.5)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The colour syncs to the client so its spark renders the right hue.
        builder.define(DATA_COLOR, 0);
    }

    public FireflyColor getColor() {
        return FireflyColor.byId(this.entityData.get(DATA_COLOR));
    }

    public void setColor(FireflyColor color) {
        // The colour is stored by ordinal here and in the save tag, so reordering FireflyColor
        // recolours existing fireflies.
        this.entityData.set(DATA_COLOR, color.ordinal());
    }

    /**
     * A rare colour by where the firefly is born. Most spawns keep the
     * default colour; the rarer glows come only from particular caves or
     * from deep spots near lava.
     */
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        BlockPos pos = this.blockPosition();
        // One roll serves every branch, and the first matching place wins: a glowing cavern is
        // checked before the lush caves and the deep dark.
        float roll = this.random.nextFloat();
        if (com.sydaza.sydaza.creatures.CreatureSpawnRules.isGlowingCavern(level, pos)) {
            // a cyan-lit cavern also draws the naturelle — split them evenly
            setColor(roll < 0.5F ? FireflyColor.CYAN : FireflyColor.NATURELLE);
        } else if (level.getBiome(pos).is(net.minecraft.world.level.biome.Biomes.LUSH_CAVES)) {
            setColor(roll < 0.4F ? FireflyColor.VERTE : FireflyColor.NATURELLE);
        } else if (level.getBiome(pos).is(net.minecraft.world.level.biome.Biomes.DEEP_DARK)) {
            setColor(roll < 0.25F ? FireflyColor.VIOLETTE : FireflyColor.NATURELLE);
        } else if (pos.getY() < -30 && roll < 0.3F
                && com.sydaza.sydaza.creatures.CreatureSpawnRules.lavaNearby(level, pos, 4, 2)) {
            setColor(FireflyColor.ORANGE); // the warm underworld within
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }


    /** Right-click with an empty jar catches the firefly into it. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.is(ModGear.EMPTY_JAR.get())) {
            if (this.owner != null) {
                return InteractionResult.PASS; // an owned firefly can't be bottled
            }
            if (!this.level().isClientSide) {
                // The caught firefly leaves the world; the jar carries its colour.
                this.discard();

                this.level().playSound(null, player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.BOTTLE_FILL,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
                ItemStack jar = FireflyJarItem.jarWithColor(getColor());
                // In creative the empty jar is kept.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                // With a full inventory, the filled jar drops at the player's feet.
                if (!player.getInventory().add(jar)) {
                    player.drop(jar, false);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        // An accepted treat puts the firefly in love, remembering the colour
        // of the food it was given.
        FireflyColor food = FireflyColor.fromFood(held);
        if (food == null) {
            return super.mobInteract(player, hand);
        }
        // Food is only eaten when the firefly is neither already in love nor cooling down.
        // Otherwise the click passes and nothing is consumed.
        if (loveTicks <= 0 && breedCooldown <= 0) {
            if (this.level() instanceof ServerLevel level) {
                held.consume(1, player);
                this.loveTicks = LOVE_TICKS;
                this.loveColor = food;
                level.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 0.3, this.getZ(), 3, 0.2, 0.2, 0.2, 0.0);
                level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.8F, 1.6F);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    public boolean isInLove() {
        return this.loveTicks > 0;
    }

    /**
     * Mating: two fed fireflies close together pair, and a new firefly
     * carrying one parent's food colour appears between them.
     */
    private void tickLove(ServerLevel level) {
        // The cooldown runs down every server tick, even out of love. 6000 ticks is five minutes
        // at 20 ticks a second; LOVE_TICKS of 600 is thirty seconds.
        if (this.breedCooldown > 0) {
            this.breedCooldown--;
        }
        if (this.loveTicks <= 0) {
            return;
        }
        this.loveTicks--;
        if (this.tickCount % 10 == 0) {
            level.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 0.3, this.getZ(), 1, 0.15, 0.15, 0.15, 0.0);
        }
        FireflyEntity mate = findMate();
        // Only the firefly with the lower entity id acts, so a pair that both see each other
        // breeds once, not twice. 1.5 is a squared distance, so they must be within about 1.22
        // blocks.
        if (mate == null || this.getId() > mate.getId() || this.distanceToSqr(mate) > 1.5) {
            return;
        }
        // Pair: both leave love and start their cooldown.
        this.loveTicks = 0;
        mate.loveTicks = 0;
        this.breedCooldown = BREED_COOLDOWN;
        mate.breedCooldown = BREED_COOLDOWN;
        // The count includes both parents, in a box reaching 16 blocks around this one. Twelve or
        // more means no baby.
        if (level.getEntitiesOfClass(FireflyEntity.class, this.getBoundingBox().inflate(16))
                .size() >= CROWD_LIMIT) {
            return; // a full swarm — they gather without reproducing
        }
        FireflyEntity baby = ModEntities.FIREFLY.get().create(level);
        if (baby == null) {
            return;
        }
        // The baby appears at the midpoint of the two parents, with a random yaw.
        baby.moveTo((this.getX() + mate.getX()) / 2, (this.getY() + mate.getY()) / 2,
                (this.getZ() + mate.getZ()) / 2, this.random.nextFloat() * 360, 0);
        // The kid catches one parent's spark — drawn from the food each loved.
        baby.setColor(this.random.nextBoolean() ? this.loveColor : mate.loveColor);
        level.addFreshEntity(baby);
        level.sendParticles(com.sydaza.sydaza.creatures.CreatureBlocks.spark(baby.getColor()),
                baby.getX(), baby.getY() + 0.1, baby.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        level.sendParticles(ParticleTypes.HEART, baby.getX(), baby.getY() + 0.3, baby.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
        level.playSound(null, baby.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 1.0F, 1.8F);
        // A birth drops 1 to 3 experience points.
        level.addFreshEntity(new ExperienceOrb(level, baby.getX(), baby.getY(), baby.getZ(), 1 + this.random.nextInt(3)));
    }

    private @Nullable FireflyEntity findMate() {
        FireflyEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The search covers 8 blocks around this firefly, excludes itself, and only keeps
        // fireflies currently in love. Owned ones are not filtered out.
        for (FireflyEntity other : this.level().getEntitiesOfClass(FireflyEntity.class,
                this.getBoundingBox().inflate(8), f -> f != this && f.isInLove())) {
            double dist = this.distanceToSqr(other);
            if (dist < bestDist) {
                bestDist = dist;
                best = other;
            }
        }
        return best;
    }

    public void setOwner(Player player) {
        this.owner = player.getUUID();
    }

    public UUID getOwnerId() {
        return this.owner;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    /** Increments and returns the player's firefly generation, stored in their persistent data. */
    public static int nextGeneration(Player player) {
        net.minecraft.nbt.CompoundTag tag = player.getPersistentData();
        // getInt gives 0 for a missing key, so the first call returns 1.
        int serial = tag.getInt(GENERATION_KEY) + 1;
        tag.putInt(GENERATION_KEY, serial);
        return serial;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        // All three goals claim MOVE, so only one runs at a time. Seeking a mate outranks hovering
        // near the owner, which outranks wandering.
        this.goalSelector.addGoal(0, new SeekMateGoal());
        this.goalSelector.addGoal(1, new HoverNearOwnerGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
    }

    /** Fireflies are spectators — they never collide with other mobs. */
    @Override
    public boolean isPushable() { return false; }
    @Override
    protected void pushEntities() { }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Only a wild firefly may despawn; an owned one persists.
        return this.owner == null;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            // Client: trail a coloured spark; the glow itself comes from the
            // server-side light block.
            if (this.tickCount % 4 == 0) {
                this.level().addParticle(
                        com.sydaza.sydaza.creatures.CreatureBlocks.spark(getColor()),
                        this.getX() + this.random.nextGaussian() * 0.15,
                        this.getY() + 0.1 + this.random.nextGaussian() * 0.15,
                        this.getZ() + this.random.nextGaussian() * 0.15,
                        this.random.nextGaussian() * 0.01,
                        this.random.nextGaussian() * 0.01,
                        this.random.nextGaussian() * 0.01);
            }
            return;
        }
        if (!(this.level() instanceof ServerLevel level)) return;

        // An owned firefly fades once its owner has been absent from this
        // level for a while.
        Player owning = this.owner == null ? null : level.getPlayerByUUID(this.owner);
        // The counter only grows while an owner is set and missing from this level. Any tick with
        // the owner present, or with no owner, resets it. More than 200 ticks, about ten seconds,
        // discards the firefly.
        this.orphanTicks = (this.owner != null && owning == null) ? this.orphanTicks + 1 : 0;
        if (this.orphanTicks > 200) {
            this.discard();
            return;
        }
        // A newer generation on the owner retires this firefly.
        if (owning != null && this.tickCount % 20 == 0
                && owning.getPersistentData().getInt(GENERATION_KEY) != this.generation) {
            this.discard();
            return;
        }
        // Love and light only run once the firefly is known to stay.
        tickLove(level);
        // The light follows every 5 ticks, not every tick.
        if (this.tickCount % 5 == 0) {
            moveLight(level, this.blockPosition());
        }
    }

    /** Move the light block to the firefly's position. */
    private void moveLight(ServerLevel level, BlockPos pos) {
        if (!mayLight(level, pos)) {
            // Not allowed to light here — take the old light away.
            clearLight(level);
            return;
        }
        // Keep the light where it is while it still sits within a block of the
        // firefly, so a hovering firefly isn't rewriting blocks constantly.
        // Only move the light once it has drifted further away, or the
        // remembered spot was disturbed.
        if (this.lightPos != null
                && Math.abs(pos.getX() - lightPos.getX()) <= 1
                && Math.abs(pos.getY() - lightPos.getY()) <= 1
                && Math.abs(pos.getZ() - lightPos.getZ()) <= 1
                && level.getBlockState(lightPos).is(Blocks.LIGHT)) {
            return;
        }
        // The old light goes first. If the new spot is not air, for example water or leaves, the
        // firefly is left with no light and lightPos stays null.
        clearLight(level);
        if (level.getBlockState(pos).isAir()) {
            level.setBlock(pos, Blocks.LIGHT.defaultBlockState()
                    .setValue(LightBlock.LEVEL, this.owner == null ? 9 : 13), LIGHT_FLAGS);
            this.lightPos = pos;
        }
    }

    /**
     * Whether this firefly may place or move its light block. A wild
     * firefly (no owner) needs the world to allow mob griefing. An owned
     * one needs its owner present in this level with build rights at that
     * spot; otherwise the caller clears the old light.
     */
    private boolean mayLight(ServerLevel level, BlockPos pos) {
        if (this.owner == null) {
            return net.neoforged.neoforge.event.EventHooks.canEntityGrief(level, this);
        }
        Player owning = level.getPlayerByUUID(this.owner);
        return owning != null && owning.mayBuild() && level.mayInteract(owning, pos);
    }

    private void clearLight(ServerLevel level) {
        // Only a block that is still a light is removed, so a block placed over the old spot is
        // left alone.
        if (this.lightPos != null && level.getBlockState(this.lightPos).is(Blocks.LIGHT)) {
            level.setBlock(this.lightPos, Blocks.AIR.defaultBlockState(), LIGHT_FLAGS);
        }
        // lightPos is forgotten even when nothing was removed.
        this.lightPos = null;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clear the light block on removal so it isn't left behind in the world.
        if (this.level() instanceof ServerLevel level) {
            clearLight(level);
        }
        super.remove(reason);
    }

    @Override
    protected void removeAfterChangingDimensions() {
        // Clear the light in the old level while lightPos still holds its
        // coordinates there.
        if (this.level() instanceof ServerLevel level) {
            clearLight(level);
        }
        super.removeAfterChangingDimensions();
    }

    @Override
    public void restoreFrom(net.minecraft.world.entity.Entity original) {
        super.restoreFrom(original);
        // The destination world has no light block at the origin's
        // coordinates; moveLight places a fresh one here.
        this.lightPos = null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("FireflyColor", getColor().ordinal());
        tag.putInt("FireflyBreedCooldown", this.breedCooldown);
        if (this.lightPos != null) {
            // The position is packed into one long and unpacked with BlockPos.of on load.
            tag.putLong("FireflyLight", this.lightPos.asLong());
        }
        if (this.owner != null) {
            tag.putUUID("FireflyOwner", this.owner);
            // The generation is only saved for an owned firefly. A wild one reads it back as 0.
            tag.putInt("FireflyGeneration", this.generation);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.owner = tag.hasUUID("FireflyOwner") ? tag.getUUID("FireflyOwner") : null;
        this.generation = tag.getInt("FireflyGeneration");
        setColor(FireflyColor.byId(tag.getInt("FireflyColor")));
        this.breedCooldown = tag.getInt("FireflyBreedCooldown");
        // Re-adopt the saved light block so it can be moved or cleared later.
        this.lightPos = tag.contains("FireflyLight") ? BlockPos.of(tag.getLong("FireflyLight")) : null;
    }

    /**
     * A wild firefly in love flies towards the nearest partner in love.
     */
    private class SeekMateGoal extends Goal {
        private FireflyEntity mate;

        SeekMateGoal() {
            // MOVE only, so looking and other flag-free goals can still run.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (FireflyEntity.this.owner != null || !FireflyEntity.this.isInLove()) {
                return false;
            }
            // The mate is chosen once here and followed until it dies or leaves love.
            this.mate = FireflyEntity.this.findMate();
            return this.mate != null;
        }

        @Override
        public boolean canContinueToUse() {
            return FireflyEntity.this.owner == null && FireflyEntity.this.isInLove()
                    && this.mate != null && this.mate.isAlive() && this.mate.isInLove();
        }

        @Override
        public void stop() {
            this.mate = null;
        }

        @Override
        public void tick() {
            if (this.mate != null) {
                FireflyEntity.this.getMoveControl().setWantedPosition(
                        this.mate.getX(), this.mate.getY() + 0.1, this.mate.getZ(), 1.0);
            }
        }
    }

    /**
     * Keeps an owned firefly hovering near its owner's shoulder.
     */
    private class HoverNearOwnerGoal extends Goal {
        HoverNearOwnerGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        private Player master() {
            return FireflyEntity.this.owner == null ? null
                    : FireflyEntity.this.level().getPlayerByUUID(FireflyEntity.this.owner);
        }

        @Override
        public boolean canUse() {
            Player master = master();
            // Hovering starts beyond 3 blocks (9 squared) and keeps going until within about 1.41
            // blocks (2 squared). The gap stops the goal flickering on and off at one distance.
            return master != null && FireflyEntity.this.distanceToSqr(master) > 9.0;
        }

        @Override
        public boolean canContinueToUse() {
            Player master = master();
            return master != null && FireflyEntity.this.distanceToSqr(master) > 2.0;
        }

        @Override
        public void tick() {
            Player master = master();
            if (master == null) {
                return;
            }
            // 400 is 20 blocks squared.
            if (FireflyEntity.this.distanceToSqr(master) > 400.0) {
                // Too far to fly to the owner: snap to just above their eyes.
                FireflyEntity.this.teleportTo(master.getX(),
                        master.getEyeY() + 0.4, master.getZ());
                return;
            }
            // Orbit beside the shoulder.
            double rad = Math.toRadians(master.getYRot() + 60);
            FireflyEntity.this.getMoveControl().setWantedPosition(
                    master.getX() - Math.sin(rad) * 1.2,
                    master.getEyeY() + 0.5,
                    master.getZ() + Math.cos(rad) * 1.2, 1.4);
        }
    }
}
