// Stand-in for Minecraft 1.21.1's TraceableEntity: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface TraceableEntity {
    @Nullable
    Entity getOwner();
}
