// Stand-in for Minecraft 1.21.1's ParticleOptions: plain, only what Sydaza calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
