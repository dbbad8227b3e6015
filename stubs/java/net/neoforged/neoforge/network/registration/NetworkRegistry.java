// Stand-in for NeoForge 21.1's NetworkRegistry: the registered payloads; delivers them in-process both ways.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike NeoForge, which sends payloads over the network connection, this stub hands them across
 * inside one process after an encode and decode round trip.
 */
public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new ConcurrentHashMap<>();

    /** One registered payload: its codec, the handler on each side (null when not accepted there). */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                       StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       @Nullable IPayloadHandler<T> clientHandler,
                                                       @Nullable IPayloadHandler<T> serverHandler,
                                                       String version, boolean optional) {
    }

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         @Nullable IPayloadHandler<T> clientHandler, @Nullable IPayloadHandler<T> serverHandler,
                                                         String version, boolean optional) {
        Entry<?> previous = PAYLOADS.putIfAbsent(type.id(), new Entry<>(type, codec, clientHandler, serverHandler, version, optional));
        if (previous != null) throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    @Nullable
    public static Entry<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    /** Encodes the payload with its codec into a buffer and decodes it back, as the wire would. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(Entry<T> entry, CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            ((StreamCodec<RegistryFriendlyByteBuf, T>) entry.codec()).encode(buf, (T) payload);
            T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) entry.codec()).decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + entry.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }

    /** Looks up a payload, checking it may travel in that direction. */
    public static Entry<?> require(CustomPacketPayload payload, boolean toClient) {
        Entry<?> entry = PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if ((toClient ? entry.clientHandler() : entry.serverHandler()) == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server"));
        }
        return entry;
    }

    /** Hands the decoded payload to the handler of the receiving side; a failing handler is logged, as a disconnect would be. */
    public static <T extends CustomPacketPayload> void deliver(Entry<T> entry, T decoded, boolean toClient, IPayloadContext context) {
        IPayloadHandler<T> handler = toClient ? entry.clientHandler() : entry.serverHandler();
        try {
            handler.handle(decoded, context);
        } catch (RuntimeException e) {
            // NeoForge disconnects when a handler throws; here the error is only logged and
            // delivery returns normally.
            LOGGER.error("Failed to handle payload {} on the {}", entry.type().id(), toClient ? "client" : "server", e);
        }
    }

    /** A context whose work runs at once and whose replies go back through the given sender. */
    public static IPayloadContext context(Player player, java.util.function.Consumer<CustomPacketPayload> replier) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void reply(CustomPacketPayload payload) {
                replier.accept(payload);
            }

            @Override
            public void disconnect(Component reason) {
                // Only logs; NeoForge would close the connection with this reason.
                LOGGER.info("Disconnect requested for {}: {}", player, reason.getString());
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread, whereas NeoForge queues it for the
                // main thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public <R> CompletableFuture<R> enqueueWork(Supplier<R> task) {
                return CompletableFuture.completedFuture(task.get());
            }
        };
    }
}
