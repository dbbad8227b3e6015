// Stand-in for Minecraft 1.21.1's CompassItemPropertyFunction: the angle from the holder's facing to the target.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    @Override
    public float unclampedCall(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity living, int seed) {
        // A null holder gives 0 here, whereas Minecraft also points compasses shown in item
        // frames.
        Entity entity = living;
        if (entity == null) return 0.0F;
        if (level == null && entity.level() instanceof ClientLevel clientLevel) level = clientLevel;
        if (level == null) return 0.0F;
        GlobalPos target = compassTarget.getPos(level, stack, entity);
        if (target == null || !target.dimension().equals(level.dimension())) {
            // No target here: the needle spins with the game time.
            return (float) Math.floorMod(level.getGameTime() + seed, 40L) / 40.0F;
        }
        BlockPos pos = target.pos();
        double toTarget = Math.atan2(pos.getZ() + 0.5 - entity.getZ(), pos.getX() + 0.5 - entity.getX()) / (Math.PI * 2);
        double facing = Mth.positiveModulo(entity.getYRot() / 360.0, 1.0);
        // The angle is returned without the wobble smoothing Minecraft applies.
        return (float) Mth.positiveModulo(0.5 - (facing - 0.25 - toTarget), 1.0);
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
