// Stand-in for GeckoLib 4's GeckoLibCache: nothing is baked here (no model files are loaded), so both maps stay empty.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedAnimations> ANIMATIONS = new HashMap<>();
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();

    private GeckoLibCache() {}

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return MODELS;
    }
}
