// Stand-in for Minecraft 1.21.1's LerpingBossEvent: the client's copy of a boss bar (progress set at once, no lerp).
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                            BossEvent.BossBarOverlay overlay, boolean darkenScreen, boolean bossMusic, boolean worldFog) {
        super(id, name, color, overlay);
        setProgress(progress);
        setDarkenScreen(darkenScreen);
        setPlayBossMusic(bossMusic);
        setCreateWorldFog(worldFog);
    }
}
