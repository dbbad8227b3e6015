// Stand-in for Jade 15's IPluginConfig: the on/off state of plugin options.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
