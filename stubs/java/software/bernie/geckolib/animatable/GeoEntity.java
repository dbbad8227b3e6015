// Stand-in for GeckoLib 4's GeoEntity: triggers go straight to the entity's cached controllers.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(@Nullable String controllerName, String animName) {
        // Client and server share one process here, so no packet: the trigger is recorded at once.
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
                .tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnimation(@Nullable String controllerName, @Nullable String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
                .stopTriggeredAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }
}
