// Stand-in for Minecraft 1.21.1's MissingTextureAtlasSprite: the magenta and black checkerboard.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation MISSING_TEXTURE_LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    public static ResourceLocation getLocation() {
        return MISSING_TEXTURE_LOCATION;
    }

    public static SpriteContents create() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setPixelRGBA(x, y, (x < 8) ^ (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return new SpriteContents(MISSING_TEXTURE_LOCATION, image);
    }

    static TextureAtlasSprite sprite(ResourceLocation atlas) {
        return new TextureAtlasSprite(atlas, create());
    }

    /** A sprite of the missing texture on the given atlas. */
    public static TextureAtlasSprite createSprite(ResourceLocation atlas) {
        return sprite(atlas);
    }
}
