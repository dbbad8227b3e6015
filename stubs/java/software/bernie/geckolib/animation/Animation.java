// Stand-in for GeckoLib 4's Animation: only its loop types, as RawAnimation names them.
package software.bernie.geckolib.animation;

public record Animation(String name, double length, LoopType loopType) {
    public interface LoopType {
        LoopType DEFAULT = named("default");
        LoopType PLAY_ONCE = named("play_once");
        LoopType HOLD_ON_LAST_FRAME = named("hold_on_last_frame");
        LoopType LOOP = named("loop");

        String getName();

        private static LoopType named(String name) {
            return new LoopType() {
                public String getName() { return name; }
                public String toString() { return name; }
            };
        }
    }
}
