package no.lanleren.vyvern.qol.net;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import no.lanleren.vyvern.qol.VoteRestart;
import no.lanleren.vyvern.qol.client.ClientNet;

/**
 * Network channels for Vyvern QoL. The open-vote and open-op-panel S2C payloads are
 * handled only on the client; the cast-vote, op-action and qol-action C2S payloads only
 * on the server.
 *
 * <p>Operator authority is enforced server-side in {@link OpSettings} (the handler re-checks
 * it) — the open-op-panel payload only opens a screen and grants no right, so the code that
 * shows the labels can never weaken the data path.
 */
public final class VyvernNet {

    private VyvernNet() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Version "1" must match on both ends. optional() lets a connection go ahead when the
        // other side lacks these channels.
        PayloadRegistrar registrar = event.registrar("1").optional();

        registrar.playToClient(OpenVotePayload.TYPE, OpenVotePayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // The dist check keeps ClientNet, a client-side class, from being touched on a
                    // dedicated server.
                    if (FMLEnvironment.dist == Dist.CLIENT) ClientNet.onOpenVote(payload, ctx);
                });

        registrar.playToClient(OpenOpPanelPayload.TYPE, OpenOpPanelPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) ClientNet.onOpenPanel(payload, ctx);
                });

        registrar.playToServer(CastVotePayload.TYPE, CastVotePayload.STREAM_CODEC,
                VyvernNet::onCastVote);

        registrar.playToServer(OpActionPayload.TYPE, OpActionPayload.STREAM_CODEC,
                VyvernNet::onOpAction);

        registrar.playToServer(QolActionPayload.TYPE, QolActionPayload.STREAM_CODEC,
                VyvernNet::onQolAction);
    }

    private static void onQolAction(QolActionPayload payload, IPayloadContext context) {
        // enqueueWork defers the work to the main thread, where world and store access happens.
        context.enqueueWork(() -> {
            // A sender that isn't a server player is dropped without a reply.
            if (context.player() instanceof ServerPlayer sp) {
                QolHub.handleAction(sp, payload);
            }
        });
    }

    private static void onOpAction(OpActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only an applied setting change sends a snapshot back. A refused or unknown action
            // gets nothing.
            if (!(context.player() instanceof ServerPlayer sp)) return;
            // apply() does its own operator check, so a non-OP simply can't mutate anything.
            if (OpSettings.apply(sp, payload.key(), payload.value())
                    && !"restart".equals(payload.key())
                    && !"broadcast".equals(payload.key())
                    && sp.getServer() != null) {
                // Reflect the change straight back so the panel stays in sync. (Restart/broadcast
                // change no settings, so no refresh is needed.)
                PacketDistributor.sendToPlayer(sp, OpSettings.snapshot(sp.getServer()));
            }
        });
    }

    /** Server only: open the OP settings panel for a player, with the current values. */
    public static void sendOpPanel(ServerPlayer player) {
        // Without a server there is no snapshot to build, so nothing is sent.
        if (player.getServer() == null) return;
        PacketDistributor.sendToPlayer(player, OpSettings.snapshot(player.getServer()));
    }

    private static void onCastVote(CastVotePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The payload carries no data; the sender's identity is the vote.
            if (context.player() instanceof ServerPlayer sp) VoteRestart.castVote(sp);
        });
    }

    // -- server-side send helpers --------------------------------------------

    /** True if this player's client registered the vote payload (i.e. has the mod). */
    public static boolean clientHasMod(ServerPlayer player) {
        // This works because the channel is optional: a client without the mod never registers it.
        return player.connection.hasChannel(OpenVotePayload.TYPE);
    }

    /** Server only: open the vote screen for a player with the current tally. */
    public static void sendVoteScreen(ServerPlayer player) {
        // With no server, the tally is sent against zero players online.
        int online = player.getServer() != null ? player.getServer().getPlayerCount() : 0;
        PacketDistributor.sendToPlayer(player, new OpenVotePayload(
                VoteRestart.voteCount(), VoteRestart.votesNeeded(online), online));
    }
}
