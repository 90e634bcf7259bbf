package no.lanleren.vyvern.qol;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * The {@code /voterestart} ballot: players vote, and once enough have voted a
 * {@code vote.passed} event is published on the Vyvern bus. Voting is only
 * available when the server is managed by Vyvern.
 *
 * <p>The ballot is in-memory and resets on server restart.
 */
@EventBusSubscriber(modid = VyvernQol.MOD_ID)
public final class VoteRestart {

    private static final VyvernLogger LOG = VyvernLogger.forMod(VyvernQol.MOD_ID);

    /** UUIDs of players who have voted in the current ballot. */
    private static final Set<UUID> votes = ConcurrentHashMap.newKeySet();

    private VoteRestart() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Read once at registration, as with the gameplay votes.
        if (!VyvernConfig.get().enabled("votes")) {
            return;
        }
        event.getDispatcher().register(Commands.literal("voterestart")
                .executes(ctx -> {
                    castVote(ctx.getSource().getPlayerOrException());
                    return 1;
                }));
    }

    /** Record a vote and announce progress. */
    public static void castVote(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // Restart voting needs a Vyvern-managed server.
        if (!VyvernBus.get().isEnabled()) {
            player.sendSystemMessage(Component.literal(
                    "Vote-restart requires this server to be managed by Vyvern."));
            return;
        }
        int online = server.getPlayerCount();
        int needed = votesNeeded(online);

        votes.add(player.getUUID());
        int current = votes.size();

        if (current >= needed) {
            broadcast(server, String.format(
                    "Restart vote passed (%d/%d). The server will restart shortly.", current, needed));
            JsonObject payload = new JsonObject();
            payload.addProperty("votes", current);
            payload.addProperty("online", online);
            // Nothing here restarts the server; passing only publishes "vote.passed" with the vote
            // and online counts at that moment.
            VyvernBus.get().publish("vote.passed", payload);
            LOG.dev("vote.passed published: %d/%d", current, needed);
            // Cleared after publishing, so the payload and log carry the final count.
            votes.clear();
        } else {
            broadcast(server, String.format(
                    "%d/%d players have voted to restart. Use /voterestart to vote.", current, needed));
        }
    }

    /**
     * Votes needed to pass a restart with this many online. The threshold percentage comes from
     * config (default 50%).
     */
    public static int votesNeeded(int online) {
        return VoteThreshold.votesNeeded(
                online, VyvernConfig.get().intValue("votes", "thresholdPercent", 50) / 100.0);
    }

    /** Current ballot size. */
    public static int voteCount() {
        return votes.size();
    }

    /** Remove a player's vote from the current ballot. */
    public static void forget(UUID playerId) {
        // Removing a vote does not re-check the threshold.
        votes.remove(playerId);
    }

    private static void broadcast(MinecraftServer server, String message) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
    }
}
