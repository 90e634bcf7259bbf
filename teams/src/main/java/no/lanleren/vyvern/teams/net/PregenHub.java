/*
 * Connects the pregen dashboard to the pregen store on the server. contribute reads the store and
 * the service to fill the hub state, and handleAction applies one dashboard action, reports the
 * result in chat, then publishes through PregenService and re-sends the bridge state so the
 * dashboard shows the change. Both paths require permission level 2: contribute writes nothing for
 * other players, while handleAction answers them with a refusal message.
 */
package no.lanleren.vyvern.teams.net;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.net.BridgeNet;
import no.lanleren.vyvern.teams.pregen.PregenData;
import no.lanleren.vyvern.teams.pregen.PregenService;
import no.lanleren.vyvern.teams.pregen.PregenStatus;
import no.lanleren.vyvern.teams.pregen.PregenStore;
import no.lanleren.vyvern.teams.pregen.PregenTask;

/**
 * Shapes the pre-generation queue into the hub state and forwards the dashboard's
 * actions to the pregen store. Both are operator-only.
 */
public final class PregenHub {
    private PregenHub() {
    }

    /** Whether the feature's config flag is on. */
    public static boolean available() {
        return VyvernConfig.get().enabled("pregen");
    }

    /** Fill the pregen section of the hub state for {@code player}; operators only. */
    public static void contribute(ServerPlayer player, CompoundTag out) {
        MinecraftServer server = player.getServer();
        // A player below level 2, or one with no server, gets no pregen fields at all, not an
        // empty section.
        if (server == null || !player.hasPermissions(2)) return;
        PregenStore store = PregenData.get(server).read();
        writeNbt(out, store.paused(), store.onlyWhenEmpty(), PregenService.waiting(server),
            store.tasks(), PregenService.rate());
    }

    /** Write the queue fields of the hub state. */
    private static void writeNbt(CompoundTag out, boolean paused, boolean onlyWhenEmpty,
                                 boolean waiting, List<PregenTask> tasks, double chunksPerSec) {
        // remaining is summed as a long over all queued tasks and feeds the ETA, so the estimate
        // covers the whole queue, not just the active task.
        long remaining = 0;
        for (PregenTask task : tasks) remaining += task.remaining();
        out.putBoolean("paused", paused);
        out.putBoolean("onlyWhenEmpty", onlyWhenEmpty);
        out.putBoolean("waiting", waiting);
        // generating is derived, not stored: it is true only when the queue is unpaused, not
        // waiting and holds at least one task.
        out.putBoolean("generating", !paused && !waiting && !tasks.isEmpty());
        out.putDouble("chunksPerSec", PregenStatus.round1(chunksPerSec));
        out.putLong("etaSeconds", PregenStatus.etaSeconds(remaining, chunksPerSec));
        ListTag list = new ListTag();
        for (PregenTask task : tasks) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", task.id().toString());
            entry.putString("dim", task.dim());
            entry.putInt("centerX", task.centerX());
            entry.putInt("centerZ", task.centerZ());
            entry.putInt("radius", task.radius());
            entry.putInt("total", task.total());
            entry.putInt("done", task.done());
            list.add(entry);
        }
        out.put("tasks", list);
    }

    /** Handle a dashboard action from {@code player}; mutations are server-authority. */
    public static void handleAction(ServerPlayer player, PregenActionPayload payload) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("Only operators can manage pre-generation."));
            return;
        }
        String message = apply(server, player, payload);
        if (message != null) player.sendSystemMessage(Component.literal(message));
        // Publishing and re-sending state run after every action, including failed or unknown
        // ones, so the dashboard always re-reads the store.
        PregenService.publish(server);
        BridgeNet.sendState(player);
    }

    /** Mutate the store for one action; returns the status message. */
    private static String apply(MinecraftServer server, ServerPlayer player, PregenActionPayload payload) {
        PregenStore store = PregenData.get(server).mutate();
        return switch (payload.action()) {
            case "start" -> {
                // The requested radius is clamped to [1, PregenStore.MAX_RADIUS], and the queued
                // side is 2 * radius + 1; a radius of 0 becomes 1 and queues a 3 by 3 window.
                int radius = Math.max(1, Math.min(PregenStore.MAX_RADIUS, payload.radius()));
                // The dimension is the operator's current one, not a payload field, so the centre
                // cx, cz is read in that dimension.
                String dim = player.level().dimension().location().toString();
                PregenStore.EnqueueResult result =
                    store.enqueue(UUID.randomUUID(), dim, payload.cx(), payload.cz(), radius);
                yield switch (result) {
                    case OK -> "Pre-generation queued: " + (2 * radius + 1) + "x" + (2 * radius + 1)
                        + " chunks around " + payload.cx() + ", " + payload.cz() + ".";
                    case QUEUE_FULL -> "The pre-generation queue is full (max 16 tasks).";
                    case INVALID -> "Invalid pre-generation window.";
                };
            }
            case "pause" -> {
                store.pause();
                yield "Pre-generation paused.";
            }
            case "resume" -> {
                store.resume();
                yield "Pre-generation resumed.";
            }
            case "toggleEmptyOnly" -> {
                boolean next = !store.onlyWhenEmpty();
                store.setOnlyWhenEmpty(next);
                yield next ? "Pre-generation now runs only while no players are online."
                    : "Pre-generation now runs regardless of who is online.";
            }
            case "cancel" -> {
                // cancel removes only the task that store.active() returns, leaving the rest of
                // the queue in place.
                PregenTask active = store.active();
                if (active == null) yield "No active pre-generation task.";
                store.remove(active.id());
                yield "Cancelled the active pre-generation task.";
            }
            case "remove" -> {
                UUID taskId;
                // A malformed arg is reported without touching the queue; a well-formed id that
                // matches no task gives the no-such-task message instead.
                try {
                    taskId = UUID.fromString(payload.arg());
                } catch (IllegalArgumentException e) {
                    yield "Invalid task id.";
                }
                yield store.remove(taskId) ? "Removed the task from the queue." : "No such task.";
            }
            case "clear" -> {
                // clear returns how many tasks it dropped, and that count picks between the
                // empty-queue message and the cleared-count message.
                int removed = store.clear();
                yield removed == 0 ? "The pre-generation queue is already empty."
                    : "Cleared the pre-generation queue (" + removed + " tasks).";
            }
            // Any other action string leaves the store as it is and only produces this message.
            default -> "Unknown pre-generation action.";
        };
    }
}
