// Stand-in for GeckoLib 4's AnimatableManager: the controllers an animatable registered, by name.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> map = new LinkedHashMap<>();
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers())
            map.put(controller.getName(), (AnimationController<T>) controller);
        this.animationControllers = map;
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return animationControllers;
    }

    public void addController(AnimationController<T> controller) {
        animationControllers.put(controller.getName(), controller);
    }

    public void removeController(String name) {
        animationControllers.remove(name);
    }

    public void stopTriggeredAnimation(@Nullable String controllerName, @Nullable String animName) {
        for (AnimationController<T> controller : animationControllers.values()) {
            if ((controllerName == null || controller.getName().equals(controllerName))
                    && (animName == null || animName.equals(controller.getTriggeredAnimationName())))
                controller.stopTriggeredAnimation();
        }
    }

    public void tryTriggerAnimation(@Nullable String controllerName, String animName) {
        // A null controller name tries every controller, as in GeckoLib.
        for (AnimationController<T> controller : animationControllers.values()) {
            if ((controllerName == null || controller.getName().equals(controllerName))
                    && controller.tryTriggerAnimation(animName) && controllerName == null)
                return;
        }
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.add(controller);
            return this;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) add(controller);
            return this;
        }

        public ControllerRegistrar remove(String name) {
            controllers.removeIf(controller -> controller.getName().equals(name));
            return this;
        }
    }
}
