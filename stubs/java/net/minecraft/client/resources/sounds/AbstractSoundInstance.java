// Stand-in for Minecraft 1.21.1's AbstractSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource source;
    protected final ResourceLocation location;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    protected RandomSource random;

    protected AbstractSoundInstance(SoundEvent soundEvent, SoundSource source, RandomSource random) {
        this(soundEvent.getLocation(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    public ResourceLocation getLocation() { return location; }
    public SoundSource getSource() { return source; }
    public boolean isLooping() { return looping; }
    public int getDelay() { return delay; }
    /**
     * Volume and pitch come back as stored; the game multiplies each by a value sampled from the
     * sound resolved for this instance.
     */
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public SoundInstance.Attenuation getAttenuation() { return attenuation; }
    public boolean isRelative() { return relative; }

    @Override
    public String toString() {
        return "SoundInstance[" + location + "]";
    }
}
