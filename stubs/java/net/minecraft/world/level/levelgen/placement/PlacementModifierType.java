// Stand-in for Minecraft 1.21.1's PlacementModifierType: plain, only what Sydaza calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();
}
