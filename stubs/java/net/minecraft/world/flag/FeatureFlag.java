// Stand-in for Minecraft 1.21.1's FeatureFlag: plain, only what Sydaza calls.
package net.minecraft.world.flag;

public class FeatureFlag {
}
