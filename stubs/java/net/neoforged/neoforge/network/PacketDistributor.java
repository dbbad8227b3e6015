// Stand-in for NeoForge 21.1's PacketDistributor: encodes payloads with their codec and hands them to the other side in-process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(null, payload, false);
        for (CustomPacketPayload p : payloads) send(null, p, false);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload, true);
        for (CustomPacketPayload p : payloads) send(player, p, true);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            if (player == excluded) continue;
            double dx = x - player.getX(), dy = y - player.getY(), dz = z - player.getZ();
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("Cannot send clientbound payloads without a server");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    /**
     * Every player in the entity's level except the entity itself gets the payloads here, whether
     * or not it tracks the entity; NeoForge sends only to players whose chunk tracking covers the
     * entity.
     */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer player : level.players()) {
            if (player != entity) sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayersTrackingEntity(entity, payload, payloads);
        if (entity instanceof ServerPlayer player) sendToPlayer(player, payload, payloads);
    }

    private static void send(@Nullable ServerPlayer target, CustomPacketPayload payload, boolean toClient) {
        NetworkRegistry.Entry<?> entry = NetworkRegistry.require(payload, toClient);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryAccess access = target != null ? target.registryAccess() : server != null ? server.registryAccess() : RegistryAccess.EMPTY;
        deliver(entry, payload, access, target, toClient, server);
    }

    private static <T extends CustomPacketPayload> void deliver(NetworkRegistry.Entry<T> entry, CustomPacketPayload payload, RegistryAccess access,
                                                                @Nullable ServerPlayer target, boolean toClient, @Nullable MinecraftServer server) {
        T decoded = NetworkRegistry.roundTrip(entry, payload, access);
        Player clientPlayer = Minecraft.getInstance().player;
        if (toClient) {
            // Only the client of this process receives it: the target must be the local player.
            if (clientPlayer == null || !clientPlayer.getUUID().equals(target.getUUID())) return;
            NetworkRegistry.deliver(entry, decoded, true, NetworkRegistry.context(clientPlayer, reply -> sendToServer(reply)));
        } else {
            // Serverbound payloads go straight to the server running in this same process, and the
            // call fails when there is none; NeoForge sends them over the client's connection to
            // whatever server it is joined to.
            if (clientPlayer == null || server == null) throw new IllegalStateException("Not connected to a server");
            ServerPlayer sender = server.getPlayerList().getPlayer(clientPlayer.getUUID());
            if (sender == null) throw new IllegalStateException("The local player is not on the server");
            NetworkRegistry.deliver(entry, decoded, false, NetworkRegistry.context(sender, reply -> sendToPlayer(sender, reply)));
        }
    }
}
