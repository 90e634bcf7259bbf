// Stand-in host's network (not the real game): payload channels, codec round trips and handler calls.
package standin.host;

import java.util.LinkedHashMap;
import java.util.Map;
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
import standin.host.client.ClientHost;

public final class Net {
    /** One registered channel: codec plus the server-bound and client-bound handlers. */
    public record Channel(CustomPacketPayload.Type<?> type, StreamCodec<? super ByteBuf, ?> codec,
                          IPayloadHandler<?> toServer, IPayloadHandler<?> toClient, String version, boolean optional) {}

    private static final Map<ResourceLocation, Channel> CHANNELS = new LinkedHashMap<>();

    private Net() {}

    public static synchronized void register(CustomPacketPayload.Type<?> type, StreamCodec<? super ByteBuf, ?> codec,
                                             IPayloadHandler<?> toServer, IPayloadHandler<?> toClient,
                                             String version, boolean optional) {
        Channel old = CHANNELS.get(type.id());
        if (old != null) {
            toServer = toServer != null ? toServer : old.toServer();
            toClient = toClient != null ? toClient : old.toClient();
        }
        CHANNELS.put(type.id(), new Channel(type, codec, toServer, toClient, version, optional));
    }

    /** Forgets all channels (the Loader calls this before the mods register again). */
    public static synchronized void reset() { CHANNELS.clear(); }

    public static synchronized boolean isRegistered(CustomPacketPayload.Type<?> type) { return CHANNELS.containsKey(type.id()); }

    public static synchronized Map<ResourceLocation, Channel> channels() { return Map.copyOf(CHANNELS); }

    /** Server to one player. Fails like the game when the player's client lacks the channel. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        String name = player.getGameProfile().getName();
        Channel ch = channel(payload);
        if (ch == null || ch.toClient() == null || !player.connection.hasChannel(payload.type())) {
            IllegalStateException e = new IllegalStateException("Payload " + payload.type().id()
                    + " may not be sent to the client " + name + ": the client does not have this channel");
            Host.out().println("[" + name + " packet] failed: " + e.getMessage());
            throw e;
        }
        // The payload is encoded and decoded in memory rather than sent over a connection, so
        // handlers get a decoded copy and codec faults show up as exceptions in the sender.
        CustomPacketPayload copy = roundTrip(ch, payload);
        if (player == Host.localPlayer()) {
            handle(ch.toClient(), copy, new Context(() -> clientPlayer(), ClientHost::enqueue));
        } else {
            // Players other than the local one only get a log line. The payload is not delivered
            // or handled for them, unlike the game, which sends it over that player's connection.
            Host.out().println("[" + name + " packet] " + payload.type().id());
        }
    }

    /** The local client to the server: its player is the sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = Host.localPlayer();
        if (sender == null || Host.server() == null) throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        Channel ch = channel(payload);
        if (ch == null || ch.toServer() == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the server");
        }
        CustomPacketPayload copy = roundTrip(ch, payload);
        // The server handler runs at once on the calling thread, with enqueued work passed to the
        // server's execute, rather than after the packet crosses a connection.
        handle(ch.toServer(), copy, new Context(() -> sender, Host.server()::execute));
    }

    private static synchronized Channel channel(CustomPacketPayload payload) { return CHANNELS.get(payload.type().id()); }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(Channel ch, CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) ch.codec();
        ByteBuf buf = Unpooled.buffer();
        try {
            codec.encode(buf, payload);
            CustomPacketPayload out = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread after decoding");
            }
            return out;
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(IPayloadHandler<?> handler, CustomPacketPayload payload, IPayloadContext ctx) {
        ((IPayloadHandler) handler).handle(payload, ctx);
    }

    private static Player clientPlayer() { return net.minecraft.client.Minecraft.getInstance().player; }

    private record Context(java.util.function.Supplier<Player> playerSupplier, java.util.function.Consumer<Runnable> queue)
            implements IPayloadContext {
        @Override public Player player() { return playerSupplier.get(); }

        @Override public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            queue.accept(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }
    }
}
