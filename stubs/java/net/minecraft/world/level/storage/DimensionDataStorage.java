// Stand-in for Minecraft 1.21.1's DimensionDataStorage: plain in-memory saved data kept by name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage() {
    }

    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        return (T) cache.get(name);
    }

    public synchronized void set(String name, SavedData data) {
        cache.put(name, data);
    }

    // Nothing goes to disk in the stand-in: saving only clears the dirty flags.
    public synchronized void save() {
        for (SavedData data : cache.values()) data.setDirty(false);
    }
}
