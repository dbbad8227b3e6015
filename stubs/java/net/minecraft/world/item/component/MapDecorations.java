// Stand-in for Minecraft 1.21.1's MapDecorations: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.google.common.collect.ImmutableMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

public record MapDecorations(Map<String, Entry> decorations) {
    public static final MapDecorations EMPTY = new MapDecorations(Map.of());

    public MapDecorations withDecoration(String id, Entry entry) {
        return new MapDecorations(ImmutableMap.<String, Entry>builder().putAll(decorations).put(id, entry).buildKeepingLast());
    }

    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) {
    }
}
