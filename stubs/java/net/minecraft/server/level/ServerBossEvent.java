// Stand-in for Minecraft 1.21.1's ServerBossEvent: keeps the players that see the bar and shows it on their client.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) tell(player, true);
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) tell(player, false);
    }

    public void removeAllPlayers() {
        if (visible) for (ServerPlayer player : players) tell(player, false);
        players.clear();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) tell(player, visible);
    }

    // The game's boss-event packets to the player's client: the stand-in's client runs in the same process.
    private void tell(ServerPlayer player, boolean shown) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(player.getUUID())) client.gui.getBossOverlay().update(this, shown);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
}
