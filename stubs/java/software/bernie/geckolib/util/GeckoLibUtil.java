// Stand-in for GeckoLib 4's GeckoLibUtil: plain, only what Sydaza calls.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {}

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        AnimatableInstanceCache override = animatable.animatableCacheOverride();
        // Always instanced; GeckoLib caches non-entity, non-block-entity animatables as
        // singletons.
        return override != null ? override : new InstancedAnimatableInstanceCache(animatable);
    }
}
