package no.lanleren.vyvern.autopilot;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.bridge.observability.EntityCensus;
import no.lanleren.vyvern.stats.metrics.MsptStats;
import no.lanleren.vyvern.stats.metrics.MsptSummary;

/**
 * Per-window autopilot evaluator. Subscribes to {@link ServerTickEvent.Post}
 * and on every {@link #WINDOW_TICKS}th tick:
 *
 * <ol>
 *   <li>read the current {@link AutopilotConfig} — return early if disabled;</li>
 *   <li>compute p95 mspt over the server's tick buffer and feed {@link SustainGate};</li>
 *   <li>once the sustain gate fires, census all levels, let {@link CullPlanner}
 *       pick the (chunk, kind) buckets over the cap and off cooldown, discard
 *       the surplus — or in dry-run leave entities untouched — and publish a
 *       marker on {@code autopilot.action}.</li>
 * </ol>
 *
 * <p>Both modes write to {@code autopilot.action}; the payload's {@code mode}
 * field tells them apart.
 *
 * <p>Each planned hotspot re-asks the live level for cullables in that chunk
 * ({@link EntityCensus#cullablesInChunk}) and discards from that fresh list,
 * so no stored entity reference is acted on.
 */
@EventBusSubscriber(modid = VyvernAutopilot.MOD_ID)
public final class AutopilotController {

    private static final VyvernLogger LOG = VyvernLogger.forMod(VyvernAutopilot.MOD_ID);

    /** Ticks between evaluations. 100 = ~5 seconds at the nominal 20 TPS. */
    static final int WINDOW_TICKS = 100;

    /**
     * Per-chunk-per-kind cooldown. 60 s, so a bucket is acted on at most once
     * per cooldown even across the 5s evaluation cadence.
     */
    static final long COOLDOWN_MS = 60_000L;

    /**
     * The gate and cooldowns are static, so they persist across windows and are mutated from the
     * tick handler without locking.
     */
    private static final SustainGate GATE = new SustainGate();
    private static final CooldownTracker COOLDOWN = new CooldownTracker();

    private static int tickCounter;

