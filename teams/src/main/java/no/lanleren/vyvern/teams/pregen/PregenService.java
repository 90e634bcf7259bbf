package no.lanleren.vyvern.teams.pregen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.bridge.net.BridgeNet;
import no.lanleren.vyvern.bridge.notice.Notices;

/**
 * Spiral chunk pre-generation: drains the queued tasks in the background,
 * keeping a bounded number of chunk futures in flight, and publishes live
 * progress to Vyvern-PC.
 *
 * <p>Chunks are requested through {@code ServerChunkCache#getChunkFuture} at
 * {@code ChunkStatus.FULL} with {@code gen=true}. Every tick the in-flight
 * futures are swept for completion.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class PregenService {

    private static final VyvernLogger LOG = VyvernLogger.forMod("vyvern_teams");

    /** Tick interval between rate samples (and the rate decay to idle). */
    private static final int STATUS_INTERVAL_TICKS = 20;

    private static final int DEFAULT_MAX_IN_FLIGHT = 8;
    private static final int MAX_MAX_IN_FLIGHT = 32;

    /** EMA weight of each new rate sample. */
    private static final double RATE_ALPHA = 0.3;

    /**
     * Statics outlive a server run in the same JVM, which is why onServerStarted resets all of
     * this state.
     */
    private static final List<CompletableFuture<?>> inFlight = new ArrayList<>();
    /** The task id {@link #inFlight} futures belong to; null pairs with an empty list. */
    private static UUID inFlightTask;
    private static int nextIndex;

    private static int tickCounter;
    private static double rate;
    private static int doneSinceRate;
    private static long lastRateNanos;
    private static boolean statusDirty;
    private static boolean wasActive;

    private PregenService() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        inFlight.clear();
        inFlightTask = null;
        nextIndex = 0;
        tickCounter = 0;
        rate = 0;
        doneSinceRate = 0;
        lastRateNanos = System.nanoTime();
        statusDirty = true; // first publish on the first tick
        wasActive = false;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        PregenData data = PregenData.get(server);
        PregenStore store = data.read();
        // Order matters here. Sweeping first credits completions before the finish check.
        // Finishing before topping up lets the next task start in the same tick.
        sweepCompletions(data);
        finishActiveIfDone(server, data);
        // While waiting, no new futures start, but ones already in flight are still swept.
        if (!waiting(server, store)) topUpWindow(server, data);

        // Publish only while something is moving (or just changed); a steady
        // idle server republishes only on explicit change.
        boolean busyNow = store.generating();
        // The rate is sampled every 20 ticks. wasActive allows one more publish after going idle,
        // so the UI gets the final state.
        if (++tickCounter >= STATUS_INTERVAL_TICKS) {
            tickCounter = 0;
            updateRate(busyNow && !waiting(server, store));
            if (busyNow || wasActive || statusDirty) publish(server);
            wasActive = busyNow;
        } else if (statusDirty) {
            publish(server);
        }
    }

    /** Generation is held off while players are online and the setting is on. */
    private static boolean waiting(MinecraftServer server, PregenStore store) {
        // Including generating() means an empty or paused queue never reports waiting.
        return store.onlyWhenEmpty() && store.generating() && server.getPlayerList().getPlayerCount() > 0;
    }

    /** Chunks completed per second, as last computed by the tick loop. */
    public static double rate() {
        return rate;
    }

    /** Whether pre-generation is currently waiting for the server to empty. */
    public static boolean waiting(MinecraftServer server) {
        return waiting(server, PregenData.get(server).read());
    }

    /** Builds and broadcasts the pregen.status envelope, and resyncs admins. */
    public static void publish(MinecraftServer server) {
        statusDirty = false;
        PregenStore store = PregenData.get(server).read();
        VyvernBus.get().publish("pregen.status", PregenStatus.buildJson(
                System.currentTimeMillis(), store.paused(), store.onlyWhenEmpty(),
                waiting(server, store), store.tasks(), rate));
        // Push the refreshed state to admins.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players with permission level 2 or higher get the state resync.
            if (player.hasPermissions(2)) BridgeNet.refreshState(player);
        }
    }

    /** Requests an off-schedule publish on the next tick. */
    public static void bump() {
        statusDirty = true;
    }

    /** Polls the in-flight futures; counts generation work done and drops them. */
    private static void sweepCompletions(PregenData data) {
        if (inFlight.isEmpty()) return;
        PregenTask active = data.read().active();
        // After a cancel or removal, leftover futures still count toward the rate but never credit
        // the new head task.
        boolean tracking = active != null && active.id().equals(inFlightTask);
        int completed = 0;
        Iterator<CompletableFuture<?>> it = inFlight.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
                completed++;
            }
        }
        if (completed == 0) return;
        doneSinceRate += completed;
        if (tracking) {
            data.mutate();
            for (int i = 0; i < completed; i++) active.oneDone();
        }
    }

    private static void finishActiveIfDone(MinecraftServer server, PregenData data) {
        PregenTask active = data.read().active();
        // Waits until in-flight is empty even when done has reached total, so no futures carry
        // over to the next task.
        if (active == null || !active.finished() || !inFlight.isEmpty()) return;
        data.mutate().remove(active.id());
        inFlightTask = null;
        statusDirty = true;
        LOG.info("pregen: finished %s @%d,%d r=%d (%d chunks)",
                active.dim(), active.centerX(), active.centerZ(), active.radius(), active.total());
        // Centres are chunk coordinates; << 4 gives block coordinates, e.g. chunk 10 becomes block
        // 160.
        Notices.broadcast(server, "Pre-generation finished: " + active.total() + " chunks around "
                + (active.centerX() << 4) + ", " + (active.centerZ() << 4) + " in " + active.dim(),
                "success", 8);
    }

    /** Starts futures until the in-flight cap or the task window is reached. */
    private static void topUpWindow(MinecraftServer server, PregenData data) {
        PregenStore store = data.read();
        PregenTask active = store.active();
        if (active == null || store.paused()) return;
        if (!active.id().equals(inFlightTask)) {
            // New active task (after a completion or a removal): resume its
            // spiral from the persisted progress.
            inFlight.clear();
            inFlightTask = active.id();
            // done counts completions, and it never exceeds the spiral index. Resuming at done may
            // therefore re-request chunks that were in flight, but it never skips any.
            nextIndex = active.done();
        }
        ServerLevel level = levelFor(server, active.dim());
        if (level == null) {
            // Dimension gone (mod removed, renamed): drop the task rather
            // than spinning on it forever.
            data.mutate().remove(active.id());
            inFlightTask = null;
            statusDirty = true;
            LOG.warn("pregen: dropping task for unknown dimension %s", active.dim());
            return;
        }
        int cap = maxInFlight();
        // Requests stop at total; the last futures drain before finishActiveIfDone removes the
        // task.
        while (inFlight.size() < cap && nextIndex < active.total()) {
            int[] offset = Spiral.offset(nextIndex++);
            inFlight.add(level.getChunkSource().getChunkFuture(
                    active.centerX() + offset[0], active.centerZ() + offset[1],
                    ChunkStatus.FULL, true));
        }
    }

    /** EMA-smooths the completion count since the last sample into {@link #rate}. */
    private static void updateRate(boolean activeNow) {
        long now = System.nanoTime();
        double seconds = (now - lastRateNanos) / 1_000_000_000.0;
        lastRateNanos = now;
        if (!activeNow) {
            rate = 0;
            doneSinceRate = 0;
            return;
        }
        // Guards against dividing by zero when no time has elapsed.
        if (seconds <= 0) return;
        double instant = doneSinceRate / seconds;
        doneSinceRate = 0;
        // The first sample after idle seeds the rate directly. After that it is an EMA: rate 10
        // with sample 20 gives 10 + 0.3 × 10 = 13.
        rate = rate <= 0 ? instant : rate + RATE_ALPHA * (instant - rate);
    }

    private static int maxInFlight() {
        int configured = VyvernConfig.get().intValue(PregenStatus.FEATURE, "maxInFlight", DEFAULT_MAX_IN_FLIGHT);
        // The configured value is clamped to 1..32.
        return Math.max(1, Math.min(MAX_MAX_IN_FLIGHT, configured));
    }

    private static ServerLevel levelFor(MinecraftServer server, String dim) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dim)) return level;
        }
        return null;
    }
}
