// Stand-in for Minecraft 1.21.1's SpriteContents: a sprite's name and image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    final NativeImage originalImage;

    public SpriteContents(ResourceLocation name, NativeImage image) {
        this.name = name;
        this.originalImage = image;
    }

    public ResourceLocation name() {
        return name;
    }

    /**
     * Image width here; Minecraft returns frame width, smaller if animated.
     */
    public int width() {
        return originalImage.getWidth();
    }

    public int height() {
        return originalImage.getHeight();
    }
}
