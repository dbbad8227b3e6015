package com.sydaza.sydaza.client;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

/**
 * Swaps in a people's theme while the player is near enough of their residents.
 *
 * <p>Only vanilla's ordinary game music and the current biome's music are replaced; any other pick
 * is left alone.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class PeopleMusic {
    /**
     * Both themes are always created together, so checking one of them covers the other.
     */
    private PeopleMusic() {}

    private static final double COLONY_RANGE = 40.0;
    private static final int RESIDENTS_NEEDED = 3;

    /** The theme of the given people, created on first use. */
    private static Music music(Faction faction) {
        if (mycilian == null) {
            // Waits 600 to 2400 ticks (30 s to 2 min) between plays; false lets a track already
            // playing finish instead of cutting it off.
            mycilian = new Music(ModSounds.MUSIC_MYCILIAN, 600, 2400, false);
            igneen = new Music(ModSounds.MUSIC_IGNEEN, 600, 2400, false);
        }
        return faction == Faction.MYCILIAN ? mycilian : igneen;
    }

    private static Music mycilian;
    private static Music igneen;

    /** Whose residents surround the player, recomputed once a second rather than every tick. */
    private static Faction colony;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Outside a world the colony is cleared, so a theme picked in the last world is not
        // carried into the next.
        if (mc.player == null || mc.level == null) {
            colony = null;
            return;
        }
        // The scan runs on every 20th tick only, once a second at 20 ticks per second.
        if (mc.player.tickCount % 20 != 0) return;

        int mycilians = 0;
        int igneens = 0;
        // Reaches 40 blocks sideways and 16 blocks up and down past the player's own bounding box.
        AABB box = mc.player.getBoundingBox().inflate(COLONY_RANGE, 16.0, COLONY_RANGE);
        for (MycilianEntity colonist : mc.level.getEntitiesOfClass(MycilianEntity.class, box)) {
            // Any faction other than MYCILIAN is counted as Igneen.
            if (colonist.getFaction() == Faction.MYCILIAN) mycilians++; else igneens++;
        }
        // Mycilians win ties: 3 and 3 gives MYCILIAN, 2 and 5 gives IGNEEN, and fewer than 3 of
        // either gives null.
        colony = mycilians >= RESIDENTS_NEEDED && mycilians >= igneens ? Faction.MYCILIAN
                : igneens >= RESIDENTS_NEEDED ? Faction.IGNEEN : null;
    }

    @SubscribeEvent
    public static void onSelectMusic(SelectMusicEvent event) {
        var mc = Minecraft.getInstance();
        if (colony == null || mc.player == null || mc.level == null) return;

        Music original = event.getOriginalMusic();
        // Only the ordinary game music or the biome's own music is replaced.
        Music biome = mc.level.getBiome(mc.player.blockPosition()).value().getBackgroundMusic().orElse(null);
        // Compared by identity, so only these exact Music objects match.
        if (original == Musics.GAME || (biome != null && original == biome)) {
            event.setMusic(music(colony));
        }
    }
}
