package no.lanleren.vyvern.teams.claim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chunk → team ownership index.
 *
 * <p>Dimension-namespaced: the same coordinates in different dimensions are distinct chunks.
 * Pure java — no Minecraft types.</p>
 */
public final class ClaimStore {

    /** dimension id → (packed ChunkPos.toLong() → team id). */
    private final Map<String, Map<Long, UUID>> byDim = new HashMap<>();
    /** team id → claim count, kept in sync for the per-team limit check. */
    private final Map<UUID, Integer> counts = new HashMap<>();

    /** Result of a claim attempt. */
    public enum ClaimResult {
        /** Chunk was free and is now owned by the requester's team. */
        OK,
        /** The requester's team already owns it. */
        ALREADY_YOURS,
        /** Another team owns it — nothing changed. */
        CLAIMED_BY_OTHER,
        /** The requester's team is at its claim cap — nothing changed. */
        LIMIT_REACHED
    }

    /**
     * Claim a chunk for {@code teamId}, enforcing the per-team cap {@code maxClaims}.
     * The cap counts the team's existing claims; reaching it blocks further claims.
     */
    public ClaimResult claim(String dim, long chunk, UUID teamId, int maxClaims) {
        UUID current = owner(dim, chunk);
        // Checked before the cap, so a team at its limit standing on its own chunk gets
        // ALREADY_YOURS rather than LIMIT_REACHED.
        if (teamId.equals(current)) return ClaimResult.ALREADY_YOURS;
        if (current != null) return ClaimResult.CLAIMED_BY_OTHER;
        // Example: with maxClaims 64 and 64 chunks owned, the claim is refused. A cap of 0 or
        // below refuses every claim.
        if (countFor(teamId) >= maxClaims) return ClaimResult.LIMIT_REACHED;
        byDim.computeIfAbsent(dim, k -> new HashMap<>()).put(chunk, teamId);
        // counts must change with every put into or removal from byDim. countFor and total() read
        // only counts.
        counts.merge(teamId, 1, Integer::sum);
        return ClaimResult.OK;
    }

    /** Result of an unclaim attempt. */
    public enum UnclaimResult {
        /** The chunk was claimed by the requester's team and is now free. */
        OK,
        /** The chunk wasn't claimed at all. */
        NOT_CLAIMED,
        /** The chunk is claimed, but by another team — nothing changed. */
        NOT_YOURS
    }

    /**
     * Unclaim {@code chunk} in {@code dim} for {@code teamId}. Only the owning team can give up
     * its chunks — a claim of another team is reported, not silently freed.
     */
    public UnclaimResult unclaim(String dim, long chunk, UUID teamId) {
        UUID current = owner(dim, chunk);
        if (current == null) return UnclaimResult.NOT_CLAIMED;
        if (!current.equals(teamId)) return UnclaimResult.NOT_YOURS;
        // byDim.get(dim) cannot be null here, because owner() just found a claim in that
        // dimension.
        byDim.get(dim).remove(chunk);
        decrement(teamId);
        // Fired after both maps are updated, so listeners already see the chunk as free.
        fireUnclaim(dim, chunk); // let listeners prune anything depending on this chunk
        return UnclaimResult.OK;
    }

    /**
     * Listener notified whenever a chunk loses its claim through {@link #unclaim}; bulk
     * {@link #removeAllFor} does not fire it.
     */
    @FunctionalInterface
    public interface ChunkListener {
        void onChunk(String dim, long chunk);
    }

    /**
     * Listeners are held in memory only, run in registration order and are never removed.
     */
    private final List<ChunkListener> unclaimListeners = new ArrayList<>();

    /** Register a listener fired after a chunk is unclaimed, post-mutation. */
    public void onUnclaim(ChunkListener listener) {
        unclaimListeners.add(listener);
    }

    private void fireUnclaim(String dim, long chunk) {
        for (ChunkListener listener : unclaimListeners) listener.onChunk(dim, chunk);
    }

    /** The owning team of a chunk, or {@code null} if unclaimed. */
    public UUID owner(String dim, long chunk) {
        Map<Long, UUID> dimClaims = byDim.get(dim);
        return dimClaims == null ? null : dimClaims.get(chunk);
    }

    /** Whether a chunk has any owner. */
    public boolean isClaimed(String dim, long chunk) {
        return owner(dim, chunk) != null;
    }

    /** Number of chunks currently owned by {@code teamId}. */
    public int countFor(UUID teamId) {
        return counts.getOrDefault(teamId, 0);
    }

    /** Total claimed chunks across all teams. */
    public int total() {
        int sum = 0;
        // Sums the counts map, not byDim, so it is only right while the two stay in step.
        for (int c : counts.values()) sum += c;
        return sum;
    }

    /**
     * Mass release: remove ALL of a team's claims in one pass.
     *
     * @return the number of chunks released
     */
    public int removeAllFor(UUID teamId) {
        int removed = 0;
        for (Map<Long, UUID> dimClaims : byDim.values()) {
            Iterator<Map.Entry<Long, UUID>> it = dimClaims.entrySet().iterator();
            while (it.hasNext()) {
                if (teamId.equals(it.next().getValue())) {
                    it.remove();
                    removed++;
                }
            }
        }
        // Empty per-dimension maps are left in byDim. save() skips them.
        counts.remove(teamId);
        return removed;
    }

    private void decrement(UUID teamId) {
        Integer current = counts.get(teamId);
        // A missing count is ignored, so counts never go negative. A count of 1 is removed rather
        // than stored as 0; countFor still returns 0 for it.
        if (current == null) return;
        if (current <= 1) counts.remove(teamId);
        else counts.put(teamId, current - 1);
    }

    // --- access for ClaimsData (de)serialisation ---

    public Map<String, Map<Long, UUID>> raw() {
        // Returns the live map. Writing through it bypasses counts and the unclaim listeners.
        return byDim;
    }

    /**
     * Package-private so that only ClaimsData rebuilds the index. Counts are not saved but rebuilt
     * entry by entry here.
     */
    void load(String dim, long chunk, UUID teamId) {
        byDim.computeIfAbsent(dim, k -> new HashMap<>()).put(chunk, teamId);
        counts.merge(teamId, 1, Integer::sum);
    }
}
