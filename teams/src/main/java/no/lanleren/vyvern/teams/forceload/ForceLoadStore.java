package no.lanleren.vyvern.teams.forceload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The team-owned force-loaded chunks, plus the bookkeeping that ties them to a
 * limit and to team activity.
 *
 * <p>Two limits apply when forcing a chunk: a per-team maximum, checked against
 * {@link #countFor}, and a server-wide cap, checked against {@link #total}.
 */
public final class ForceLoadStore {
    /** Result of trying to force-load a chunk. */
    public enum ForceResult { OK, ALREADY_FORCED, LIMIT_REACHED, GLOBAL_CAP_REACHED }

    /** Result of trying to release a chunk. */
    public enum ReleaseResult { OK, NOT_FORCED, NOT_YOURS }

    /** dim -> packed chunk position -> owning team. */
    private final Map<String, Map<Long, UUID>> byDim = new HashMap<>();
    /**
     * Team to the number of its entries in byDim. This must stay in step with byDim; total() and
     * releaseInactive rely on it.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();
    /** Last time any member of the team was online - drives auto-unload. */
    private final Map<UUID, Long> lastOnline = new HashMap<>();

    public ForceResult force(String dim, long chunk, UUID teamId, int maxForce, int globalCap, long now) {
        // The order of checks decides the message. Re-forcing a forced chunk reports
        // ALREADY_FORCED even when the team is at its limit. The team limit is reported before the
        // global cap.
        if (isForced(dim, chunk)) {
            return ForceResult.ALREADY_FORCED;
        }
        // A maxForce of 0 or below refuses every force.
        if (countFor(teamId) >= maxForce) {
            return ForceResult.LIMIT_REACHED;
        }
        // Server-wide cap across all teams.
        if (total() >= globalCap) {
            return ForceResult.GLOBAL_CAP_REACHED;
        }
        byDim.computeIfAbsent(dim, k -> new HashMap<>()).put(chunk, teamId);
        counts.merge(teamId, 1, Integer::sum);
        // Forcing counts as activity and restarts the team's idle clock.
        lastOnline.put(teamId, now);
        return ForceResult.OK;
    }

    public ReleaseResult release(String dim, long chunk, UUID teamId) {
        UUID current = forcedBy(dim, chunk);
        if (current == null) {
            return ReleaseResult.NOT_FORCED;
        }
        if (!current.equals(teamId)) {
            return ReleaseResult.NOT_YOURS;
        }
        // The inner map stays even when it becomes empty. save skips empty maps.
        byDim.get(dim).remove(chunk);
        decrement(teamId);
        return ReleaseResult.OK;
    }

    /**
     * Drop the force on a chunk regardless of owner. Called when the CLAIM goes
     * away - a chunk cannot stay loaded after it is unclaimed.
     *
     * @return {@code true} only if the chunk WAS forced; the caller must then drop
     *         the engine flag too.
     */
    public boolean releaseChunk(String dim, long chunk) {
        UUID team = forcedBy(dim, chunk);
        if (team == null) {
            return false;
        }
        byDim.get(dim).remove(chunk);
        decrement(team);
        return true;
    }

    public UUID forcedBy(String dim, long chunk) {
        Map<Long, UUID> dimForced = byDim.get(dim);
        return dimForced == null ? null : dimForced.get(chunk);
    }

    public boolean isForced(String dim, long chunk) {
        return forcedBy(dim, chunk) != null;
    }

    public int countFor(UUID teamId) {
        return counts.getOrDefault(teamId, 0);
    }

    /**
     * Sums over teams on each call. No running total is kept.
     */
    public int total() {
        int sum = 0;
        for (int c : counts.values()) {
            sum += c;
        }
        return sum;
    }

    /**
     * Records teams with no chunks too. Those entries are only removed when the team disbands.
     */
    public void markOnline(UUID teamId, long now) {
        lastOnline.put(teamId, now);
    }

    /** Every forced chunk, for reapplying to the engine after a restart. */
    public List<ForcedChunk> all() {
        List<ForcedChunk> out = new ArrayList<>();
        for (Map.Entry<String, Map<Long, UUID>> dim : byDim.entrySet()) {
            for (long chunk : dim.getValue().keySet()) {
                out.add(new ForcedChunk(dim.getKey(), chunk));
            }
        }
        return out;
    }

    /**
     * Remove every forced chunk owned by the team, along with its count and
     * last-online record. The caller must also drop the engine flags via the
     * returned list.
     */
    public List<ForcedChunk> removeAllFor(UUID teamId) {
        List<ForcedChunk> removed = new ArrayList<>();
        for (Map.Entry<String, Map<Long, UUID>> dim : byDim.entrySet()) {
            Iterator<Map.Entry<Long, UUID>> it = dim.getValue().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, UUID> e = it.next();
                if (teamId.equals(e.getValue())) {
                    removed.add(new ForcedChunk(dim.getKey(), e.getKey()));
                    it.remove();
                }
            }
        }
        counts.remove(teamId);
        lastOnline.remove(teamId);
        return removed;
    }

    /**
     * Release every team idle for longer than {@code maxAgeMillis}: the chunks are
     * removed from the store and <em>returned</em> so the caller can drop the
     * engine flags too.
     */
    public List<ForcedChunk> releaseInactive(long now, long maxAgeMillis) {
        List<ForcedChunk> released = new ArrayList<>();
        // Iterates over a copy because removeAllFor removes from counts during the loop. Only
        // teams with at least one chunk are examined.
        for (UUID team : new ArrayList<>(counts.keySet())) {
            Long seen = lastOnline.get(team);
            // A team with no last-online record is never released. The comparison is strict: with
            // 7 days (604,800,000 ms), the team must have been seen more than that long before
            // now.
            if (seen != null && seen < now - maxAgeMillis) {
                released.addAll(removeAllFor(team));
            }
        }
        return released;
    }

    private void decrement(UUID teamId) {
        Integer current = counts.get(teamId);
        // A missing count is a no-op, so the count never goes negative.
        if (current == null) {
            return;
        }
        // The entry is removed at 1 rather than kept at 0. This keeps counts limited to teams that
        // still own chunks.
        if (current <= 1) {
            counts.remove(teamId);
        } else {
            counts.put(teamId, current - 1);
        }
    }

    /** Dim -> packed chunks, for persistence. Do not mutate. */
    public Map<String, Map<Long, UUID>> raw() {
        return byDim;
    }

    /** Team -> last-online time, for persistence. Do not mutate. */
    public Map<UUID, Long> rawLastOnline() {
        return lastOnline;
    }

    /** Restore a stored entry, bypassing limits. */
    void load(String dim, long chunk, UUID teamId) {
        // Bypasses both limits and leaves lastOnline untouched. A restored team only gets a
        // last-online time from loadLastOnline or later activity.
        byDim.computeIfAbsent(dim, k -> new HashMap<>()).put(chunk, teamId);
        counts.merge(teamId, 1, Integer::sum);
    }

    void loadLastOnline(UUID teamId, long ts) {
        lastOnline.put(teamId, ts);
    }
}
