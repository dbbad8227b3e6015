// Stand-in for FML's ConfigTracker (NeoForge 21.1): keeps the registered configs and loads them from TOML files.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final Map<ModConfig.Type, List<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type type : ModConfig.Type.values()) configSets.put(type, new ArrayList<>());
    }

    /**
     * Unlike FML, which loads a STARTUP config as soon as it is registered and rejects a second
     * config with the same file name, this stub only records the config.
     */
    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        ModConfig config = new ModConfig(type, spec, container, fileName);
        configSets.get(type).add(config);
        return config;
    }

    public List<ModConfig> configSets(ModConfig.Type type) {
        return Collections.unmodifiableList(configSets.get(type));
    }

    /** Loads every config of this type from its file in the folder (written with defaults when missing), then posts Loading. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configSets.get(type)) {
            openConfig(config, configBasePath);
            post(config, new ModConfigEvent.Loading(config));
        }
    }

    /** Re-reads one loaded config from its file, then posts Reloading. */
    public void reloadConfig(ModConfig config) {
        if (config.loadedConfig == null) return;
        config.loadedConfig.load();
        if (config.getSpec().acceptConfig(config.loadedConfig)) config.loadedConfig.save();
        post(config, new ModConfigEvent.Reloading(config));
    }

    private static void openConfig(ModConfig config, Path configBasePath) {
        Path path = configBasePath.resolve(config.getFileName());
        try {
            Files.createDirectories(path.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // No file watcher is set up, so edits on disk take effect only through reloadConfig; FML
        // watches loaded config files and reloads them itself.
        CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        if (Files.exists(path)) file.load();
        boolean changed = config.getSpec().acceptConfig(file);
        if (changed || !Files.exists(path)) file.save();
        config.loadedConfig = file;
    }

    private static void post(ModConfig config, ModConfigEvent event) {
        IEventBus bus = config.getContainer().getEventBus();
        if (bus != null) bus.post(event);
    }
}
