// Stand-in for GeckoLib 4's GeoAnimatable: plain, only what Sydaza calls.
package software.bernie.geckolib.animatable;

import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    double getTick(Object object);

    default double getBoneResetTime() {
        return 1;
    }

    default boolean shouldPlayAnimsWhileGamePaused() {
        return false;
    }

    @Nullable
    default AnimatableInstanceCache animatableCacheOverride() {
        return null;
    }
}
