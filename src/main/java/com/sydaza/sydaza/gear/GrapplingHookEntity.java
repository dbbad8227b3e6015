package com.sydaza.sydaza.gear;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * La tête du grappin. Se tire comme un projectile ; si elle ancre dans un bloc, elle reste fichée
 * et tire son propriétaire vers elle.
 */
public class GrapplingHookEntity extends Projectile {

    /**
     * Synced so the client learns of the latch: onHitBlock sets it only on the server, and the
     * client's tickLatched (and so the pull) depends on it.
     */
    private static final EntityDataAccessor<Boolean> LATCHED =
            SynchedEntityData.defineId(GrapplingHookEntity.class, EntityDataSerializers.BOOLEAN);

    /* Vol : au-delà de ce nombre de ticks sans accroche, le grappin est retiré. */
    private static final int MAX_FLIGHT_TICKS = 30;
    /* Accroché : le grappin se relâche seul après quatre secondes ou si son bloc disparaît. */
    private static final int MAX_PULL_TICKS = 80;
    /**
     * Distance in blocks from the owner's torso to the hook. Below it, the server releases the
     * hook and the client brakes instead of pulling.
     */
    private static final double ARRIVED = 1.6;

    /**
     * Counted only on the server while latched. It is pre-incremented, so the hook lets go on the
     * 81st latched tick.
     */
    private int pullTicks;
    /**
     * Set only on the server, so the check for a vanished block runs there alone.
     */
    @Nullable private BlockPos anchor;

    public GrapplingHookEntity(EntityType<? extends GrapplingHookEntity> type, Level level) {
        super(type, level);
    }

    public GrapplingHookEntity(Level level, Player owner) {
        this(GearEntities.GRAPPLING_HOOK.get(), level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LATCHED, false);
    }

    public boolean isLatched() {
        return this.entityData.get(LATCHED);
    }

    @Nullable
    public Player playerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    /** Le premier grappin vivant de ce joueur dans les environs, s'il y en a un. */
    @Nullable
    static GrapplingHookEntity of(Player player) {
        List<GrapplingHookEntity> mine = player.level().getEntitiesOfClass(GrapplingHookEntity.class,
                player.getBoundingBox().inflate(32D),
                hook -> hook.isAlive() && hook.getOwner() == player);
        return mine.isEmpty() ? null : mine.get(0);
    }

    /** La main qui tient encore le grappin du lanceur. */
    @Nullable
    private static InteractionHand handHolding(Player player) {
        if (player.getMainHandItem().getItem() instanceof GrapplingHookItem) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getOffhandItem().getItem() instanceof GrapplingHookItem) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        Player owner = playerOwner();

        // The server drops the hook if the owner is gone, dead, in another level, beyond 30 blocks
        // or no longer holds a hook item in either hand. A client with no owner does nothing.
        if (!this.level().isClientSide) {
            if (owner == null || !owner.isAlive() || owner.level() != level()
                    || handHolding(owner) == null
                    || distanceTo(owner) > 30D) {
                // Le lanceur ne tient plus le grappin ou s'est trop éloigné : on le retire.
                discard();
                return;
            }
        } else if (owner == null) {
            return;
        }

        if (isLatched()) {
            tickLatched(owner);
        } else {
            tickFlight(owner);
        }
    }

    private void tickFlight(Player owner) {
        Vec3 motion = getDeltaMovement();
        // The hit is tested along this tick's motion before the hook moves, so a fast hook cannot
        // step through a block.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS
                && !EventHooks.onProjectileImpact(this, hit)) {
            hitTargetOrDeflectSelf(hit);
            // On the client, onHitBlock zeroes the motion but LATCHED has not synced yet. The
            // zero-length test stops the move this tick.
            if (isRemoved() || isLatched() || getDeltaMovement().lengthSqr() == 0D) {
                return;
            }
        }

        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        updateRotation();
        // Drag of 1% per tick, then gravity of 0.03 from getDefaultGravity.
        setDeltaMovement(motion.scale(0.99D));
        applyGravity();

        // The flight limit is 30 ticks or 24 blocks, tighter than the 30 blocks checked in tick.
        if (!this.level().isClientSide && (this.tickCount > MAX_FLIGHT_TICKS
                || distanceTo(owner) > 24D)) {
            discard();
        }
    }

    private void tickLatched(Player owner) {
        setDeltaMovement(Vec3.ZERO);
        /* Du torse du lanceur vers le grappin, puisque la traction vise le buste. */
        Vec3 toHook = position().subtract(owner.position().add(0D, owner.getBbHeight() * 0.5D, 0D));

        if (!this.level().isClientSide) {
            // Reset on every latched tick so the landing after a pull does no fall damage.
            owner.fallDistance = 0F;
            if ((anchor != null && level().getBlockState(anchor).isAir())
                    || ++pullTicks > MAX_PULL_TICKS
                    || owner.isShiftKeyDown() /* accroupissement : on décroche */
                    || toHook.length() < ARRIVED) {
                discard();
            }
            return;
        }

        // The pull runs only on the client that controls this player, where that player's motion
        // is applied.
        if (owner.isLocalPlayer() && !owner.isShiftKeyDown()) {
            pull(owner, toHook);
        }
    }

    /**
     * Traction douce : la vitesse croît avec la distance, mais reste plafonnée ;
     * tout près du point, le joueur est freiné.
     */
    private static void pull(Player owner, Vec3 toHook) {
        double distance = toHook.length();
        if (distance < ARRIVED) {
            owner.setDeltaMovement(owner.getDeltaMovement().scale(0.3D)); // freinage en approchant
            return;
        }
        // Speed grows by 0.06 per block from 0.35. At 5 blocks it is 0.65, and the 1.15 cap is
        // reached from about 13.3 blocks.
        double speed = Math.min(1.15D, 0.35D + distance * 0.06D);
        // Scaling by speed/distance gives a vector of length speed toward the hook. Distance is at
        // least ARRIVED here, so there is no division by zero.
        Vec3 velocity = toHook.scale(speed / distance);
        /* Un léger soulèvement vers le haut. */
        owner.setDeltaMovement(velocity.x, velocity.y + 0.08D, velocity.z);
        owner.fallDistance = 0F;
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 motion = getDeltaMovement();
        Vec3 at = result.getLocation();
        // A near-zero motion is not normalized, which avoids a NaN position.
        if (motion.lengthSqr() > 1.0E-6D) {
            at = at.subtract(motion.normalize().scale(0.1D)); // la pointe reste à la surface
        }
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);

        // The client only snaps the hook in place. Latching, sound and wear happen on the server.
        if (this.level().isClientSide) {
            return;
        }
        this.anchor = result.getBlockPos();
        this.entityData.set(LATCHED, true);
        level().playSound(null, blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.0F, 0.8F);

        /* Le grappin s'abîme à l'ancrage. */
        Player owner = playerOwner();
        if (owner != null) {
            InteractionHand hand = handHolding(owner);
            // Creative players take no wear. Otherwise the held hook loses one point per
            // anchoring.
            if (hand != null && !owner.getAbilities().instabuild) {
                ItemStack hook = owner.getItemInHand(hand);
                hook.hurtAndBreak(1, owner, LivingEntity.getSlotForHand(hand));
            }
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        /* Sur une entité, le grappin ne s'ancre pas : il disparaît. */
        if (!this.level().isClientSide) {
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The thrower is excluded, so the hook cannot hit the player it starts beside.
        return super.canHitEntity(target) && target != getOwner();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // jamais sauvegardé avec le monde
    }
}
