// Stand-in for Minecraft 1.21.1's SoundManager: nothing is heard; each sound played is recorded.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import org.jetbrains.annotations.Nullable;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        played.add(sound);
    }

    public void stop(SoundInstance sound) {}

    public void stop(@Nullable ResourceLocation sound, @Nullable SoundSource source) {}

    public void stop() {}

    public boolean isActive(SoundInstance sound) {
        return false;
    }

    /** The sounds played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }
}
