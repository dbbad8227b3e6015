// Stand-in for Minecraft 1.21.1's CaveSurface: plain, only what Sydaza calls.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Direction;

/**
 * Unlike Minecraft's, this enum implements no StringRepresentable and has no codec.
 */
public enum CaveSurface {
    CEILING(Direction.UP, 1, "ceiling"),
    FLOOR(Direction.DOWN, -1, "floor");

    private final Direction direction;
    private final int y;
    private final String id;

    CaveSurface(Direction direction, int y, String id) {
        this.direction = direction;
        this.y = y;
        this.id = id;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getY() {
        return y;
    }

    public String getSerializedName() {
        return id;
    }
}
