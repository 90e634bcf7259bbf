/*
 * Implements player-to-player teleport requests: /tpa stores a request in one shared in-memory
 * TpaRequests keyed by the target's UUID, and /tpaccept or /tpdeny later consume it. The public
 * facade methods do the work and return a result. The private command handlers resolve players
 * from the context, call the facade, and turn its result into a chat message plus a 1 or 0 status.
 */
package no.lanleren.vyvern.qol.essentials;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.VyvernConfig;

/**
 * Teleport-request system: {@code /tpa <player>} (ask to come to them),
 * {@code /tpaccept}, {@code /tpdeny}. Gated behind the {@code tpa} toggle.
 *
 * <p>Pending-request bookkeeping lives in the mod-free
 * {@link TpaRequests}; this class validates, sends notices, and does the
 * actual move via {@link Teleports}.
 */
@EventBusSubscriber(modid = "vyvern_qol")
public final class Tpa {

    /**
     * Request lifetime in milliseconds. TpaRequests counts a request as expired only when more
     * than this has passed, so a request made at t=0 can still be accepted at t=60,000 but not at
     * t=60,001.
     */
    private static final long TTL_MS = 60_000L;
    /**
     * One store shared by every player on the server. Each target holds at most one pending
     * request, so a second /tpa to the same target replaces the first.
     */
    private static final TpaRequests REQUESTS = new TpaRequests(TTL_MS);

    private Tpa() {}

    /**
     * Outcome of accept, which acceptCmd maps one-to-one onto a chat message; only OK counts as
     * success.
     */
    public enum AcceptResult { OK, NONE, OFFLINE, FAILED }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The toggle is read once, when commands are registered; when it is off, none of the three
        // commands exists.
        if (!VyvernConfig.get().enabled("tpa")) return;
        var dispatcher = event.getDispatcher();

        CommandRegistrar.register(dispatcher, "tpa", Commands.literal("tpa")
                .then(Commands.argument("target", EntityArgument.player()).executes(Tpa::requestCmd)));
        CommandRegistrar.register(dispatcher, "tpaccept",
                Commands.literal("tpaccept").executes(Tpa::acceptCmd));
        CommandRegistrar.register(dispatcher, "tpdeny",
                Commands.literal("tpdeny").executes(Tpa::denyCmd));
    }

    // ---- facade -------------------------------------------------------------

    /** Records a request from {@code requester} to {@code target} and notifies the target. */
    public static boolean request(ServerPlayer requester, ServerPlayer target) {
        // Requests to oneself are refused before anything is stored, and requestCmd reports this
        // as the can't-teleport-to-yourself message.
        if (target.getUUID().equals(requester.getUUID())) return false;
        REQUESTS.add(requester.getUUID(), target.getUUID(), now());
        target.sendSystemMessage(Component.literal(
                requester.getGameProfile().getName()
                        + " wants to teleport to you. /tpaccept or /tpdeny"));
        return true;
    }

    /** Accepts {@code target}'s pending request: teleports the requester to them. */
    public static AcceptResult accept(ServerPlayer target) {
        // The entry is removed here whatever happens next, so an expired request, an offline
        // requester or a failed teleport all leave the target with nothing pending.
        UUID requesterId = REQUESTS.accept(target.getUUID(), now());
        if (requesterId == null) return AcceptResult.NONE;
        // Looked up by UUID among the players online now, since the requester may have left after
        // asking.
        ServerPlayer requester = target.getServer().getPlayerList().getPlayer(requesterId);
        if (requester == null) return AcceptResult.OFFLINE;
        // The requester goes to where the target stands when accepting, not where the target stood
        // when the request was made.
        if (!Teleports.teleport(requester, Teleports.currentLocation(target))) {
            return AcceptResult.FAILED;
        }
        requester.sendSystemMessage(Component.literal(
                "Teleported to " + target.getGameProfile().getName() + "."));
        return AcceptResult.OK;
    }

    /** Denies {@code target}'s pending request. Returns true if one was denied. */
    public static boolean deny(ServerPlayer target) {
        // No time is passed here, so a request is dropped and counted as denied even after its
        // lifetime has run out.
        return REQUESTS.deny(target.getUUID());
    }

    /** Name of the player whose request {@code target} has pending, or null. */
    public static String pendingRequester(ServerPlayer target) {
        // Peeks without consuming, so a later accept still finds the request; null covers both
        // nothing pending and an offline requester.
        UUID requesterId = REQUESTS.peek(target.getUUID(), now());
        if (requesterId == null) return null;
        ServerPlayer requester = target.getServer().getPlayerList().getPlayer(requesterId);
        return requester != null ? requester.getGameProfile().getName() : null;
    }

    // ---- commands -----------------------------------------------------------

    private static int requestCmd(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Throws when the command comes from a non-player source such as the console, and
        // Brigadier reports that as a command error.
        ServerPlayer requester = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        if (!request(requester, target)) {
            requester.sendSystemMessage(Component.literal("You can't teleport to yourself."));
            return 0;
        }
        requester.sendSystemMessage(Component.literal(
                "Teleport request sent to " + target.getGameProfile().getName() + "."));
        return 1;
    }

    private static int acceptCmd(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer target = ctx.getSource().getPlayerOrException();
        switch (accept(target)) {
            case OK -> {
                target.sendSystemMessage(Component.literal("Accepted the teleport request."));
                return 1;
            }
            case NONE -> {
                target.sendSystemMessage(Component.literal("No pending teleport request."));
                return 0;
            }
            case OFFLINE -> {
                target.sendSystemMessage(Component.literal("That player is no longer online."));
                return 0;
            }
            case FAILED -> {
                target.sendSystemMessage(Component.literal("Couldn't teleport — world not loaded."));
                return 0;
            }
        }
        return 1;
    }

    private static int denyCmd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = ctx.getSource().getPlayerOrException();
        boolean had = deny(target);
        target.sendSystemMessage(Component.literal(
                had ? "Teleport request denied." : "No pending teleport request."));
        return had ? 1 : 0;
    }

    private static long now() { return System.currentTimeMillis(); }
}
