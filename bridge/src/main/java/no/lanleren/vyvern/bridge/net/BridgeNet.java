package no.lanleren.vyvern.bridge.net;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import no.lanleren.vyvern.bridge.client.BridgeClientNet;
import no.lanleren.vyvern.bridge.hub.HubContributors;

/**
 * Bridge networking: the hub open request ({@link HubOpenRequestPayload}), the
 * shared hub state ({@link HubStatePayload}) and the {@link NoticePayload} toast.
 * State is only pushed to players whose client has registered the channel.
 * Client-side handling lives in {@link BridgeClientNet} behind a
 * {@code Dist.CLIENT} guard.
 */
public final class BridgeNet {

    private BridgeNet() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Channel version "1" must match on both sides. optional() lets clients without the mod
        // connect, which is why every send checks clientHasHub first.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToServer(HubOpenRequestPayload.TYPE, HubOpenRequestPayload.STREAM_CODEC, BridgeNet::onOpenRequest);
        registrar.playToClient(HubStatePayload.TYPE, HubStatePayload.STREAM_CODEC, BridgeNet::onStateClient);
        registrar.playToClient(NoticePayload.TYPE, NoticePayload.STREAM_CODEC, BridgeNet::onNoticeClient);
    }

    private static void onNoticeClient(NoticePayload payload, IPayloadContext context) {
        // The handler is registered on both sides, but BridgeClientNet may only be loaded on a
        // physical client; this check keeps a dedicated server from touching it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            BridgeClientNet.onNotice(payload, context);
        }
    }

    /** Client asked for the hub state: answer with the assembled tree. */
    private static void onOpenRequest(HubOpenRequestPayload payload, IPayloadContext context) {
        // Payload handlers may run off the main thread, so assembly is moved onto the server
        // thread, where contributors read game state.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Anything that is not a server player is ignored and gets no reply.
            if (player instanceof ServerPlayer serverPlayer) {
                sendState(serverPlayer);
            }
        });
    }

    private static void onStateClient(HubStatePayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            BridgeClientNet.onHubState(payload, context);
        }
    }

    /** Whether this player's client has registered the hub state channel. */
    public static boolean clientHasHub(ServerPlayer player) {
        // Because the channel is optional, a client may lack it, and only clients that registered
        // it are sent state.
        return player.connection.hasChannel(HubStatePayload.TYPE);
    }

    /** Sends the assembled hub state, if the client is channel-aware. */
    public static void sendState(ServerPlayer player) {
        if (clientHasHub(player)) {
            // assemble(player) sets open to true, while refreshState sends false, so the client
            // can tell a fresh open from an update.
            PacketDistributor.sendToPlayer(player, HubContributors.assemble(player));
        }
    }

    /** Re-pushes the hub state with the open flag cleared. */
    public static void refreshState(ServerPlayer player) {
        if (clientHasHub(player)) {
            PacketDistributor.sendToPlayer(player, HubContributors.assemble(player, false));
        }
    }
}
