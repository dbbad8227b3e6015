// Stand-in for Minecraft 1.21.1's FlyingPathNavigation: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    public boolean isStableDestination(net.minecraft.core.BlockPos pos) {
        // Always true here; the real navigation asks whether the block at pos can be stood on.
        return true;
    }
}
