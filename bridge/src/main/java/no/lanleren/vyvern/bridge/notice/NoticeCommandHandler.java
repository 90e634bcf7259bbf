/*
 * On server start, registers a "broadcast" command handler on the bus that accepts only action
 * "send" and passes the message, kind and seconds from its JSON args to Notices.broadcast. Missing
 * or wrong-typed args fall back to null or to defaults instead of failing the command.
 */
package no.lanleren.vyvern.bridge.notice;

import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.bridge.bus.CommandResult;
import no.lanleren.vyvern.bridge.bus.VyvernBus;

/**
 * Registers the "broadcast" command domain. Broadcasts go through the same sanitized,
 * length-capped path in {@link Notices}.
 */
@EventBusSubscriber(modid = "vyvern_bridge")
public final class NoticeCommandHandler {
    private NoticeCommandHandler() {
    }

    @SubscribeEvent
    public static void onServerStarted(final ServerStartedEvent event) {
        final MinecraftServer server = event.getServer();
        // The lambda captures this server instance, so commands are handled only after the server
        // has started.
        VyvernBus.get().registerCommandHandler("broadcast", (action, args) -> handle(server, action, args));
    }

    private static CommandResult handle(final MinecraftServer server, final String action,
                                        final JsonObject args) {
        if (!"send".equals(action)) {
            return CommandResult.fail("unknown action: " + action);
        }

        // Sanitizing turns a missing message into "", and "   " also becomes "", so both are
        // rejected by the empty check below.
        final String message = Notices.sanitize(stringArg(args, "message"));
        if (message.isEmpty()) {
            return CommandResult.fail("message is required");
        }

        final String kind = stringArg(args, "kind");
        // The value is not clamped here; broadcast clamps it, so 100 becomes 60 seconds, or 1200
        // ticks.
        final int seconds = intArg(args, "seconds", Notices.DEFAULT_SECONDS);
        Notices.broadcast(server, message, kind == null ? "info" : kind, seconds);
        return CommandResult.success();
    }

    private static String stringArg(final JsonObject args, final String name) {
        // A value whose getter throws, such as an object or array, is caught and read as absent.
        try {
            return (args.has(name) && !args.get(name).isJsonNull()) ? args.get(name).getAsString() : null;
        } catch (final RuntimeException ignored) {
            return null;
        }
    }

    private static int intArg(final JsonObject args, final String name, final int def) {
        // A non-numeric value such as "abc" makes getAsInt throw, so the default is used.
        try {
            return (args.has(name) && !args.get(name).isJsonNull()) ? args.get(name).getAsInt() : def;
        } catch (final RuntimeException ignored) {
            return def;
        }
    }
}
