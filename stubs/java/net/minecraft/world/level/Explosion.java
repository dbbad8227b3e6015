// Stand-in for Minecraft 1.21.1's Explosion: plain, breaks blocks in its radius and hurts and pushes the entities near it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private static final ExplosionDamageCalculator DEFAULT_CALCULATOR = new ExplosionDamageCalculator();
    private final Level level;
    @Nullable
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final RandomSource random = RandomSource.create();
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.z = z;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource == null ? level.damageSources().explosion(source, getIndirectSourceEntity(source)) : damageSource;
        this.damageCalculator = calculator == null ? DEFAULT_CALCULATOR : calculator;
    }

    // Share of sample points of the entity's box that see the centre with no block in between.
    public static float getSeenPercent(Vec3 centre, Entity entity) {
        AABB box = entity.getBoundingBox();
        int seen = 0, total = 0;
        // A fixed 3 by 3 by 3 grid of 27 points here; the game spaces its sample points by the
        // box's size.
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                for (int k = 0; k <= 2; k++) {
                    Vec3 p = new Vec3(box.minX + box.getXsize() * i / 2.0, box.minY + box.getYsize() * j / 2.0, box.minZ + box.getZsize() * k / 2.0);
                    ClipContext ctx = new ClipContext(p, centre, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
                    if (entity.level().clip(ctx).getType() == HitResult.Type.MISS) seen++;
                    total++;
                }
            }
        }
        return (float) seen / total;
    }

    // Picks the blocks to break and hurts the entities in reach, after NeoForge's Detonate event.
    public void explode() {
        if (interactsWithBlocks()) {
            int r = (int) Math.ceil(radius);
            BlockPos centre = BlockPos.containing(x, y, z);
            // Each block in the radius gets its own random power, less distance and resistance;
            // the game casts rays that weaken through each block passed, so here strong blocks
            // shield nothing behind them.
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
                double distance = Math.sqrt(pos.distToCenterSqr(x, y, z));
                if (distance > radius) continue;
                BlockState state = level.getBlockState(pos);
                FluidState fluid = level.getFluidState(pos);
                Optional<Float> resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid);
                if (resistance.isEmpty()) continue;
                float power = radius * (0.7F + random.nextFloat() * 0.6F) - (float) distance - (resistance.get() + 0.3F) * 0.3F;
                if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) toBlow.add(pos.immutable());
            }
        }
        float reach = radius * 2.0F;
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        List<Entity> entities = level.getEntities(source, area);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 centre = center();
        for (Entity entity : entities) {
            double dist = Math.sqrt(entity.distanceToSqr(centre)) / reach;
            if (dist > 1.0) continue;
            // Pushes from the centre toward the entity's feet; the game aims at the eyes for all
            // but primed TNT.
            Vec3 push = entity.position().subtract(centre);
            if (push.length() < 1.0E-4) continue;
            if (damageCalculator.shouldDamageEntity(this, entity)) {
                entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            }
            double strength = (1.0 - dist) * getSeenPercent(centre, entity) * damageCalculator.getKnockbackMultiplier(entity);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push.normalize().scale(strength)));
        }
    }

    // Breaks the chosen blocks (with drops, fewer when decaying) and sets fires if asked.
    public void finalizeExplosion(boolean spawnParticles) {
        if (interactsWithBlocks() && !level.isClientSide) {
            for (BlockPos pos : toBlow) {
                if (level.getBlockState(pos).isAir()) continue;
                boolean drop = blockInteraction == BlockInteraction.DESTROY
                        || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY && random.nextFloat() < 1.0F / radius;
                level.destroyBlock(pos, drop, source);
            }
        }
        if (fire && !level.isClientSide) {
            for (BlockPos pos : toBlow) {
                if (random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
                }
            }
        }
    }

    public boolean interactsWithBlocks() {
        // TRIGGER_BLOCK touches no blocks here; in the game every interaction but KEEP does.
        return blockInteraction != BlockInteraction.KEEP && blockInteraction != BlockInteraction.TRIGGER_BLOCK;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public void clearToBlow() {
        toBlow.clear();
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        return getIndirectSourceEntity(source);
    }

    @Nullable
    private static LivingEntity getIndirectSourceEntity(@Nullable Entity source) {
        // Unlike the game, a primed TNT's owner is not returned.
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
