// Stand-in for FML's ModList (NeoForge 21.1): the mods loaded in this game.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in hook: the start adds each mod it constructs. */
    public void addMod(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modTarget) {
        return mods.containsKey(modTarget);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public int size() {
        return mods.size();
    }
}
