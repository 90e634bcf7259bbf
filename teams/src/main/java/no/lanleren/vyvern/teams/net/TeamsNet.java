package no.lanleren.vyvern.teams.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import no.lanleren.vyvern.teams.client.TeamsClientNet;

/**
 * Registers the teams packets and routes them.
 *
 * <p>The S2C map packet's handler references client-only classes ({@link TeamsClientNet}), so that handler
 * is guarded by {@link FMLEnvironment#dist} and the reference is only reached on the client.
 */
public final class TeamsNet {
    private TeamsNet() {
    }

    /**
     * Client and server compare the registrar version "1". A change to any payload codec here
     * calls for a new version.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() = the client-side mod is not required, so clients without it can join.
        PayloadRegistrar registrar = event.registrar("1").optional();

        // This client-bound handler does not call enqueueWork; it hands ctx straight to the client
        // code.
        registrar.playToClient(OpenChunkMapPayload.TYPE, OpenChunkMapPayload.STREAM_CODEC, TeamsNet::onOpenChunkMapClient);
        registrar.playToServer(ChunkActionPayload.TYPE, ChunkActionPayload.STREAM_CODEC, TeamsNet::onChunkAction);
        registrar.playToServer(TeamActionPayload.TYPE, TeamActionPayload.STREAM_CODEC, TeamsNet::onTeamAction);
        registrar.playToServer(OpenMapRequestPayload.TYPE, OpenMapRequestPayload.STREAM_CODEC, TeamsNet::onOpenMapRequest);
        registrar.playToServer(PregenActionPayload.TYPE, PregenActionPayload.STREAM_CODEC, TeamsNet::onPregenAction);
    }

    private static void onPregenAction(PregenActionPayload payload, IPayloadContext ctx) {
        // enqueueWork runs the handling on the main game thread, where the team, claim and pregen
        // state is changed.
        ctx.enqueueWork(() -> {
            // A sender that is not a ServerPlayer is ignored and gets no reply.
            if (ctx.player() instanceof ServerPlayer player) PregenHub.handleAction(player, payload);
        });
    }

    private static void onTeamAction(TeamActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) TeamHub.handleAction(player, payload);
        });
    }

    private static void onOpenMapRequest(OpenMapRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                openMap(player);
            }
        });
    }

    private static void onOpenChunkMapClient(OpenChunkMapPayload payload, IPayloadContext ctx) {
        // TeamsClientNet is client-only; the dist guard keeps a dedicated server from ever reaching it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TeamsClientNet.onOpenChunkMap(payload, ctx);
        }
    }

    private static void onChunkAction(ChunkActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                ChunkMap.handleAction(player, payload);
            }
        });
    }

    // ----- server send helpers -----

    /** True when this player's client registered the teams map channel, i.e. the companion mod is installed. */
    public static boolean clientHasMod(ServerPlayer player) {
        // This works only because the channel is optional: clients without the mod never register
        // it.
        return player.connection.hasChannel(OpenChunkMapPayload.TYPE);
    }

    public static void openMap(ServerPlayer player) {
        // Callers should check clientHasMod first, because clients without the mod never
        // registered this payload.
        PacketDistributor.sendToPlayer(player, ChunkMap.snapshot(player, ChunkMap.DEFAULT_RADIUS));
    }

}
