// Stand-in for Minecraft 1.21.1's ExplosionDamageCalculator: plain, only what Sydaza calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ExplosionDamageCalculator {
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
        return state.isAir() && fluid.isEmpty() ? Optional.empty() : Optional.of(state.getBlock().getExplosionResistance());
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    // Full damage at the centre falling to none at twice the radius, scaled by how much of the entity is exposed.
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        float reach = explosion.radius() * 2.0F;
        Vec3 centre = explosion.center();
        double distance = Math.sqrt(entity.distanceToSqr(centre)) / reach;
        double impact = (1.0 - distance) * Explosion.getSeenPercent(centre, entity);
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
    }
}
