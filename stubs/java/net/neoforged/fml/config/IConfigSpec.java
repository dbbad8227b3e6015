// Stand-in for FML's IConfigSpec (NeoForge 21.1): a config definition that can take a loaded file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    boolean isEmpty();

    /** Reads the loaded file (filling in missing or invalid entries); returns whether the file changed. */
    boolean acceptConfig(CommentedConfig config);
}
