package no.lanleren.vyvern.autopilot;

import java.util.HashMap;
import java.util.Map;

/**
 * Pure per-(dim, chunk, kind) cooldown timer. Independent from any tick or
 * server clock — {@code now} is passed in by the caller.
 *
 * <p>The controller uses this so that a chunk that was just acted on is not
 * eligible again for one full {@link AutopilotController#COOLDOWN_MS} window
 * even if the hotspot reading persists.
 */
public final class CooldownTracker {

    /**
     * The values are absolute expiry times in ms. The map is unsynchronised.
     */
    private final Map<String, Long> readyAt = new HashMap<>();

    /**
     * True when {@code key} is currently allowed to act. A key absent from
     * the map is implicitly ready.
     *
     * @param key   any stable identifier; convention is {@code "dim#chunkKey#kind"}
     * @param nowMs current time in ms (typically {@link System#currentTimeMillis()})
     */
    public boolean ready(String key, long nowMs) {
        Long ready = readyAt.get(key);
        // A key becomes ready exactly at its expiry. For example, mark(k, 1000, 60000) is ready
        // from 61000 on.
        return ready == null || nowMs >= ready;
    }

    /** Stamp {@code key} as cooling until {@code nowMs + cooldownMs}. */
    public void mark(String key, long nowMs, long cooldownMs) {
        // A negative cooldown is treated as 0, which leaves the key ready immediately.
        readyAt.put(key, nowMs + Math.max(0L, cooldownMs));
    }

    /** Drops keys whose cooldown has expired. */
    public void prune(long nowMs) {
        // This uses the same >= as ready, so exactly the keys that ready would accept are dropped.
        readyAt.entrySet().removeIf(e -> nowMs >= e.getValue());
    }

    /** Forgets all tracked cooldowns. */
    public void clear() {
        readyAt.clear();
    }

    /** Stable key format for a per-(dim, chunk, kind) cooldown. */
    public static String key(String dim, long chunkKey, Object kind) {
        // kind contributes its toString, so an enum kind appears by its constant name.
        return dim + "#" + chunkKey + "#" + kind;
    }
}
