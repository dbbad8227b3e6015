// Stand-in for Minecraft 1.21.1's TextureManager: textures registered by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        // A location never registered gives null here, unlike Minecraft, which loads and registers
        // it as a simple texture.
        return byPath.get(path);
    }

    public void release(ResourceLocation path) {
        AbstractTexture old = byPath.remove(path);
        if (old != null) old.close();
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
