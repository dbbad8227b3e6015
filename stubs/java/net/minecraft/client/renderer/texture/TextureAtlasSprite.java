// Stand-in for Minecraft 1.21.1's TextureAtlasSprite: reads its pixels from its contents.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public SpriteContents contents() {
        return contents;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public int getPixelRGBA(int frame, int x, int y) {
        return contents.originalImage.getPixelRGBA(x, y);
    }

    /**
     * These are fixed to the whole image here, unlike Minecraft, where they give the sprite's area
     * within the atlas.
     */
    public float getU0() { return 0F; }
    public float getU1() { return 1F; }
    public float getV0() { return 0F; }
    public float getV1() { return 1F; }
}
