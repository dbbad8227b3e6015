// Stand-in for Minecraft 1.21.1's MapDecorationTypes: plain, only what Sydaza calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four types are registered here; the game registers many more, such as banner and structure
 * markers.
 */
public final class MapDecorationTypes {
    public static final Holder<MapDecorationType> PLAYER = register("player", true, false);
    public static final Holder<MapDecorationType> TARGET_X = register("target_x", true, false);
    public static final Holder<MapDecorationType> TARGET_POINT = register("target_point", true, false);
    public static final Holder<MapDecorationType> RED_X = register("red_x", false, true);

    private MapDecorationTypes() {
    }

    private static Holder<MapDecorationType> register(String name, boolean showOnItemFrame, boolean explorationMapElement) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.MAP_DECORATION_TYPE, id,
                new MapDecorationType(id, showOnItemFrame, -1, explorationMapElement, false));
    }
}
