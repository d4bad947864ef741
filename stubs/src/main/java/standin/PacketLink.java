// Stand-in host plumbing: the packet link. Each payload is encoded with its registered codec into a
// netty buffer, decoded on the other side and handed to its registered handler.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketLink {
    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new HashMap<>();
    private static final Map<UUID, List<CustomPacketPayload>> RECEIVED_BY_CLIENT = new HashMap<>();

    private PacketLink() {
    }

    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        /** Encodes and decodes the payload; the handler runs when a receiver is there to run it. */
        void deliver(CustomPacketPayload payload, UUID target, Player receiver) {
            ByteBuf buffer = Unpooled.buffer();
            @SuppressWarnings("unchecked") T typed = (T) payload;
            codec.encode(buffer, typed);
            T decoded = codec.decode(buffer);
            if (buffer.isReadable()) throw new IllegalStateException("Payload left " + buffer.readableBytes() + " bytes unread");
            if (toClient) RECEIVED_BY_CLIENT.computeIfAbsent(target, id -> new ArrayList<>()).add(decoded);
            if (receiver == null) return;
            handler.handle(decoded, new IPayloadContext() {
                @Override public Player player() { return receiver; }
                // Runs the task at once on the calling thread. NeoForge instead queues it for the
                // main thread.
                @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }
            });
        }
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        if (CHANNELS.putIfAbsent(type.id(), new Channel<>(codec, handler, toClient)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** Server to client: recorded for the player, and handled by its client when that client runs here. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        channel(payload, true).deliver(payload, player.getUUID(), ClientSide.isLocal(player) ? ClientSide.localPlayer() : null);
    }

    /** Client to server: handled for the server player the local client belongs to. */
    public static void toServer(CustomPacketPayload payload) {
        Channel<?> channel = channel(payload, false);
        ServerPlayer sender = ClientSide.serverPlayer();
        if (sender == null) throw new IllegalStateException("No client is connected to a server");
        channel.deliver(payload, sender.getUUID(), sender);
    }

    /** The decoded payloads sent to a player's client, oldest first. */
    public static List<CustomPacketPayload> receivedByClient(UUID player) {
        return RECEIVED_BY_CLIENT.getOrDefault(player, List.of());
    }

    private static Channel<?> channel(CustomPacketPayload payload, boolean toClient) {
        Channel<?> channel = CHANNELS.get(payload.type().id());
        if (channel == null || channel.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + (toClient ? "the client" : "the server"));
        }
        return channel;
    }
}
