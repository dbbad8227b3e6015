// Stand-in for Minecraft 1.21.1's MapIndex: plain, the counter that hands out map ids.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class MapIndex extends SavedData {
    private int lastMapId = -1;

    public static SavedData.Factory<MapIndex> factory() {
        return new SavedData.Factory<>(MapIndex::new, MapIndex::load);
    }

    public static MapIndex load(CompoundTag tag, HolderLookup.Provider registries) {
        MapIndex index = new MapIndex();
        if (tag.contains("map")) index.lastMapId = tag.getInt("map");
        return index;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("map", lastMapId);
        return tag;
    }

    public MapId getFreeAuxValueForMap() {
        lastMapId++;
        setDirty();
        return new MapId(lastMapId);
    }
}
