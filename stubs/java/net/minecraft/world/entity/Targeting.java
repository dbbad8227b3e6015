// Stand-in for Minecraft 1.21.1's Targeting: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface Targeting {
    @Nullable
    LivingEntity getTarget();
}
