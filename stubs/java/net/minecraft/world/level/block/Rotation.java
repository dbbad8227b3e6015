// Stand-in for Minecraft 1.21.1's Rotation: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Rotation implements StringRepresentable {
    NONE("none"),
    CLOCKWISE_90("clockwise_90"),
    CLOCKWISE_180("180"),
    COUNTERCLOCKWISE_90("counterclockwise_90");

    private final String id;

    Rotation(String id) {
        this.id = id;
    }

    public Rotation getRotated(Rotation rotation) {
        return values()[(ordinal() + rotation.ordinal()) % 4];
    }

    public Direction rotate(Direction facing) {
        if (facing.getAxis() == Direction.Axis.Y) return facing;
        return switch (this) {
            case CLOCKWISE_90 -> facing.getClockWise();
            case CLOCKWISE_180 -> facing.getOpposite();
            case COUNTERCLOCKWISE_90 -> facing.getCounterClockWise();
            default -> facing;
        };
    }

    public int rotate(int rotation, int positionCount) {
        return switch (this) {
            case CLOCKWISE_90 -> (rotation + positionCount / 4) % positionCount;
            case CLOCKWISE_180 -> (rotation + positionCount / 2) % positionCount;
            case COUNTERCLOCKWISE_90 -> (rotation + positionCount * 3 / 4) % positionCount;
            default -> rotation;
        };
    }

    public static Rotation getRandom(RandomSource random) {
        return values()[random.nextInt(values().length)];
    }

    public static List<Rotation> getShuffled(RandomSource random) {
        List<Rotation> list = new java.util.ArrayList<>(List.of(values()));
        for (int i = list.size() - 1; i > 0; i--) java.util.Collections.swap(list, i, random.nextInt(i + 1));
        return list;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
