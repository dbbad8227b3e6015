// Stand-in for Minecraft 1.21.1's DoorInteractGoal: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

// Plain: looks for a door in the block the mob stands in or the one in front of it.
public abstract class DoorInteractGoal extends Goal {
    protected Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;
    protected boolean hasDoor;

    public DoorInteractGoal(Mob mob) {
        this.mob = mob;
    }

    protected boolean isOpen() {
        if (!hasDoor) return false;
        BlockState state = mob.level().getBlockState(doorPos);
        return state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN);
    }

    protected void setOpen(boolean open) {
        if (!hasDoor) return;
        BlockState state = mob.level().getBlockState(doorPos);
        if (state.getBlock() instanceof DoorBlock door) door.setOpen(mob, mob.level(), state, doorPos, open);
    }

    /**
     * Needs no collision or path, unlike Minecraft, which scans the next path nodes; the goal also
     * lasts one tick, not until the door is passed.
     */
    @Override
    public boolean canUse() {
        for (BlockPos pos : new BlockPos[]{mob.blockPosition(), mob.blockPosition().relative(mob.getDirection())}) {
            if (DoorBlock.isWoodenDoor(mob.level().getBlockState(pos))) {
                doorPos = pos;
                hasDoor = true;
                return true;
            }
        }
        hasDoor = false;
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return false;
    }

    @Override
    public void start() {
    }
}
