// Stand-in for Minecraft 1.21.1's DoubleBlockHalf: plain, only what Sydaza calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER("upper"),
    LOWER("lower");

    private final String name;

    DoubleBlockHalf(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public DoubleBlockHalf getOtherHalf() {
        return this == UPPER ? LOWER : UPPER;
    }

    public net.minecraft.core.Direction getDirectionToOther() {
        return this == LOWER ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN;
    }
}
