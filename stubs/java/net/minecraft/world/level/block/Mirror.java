// Stand-in for Minecraft 1.21.1's Mirror: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public enum Mirror implements StringRepresentable {
    NONE("none"),
    LEFT_RIGHT("left_right"),
    FRONT_BACK("front_back");

    private final String id;

    Mirror(String id) {
        this.id = id;
    }

    // LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west.
    public Direction mirror(Direction facing) {
        if (this == FRONT_BACK && facing.getAxis() == Direction.Axis.X) return facing.getOpposite();
        if (this == LEFT_RIGHT && facing.getAxis() == Direction.Axis.Z) return facing.getOpposite();
        return facing;
    }

    public Rotation getRotation(Direction facing) {
        Direction.Axis axis = facing.getAxis();
        boolean flips = this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X;
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public int mirror(int rotation, int positionCount) {
        int half = positionCount / 2;
        int shifted = rotation > half ? rotation - positionCount : rotation;
        return switch (this) {
            case LEFT_RIGHT -> (positionCount - shifted) % positionCount;
            case FRONT_BACK -> (half - shifted + positionCount) % positionCount;
            default -> rotation;
        };
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
