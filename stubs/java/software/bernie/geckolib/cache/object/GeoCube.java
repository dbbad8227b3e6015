// Stand-in for GeckoLib 4's GeoCube: a baked cube's size only.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(Vec3 pivot, Vec3 rotation, Vec3 size, double inflate, boolean mirror) {}