    private AutopilotController() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The counter is pre-incremented, so the first evaluation runs on the 100th tick. After
        // that it runs every 100 ticks.
        if (++tickCounter < WINDOW_TICKS) return;
        tickCounter = 0;
        runWindow(event.getServer());
    }

    /** One evaluation step. */
    static void runWindow(MinecraftServer server) {
        AutopilotConfig cfg = AutopilotState.config();
        if (!cfg.enabled()) {
            // Resetting the gate means re-enabling needs a fresh run of sustainWindows hot
            // windows. Cooldowns are kept across disable.
            GATE.reset();
            return;
        }

        MsptSummary summary = MsptStats.fromTickNanos(server.getTickTimesNanos());
        double p95 = summary.msptP95();
        boolean sustained = GATE.observe(p95, cfg.msptThresholdMs(), cfg.sustainWindows());
        // The census is taken only after the gate fires. While the streak continues, the gate
        // fires every window, and only the cooldowns stop repeat culls.
        if (!sustained) return;

        // Cooldowns run on wall-clock ms, not ticks, so a lagging server still waits the full 60
        // s.
        long now = System.currentTimeMillis();
        // Expired keys are pruned here, so the tracker only holds buckets still cooling down.
        COOLDOWN.prune(now);
        actOnHotspots(server, cfg, p95, now);
    }

    /**
     * Census every level once, ask {@link CullPlanner} which hotspots are
     * actionable (over the cap, kind culled, off cooldown), then act on each
     * against the live level.
     */
    private static void actOnHotspots(MinecraftServer server, AutopilotConfig cfg, double p95, long now) {
        Map<String, Map<Long, Map<EntityCensus.Cullable, Integer>>> census = EntityCensus.perChunkByKind(server);
        // plan stamps cooldowns even in dry-run, so dry-run reports each bucket at most once per
        // cooldown, just like applied mode.
        List<CullPlanner.PlannedCull> plan = CullPlanner.plan(census, cfg, COOLDOWN, now, COOLDOWN_MS);
        for (CullPlanner.PlannedCull target : plan) {
            ServerLevel level = levelFor(server, target.dim());
            // The cooldown was already stamped by plan, so a missing level still holds its bucket
            // off for the full cooldown.
            if (level == null) continue;
            ChunkPos cp = new ChunkPos(target.chunkKey());
            int removed = 0;
            int wouldRemove = 0;
            // In dry-run, only wouldRemove is set and removed stays 0. In applied mode it is the
            // reverse.
            if (cfg.dryRun()) {
                wouldRemove = target.toRemove();
            } else {
                removed = cull(level, cp, target.kind(), target.toRemove());
            }
            // count is the census figure from before any discard, not a live recount.
            publish(cfg.dryRun(), target.dim(), cp, target.kind(), target.count(),
                    removed, wouldRemove, p95);
        }
    }

    /**
     * Re-fetch live cullables in {@code chunk} for {@code kind} and discard
     * up to {@code overflow} of them. Returns the number actually discarded,
     * which may be less than {@code overflow}.
     */
    private static int cull(ServerLevel level, ChunkPos chunk,
                            EntityCensus.Cullable kind, int overflow) {
        List<Entity> targets = EntityCensus.cullablesInChunk(level, chunk, kind);
        int removed = 0;
        for (Entity entity : targets) {
            // This stops at the planned surplus. If the live list is shorter than at census time,
            // fewer are discarded, and the return value says how many.
            if (removed >= overflow) break;
            try {
                entity.discard();
                removed++;
            } catch (RuntimeException e) {
                // A single failed discard must not abort shedding the rest of the chunk.
                LOG.warn("autopilot: discard failed in %s %s: %s",
                        level.dimension().location(), chunk, e.toString());
            }
        }
        return removed;
    }

    /**
     * Publish a remediation marker to {@code autopilot.action}. Both dry-run
     * and applied remediations write the same channel; the payload's
     * {@code mode} field disambiguates.
     */
    private static void publish(boolean dryRun, String dim, ChunkPos cp,
                                EntityCensus.Cullable kind, int before, int removed,
                                int wouldRemove, double p95) {
        JsonObject payload = new JsonObject();
        // This timestamp is taken separately from the now used for cooldowns, so the two can
        // differ slightly.
        payload.addProperty("ts", System.currentTimeMillis());
        payload.addProperty("mode", dryRun ? "dryRun" : "applied");
        payload.addProperty("dim", dim);
        payload.addProperty("chunkX", cp.x);
        payload.addProperty("chunkZ", cp.z);
        payload.addProperty("entityKind", kindToken(kind));
        payload.addProperty("count", before);
        payload.addProperty("removed", removed);
        payload.addProperty("wouldRemove", wouldRemove);
        payload.addProperty("msptP95", p95);
        VyvernBus.get().publish("autopilot.action", payload);
        LOG.dev("autopilot %s: %s %s chunk %d,%d count=%d removed=%d would=%d p95=%.1f",
                dryRun ? "dryRun" : "applied", dim, kindToken(kind),
                cp.x, cp.z, before, removed, wouldRemove, p95);
    }

    /**
     * These strings are the entityKind values consumers see in the autopilot.action payload.
     */
    static String kindToken(EntityCensus.Cullable kind) {
        return switch (kind) {
            case ITEM -> "item";
            case ORB -> "orb";
            case PROJECTILE -> "projectile";
            case UNCULLABLE -> "uncullable";
        };
    }

    private static ServerLevel levelFor(MinecraftServer server, String dim) {
        for (ServerLevel level : server.getAllLevels()) {
            // Dimensions are matched by their id string, which must equal the dim key used in the
            // census map.
            if (level.dimension().location().toString().equals(dim)) {
                return level;
            }
        }
        return null;
    }

}
