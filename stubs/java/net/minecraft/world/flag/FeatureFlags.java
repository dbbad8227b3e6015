// Stand-in for Minecraft 1.21.1's FeatureFlags: plain, only what Sydaza calls (no experimental features).
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.of();
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
