/*
 * Routes "pregen" commands from the dashboard bus to the persisted pre-generation queue. On server
 * start a handler is registered. It dispatches each action string to a method that checks the JSON
 * args, changes the PregenStore reached through PregenData.get(server).mutate(), and returns a
 * CommandResult. After any action returns, whether it succeeded, failed validation or was unknown,
 * PregenService.publish pushes a fresh status envelope. A thrown exception skips that publish and
 * becomes a failure result.
 */
package no.lanleren.vyvern.teams.pregen;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.bridge.bus.CommandResult;
import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * Vyvern-PC dashboard commands for the pre-generation service. Registered when
 * the server starts. Every command that completes republishes the pregen.status
 * envelope afterwards.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class PregenCommandHandler {

    private static final VyvernLogger LOG = VyvernLogger.forMod("vyvern_teams");

    private PregenCommandHandler() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // The lambda captures this server instance, and every later command is applied to it.
        VyvernBus.get().registerCommandHandler("pregen",
                (action, args) -> handle(server, action, args));
    }

    private static CommandResult handle(MinecraftServer server, String action, JsonObject args) {
        try {
            CommandResult result = switch (action) {
                case "start" -> start(server, args);
                case "pause" -> setPaused(server, true);
                case "resume" -> setPaused(server, false);
                case "setOnlyWhenEmpty" -> setOnlyWhenEmpty(server, args);
                case "cancel" -> cancel(server);
                case "remove" -> remove(server, args);
                case "clear" -> clear(server);
                case "status" -> CommandResult.success(); // pure refresh — the republish is the payload
                default -> CommandResult.fail("unknown action: " + action);
            };
            // Runs for failed and unknown actions too, so the dashboard is resynced even when
            // nothing changed.
            PregenService.publish(server);
            return result;
        } catch (Exception e) {
            LOG.warn("pregen %s failed: %s", action, e.toString());
            return CommandResult.fail("pregen " + action + " failed: " + e.getMessage());
        }
    }

    private static CommandResult start(MinecraftServer server, JsonObject args) {
        if (args == null) return CommandResult.fail("missing args");
        // An absent key and a JSON null both end up as null here and are rejected on the next
        // line.
        String dim = args.has("dim") && !args.get("dim").isJsonNull() ? args.get("dim").getAsString() : null;
        if (dim == null || dim.isBlank()) return CommandResult.fail("missing or invalid dim");
        // The id must equal a loaded level's dimension location string exactly, for example
        // "minecraft:overworld".
        if (levelFor(server, dim) == null) return CommandResult.fail("unknown dimension: " + dim);
        if (!args.has("cx") || !args.has("cz") || !args.has("radius"))
            return CommandResult.fail("missing cx/cz/radius");
        int cx = args.get("cx").getAsInt();
        int cz = args.get("cz").getAsInt();
        // Radius is clamped instead of rejected: 0 becomes 1 and 500 becomes MAX_RADIUS (200).
        // This means enqueue never fails on the radius bound for this path.
        int radius = Math.max(1, Math.min(PregenStore.MAX_RADIUS, args.get("radius").getAsInt()));
        // mutate() marks the data dirty even when the enqueue below is refused.
        PregenStore store = PregenData.get(server).mutate();
        // Each start gets a fresh random id, so starting the same window twice queues two separate
        // tasks.
        return switch (store.enqueue(UUID.randomUUID(), dim, cx, cz, radius)) {
            case OK -> CommandResult.success();
            case QUEUE_FULL -> CommandResult.fail("queue is full (max " + PregenStore.MAX_QUEUE + " tasks)");
            case INVALID -> CommandResult.fail("invalid pregen window");
        };
    }

    private static CommandResult setOnlyWhenEmpty(MinecraftServer server, JsonObject args) {
        if (args == null || !args.has("enabled") || args.get("enabled").isJsonNull())
            return CommandResult.fail("missing enabled");
        PregenData.get(server).mutate().setOnlyWhenEmpty(args.get("enabled").getAsBoolean());
        return CommandResult.success();
    }

    private static CommandResult setPaused(MinecraftServer server, boolean paused) {
        PregenStore store = PregenData.get(server).mutate();
        if (paused) store.pause(); else store.resume();
        return CommandResult.success();
    }

    private static CommandResult cancel(MinecraftServer server) {
        PregenStore store = PregenData.get(server).mutate();
        PregenTask active = store.active();
        // The active task is the queue head. Cancel fails when the queue is empty.
        if (active == null) return CommandResult.fail("no active pre-generation task");
        store.remove(active.id()); // partially generated chunks stay; the rest is dropped
        return CommandResult.success();
    }

    private static CommandResult remove(MinecraftServer server, JsonObject args) {
        if (args == null || !args.has("taskId") || args.get("taskId").isJsonNull())
            return CommandResult.fail("missing taskId");
        UUID taskId;
        try {
            taskId = UUID.fromString(args.get("taskId").getAsString());
        } catch (IllegalArgumentException e) {
            return CommandResult.fail("invalid taskId");
        }
        // Removes any queued task, including the active head. Removing the head promotes the next
        // task, and the service then restarts its spiral from that task's stored progress.
        if (!PregenData.get(server).mutate().remove(taskId)) return CommandResult.fail("no such task");
        return CommandResult.success();
    }

    private static CommandResult clear(MinecraftServer server) {
        // Only the tasks are dropped. The pause and only-when-empty switches keep their values.
        PregenData.get(server).mutate().clear();
        return CommandResult.success();
    }

    private static ServerLevel levelFor(MinecraftServer server, String dim) {
        // Linear scan over the loaded levels, comparing resource-location strings.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dim)) return level;
        }
        return null;
    }
}
