// Stand-in for Minecraft 1.21.1's ModelManager: no model files are baked, so every lookup gives the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    /**
     * Never filled here, so getModel always gives the missing model; the game fills it with models
     * baked on resource reload.
     */
    private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new HashMap<>();
    private final BakedModel missingModel = new MissingModel();

    public BakedModel getModel(ModelResourceLocation location) {
        return bakedRegistry.getOrDefault(location, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    private static final class MissingModel implements BakedModel {
        private final TextureAtlasSprite sprite;

        MissingModel() {
            sprite = MissingTextureAtlasSprite.createSprite(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"));
        }

        public boolean useAmbientOcclusion() { return true; }
        public boolean isGui3d() { return false; }
        public boolean usesBlockLight() { return true; }
        public boolean isCustomRenderer() { return false; }
        public TextureAtlasSprite getParticleIcon() { return sprite; }
    }
}
