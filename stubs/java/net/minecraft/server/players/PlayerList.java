// Stand-in for Minecraft 1.21.1's PlayerList: the players online, their advancements and op levels.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /**
     * Fixed at 8 here; the game's PlayerList takes its maximum as a constructor argument.
     */
    private int maxPlayers = 8;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    // Stand-in for the game's placeNewPlayer without a connection: joins the player's level, posts PlayerLoggedInEvent.
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        server.getProfileCache().add(player.getGameProfile());
        getPlayerAdvancements(player).setPlayer(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
    }

    // The game's respawn: a new ServerPlayer takes the old one's place at its spawn; NeoForge posts
    // PlayerEvent.Clone after the copy, then PlayerRespawnEvent.
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything, Entity.RemovalReason reason) {
        remove(old, reason);
        // The new player always stays in the old one's level, while the game's respawn chooses
        // level and position from the player's respawn point.
        ServerPlayer fresh = new ServerPlayer(server, old.serverLevel(), old.getGameProfile(), old.clientInformation());
        fresh.restoreFrom(old, keepEverything);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        getPlayerAdvancements(fresh).setPlayer(fresh);
        fresh.serverLevel().addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    private void remove(ServerPlayer player, Entity.RemovalReason reason) {
        player.serverLevel().removePlayerImmediately(player, reason);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(server.getAdvancements(), player));
    }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * Always empty here; the game's returns the online players connected from that address.
     */
    public List<ServerPlayer> getPlayersWithAddress(String address) { return List.of(); }
    public int getPlayerCount() { return players.size(); }
    public int getMaxPlayers() { return maxPlayers; }
    public String[] getPlayerNamesArray() { return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public void op(GameProfile profile) { op(profile, server.getOperatorUserPermissionLevel()); }

    // Stand-in: op with a given permission level (the game reads it from ops.json).
    public void op(GameProfile profile, int level) { ops.put(profile.getId(), level); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }
    /**
     * Only the ops map counts here; the game also treats the single-player owner as op when
     * commands are allowed.
     */
    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }
    public int getOpLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }
}
