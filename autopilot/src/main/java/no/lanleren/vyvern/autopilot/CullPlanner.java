package no.lanleren.vyvern.autopilot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.lanleren.vyvern.bridge.observability.EntityCensus;

/**
 * Pure selection of which (dim, chunk, kind) hotspots are eligible for the
 * autopilot to act on right now.
 *
 * <p>The live server never enters this class. The controller takes a census
 * via {@code EntityCensus.perChunkByKind} and hands the resulting plain
 * {@code Map} here; the planner decides which buckets overflow the entity cap,
 * which kinds the config allows it to cull, and which are off cooldown. The
 * result is a list of {@link PlannedCull} records the caller acts on against
 * the live level.
 */
public final class CullPlanner {

    private CullPlanner() {}

    /**
     * One actionable (dim, chunk, kind) selection. {@code toRemove} is the
     * surplus over the cap to discard; the remove step stops shedding there.
     */
    public record PlannedCull(String dim, long chunkKey, EntityCensus.Cullable kind, int count, int toRemove) {
        /** Stable cooldown key for this plan. */
        public String cooldownKey() {
            return CooldownTracker.key(dim, chunkKey, kind);
        }
    }

    /**
     * Run the selection over {@code census}.
     *
     * <p>A bucket is selected when its count overflows the cap, its kind is one
     * the config culls, and its cooldown is clear. On selection the cooldown is
     * stamped immediately so a later call inside the cooldown window does not
     * re-select the same bucket.
     *
     * @param census     {@code dim -> chunkKey -> kind -> count}
     * @param cfg        autopilot config (cap, cull switches)
     * @param cooldown   live cooldown tracker, mutated to record the selections
     * @param nowMs      current time in ms
     * @param cooldownMs how long to keep each selected bucket on cooldown
     */
    public static List<PlannedCull> plan(Map<String, Map<Long, Map<EntityCensus.Cullable, Integer>>> census,
                                         AutopilotConfig cfg,
                                         CooldownTracker cooldown,
                                         long nowMs,
                                         long cooldownMs) {
        List<PlannedCull> plan = new ArrayList<>();
        // Plan order follows the census map's iteration order, and the controller acts in that
        // order.
        for (Map.Entry<String, Map<Long, Map<EntityCensus.Cullable, Integer>>> dimEntry : census.entrySet()) {
            String dim = dimEntry.getKey();
            for (Map.Entry<Long, Map<EntityCensus.Cullable, Integer>> chunkEntry : dimEntry.getValue().entrySet()) {
                long chunkKey = chunkEntry.getKey();
                for (Map.Entry<EntityCensus.Cullable, Integer> kindEntry : chunkEntry.getValue().entrySet()) {
                    EntityCensus.Cullable kind = kindEntry.getKey();
                    int count = kindEntry.getValue();
                    int overflow = EntityCensus.CensusMath.overflow(count, cfg.entityCap());
                    // Only buckets with a positive surplus go on. The cooldown check comes last,
                    // so buckets that fail the earlier tests are never stamped.
                    if (overflow <= 0) continue;
                    if (!cfg.cullsKind(kind)) continue;
                    String key = CooldownTracker.key(dim, chunkKey, kind);
                    if (!cooldown.ready(key, nowMs)) continue;
                    // The bucket is stamped at selection, before the caller acts. A skipped,
                    // dry-run or partly failed cull still waits the full cooldown.
                    cooldown.mark(key, nowMs, cooldownMs);
                    plan.add(new PlannedCull(dim, chunkKey, kind, count, overflow));
                }
            }
        }
        return plan;
    }
}
