// Stand-in for Minecraft 1.21.1's HumanoidArm: plain, only what Sydaza calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
