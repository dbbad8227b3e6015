// Stand-in for NeoForge 21.1's SelectMusicEvent: lets listeners pick the background music.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

/**
 * The event has no record of the music already playing, whereas NeoForge's event also exposes it.
 */
public class SelectMusicEvent extends Event implements ICancellableEvent {
    private final Music originalMusic;
    @Nullable
    private Music music;

    public SelectMusicEvent(Music music) {
        this.originalMusic = music;
        this.music = music;
    }

    public Music getOriginalMusic() {
        return originalMusic;
    }

    @Nullable
    public Music getMusic() {
        return music;
    }

    public void setMusic(@Nullable Music newMusic) {
        this.music = newMusic;
    }

    public void overrideMusic(@Nullable Music newMusic) {
        this.music = newMusic;
        setCanceled(true);
    }
}
