// Stand-in for Minecraft 1.21.1's Musics: plain, only what Sydaza calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class Musics {
    public static final int ONE_SECOND = 20;
    public static final int THIRTY_SECONDS = 600;
    public static final int TEN_MINUTES = 12000;
    public static final int TWENTY_MINUTES = 24000;
    public static final int FIVE_MINUTES = 6000;
    public static final Music MENU = new Music(SoundEvents.MUSIC_MENU, 20, 600, true);
    public static final Music CREATIVE = new Music(SoundEvents.MUSIC_CREATIVE, 12000, 24000, false);
    public static final Music UNDER_WATER = createGameMusic(SoundEvents.MUSIC_UNDER_WATER);
    public static final Music GAME = createGameMusic(SoundEvents.MUSIC_GAME);

    private Musics() {}

    public static Music createGameMusic(Holder<SoundEvent> event) { return new Music(event, 12000, 24000, false); }
}
